/*
 * Groups five lookup maps (mapBranch, mapShipTo, mapPdt, mapPdtCat and mapItems) with the curType
 * and custType strings, all exposed through plain getters and setters.
 */
package com.quateto.salesapp.entity;

import java.util.LinkedHashMap;

public class DirInvoiceItems {

	private String curType;
	private String custType;
	/**
	 * Every map starts empty and is a LinkedHashMap, so iteration returns entries in the order
	 * they were put. The getters return the live maps, so callers can fill them in place, and a
	 * setter replaces the whole map, including with null.
	 */
	private LinkedHashMap<String, String> mapBranch=new LinkedHashMap<>();
	/**
	 * Values are typed Object, unlike the other maps, so readers must cast each entry to whatever
	 * type the filler stored.
	 */
	private LinkedHashMap<String, Object> mapItems=new LinkedHashMap<>();
	private LinkedHashMap<String, String> mapPdt=new LinkedHashMap<>();
	private LinkedHashMap<String, String> mapPdtCat=new LinkedHashMap<>();
	private LinkedHashMap<String, String> mapShipTo=new LinkedHashMap<>();
	
	
	public String getCurType() {
		return curType;
	}
	public String getCustType() {
		return custType;
	}
	public LinkedHashMap<String, String> getMapBranch() {
		return mapBranch;
	}
	public LinkedHashMap<String, Object> getMapItems() {
		return mapItems;
	}
	public LinkedHashMap<String, String> getMapPdt() {
		return mapPdt;
	}
	public LinkedHashMap<String, String> getMapPdtCat() {
		return mapPdtCat;
	}
	public LinkedHashMap<String, String> getMapShipTo() {
		return mapShipTo;
	}
	public void setCurType(String curType) {
		this.curType = curType;
	}
	public void setCustType(String custType) {
		this.custType = custType;
	}
	public void setMapBranch(LinkedHashMap<String, String> mapBranch) {
		this.mapBranch = mapBranch;
	}
	
	public void setMapItems(LinkedHashMap<String, Object> mapItems) {
		this.mapItems = mapItems;
	}
	public void setMapPdt(LinkedHashMap<String, String> mapPdt) {
		this.mapPdt = mapPdt;
	}
	public void setMapPdtCat(LinkedHashMap<String, String> mapPdtCat) {
		this.mapPdtCat = mapPdtCat;
	}
	public void setMapShipTo(LinkedHashMap<String, String> mapShipTo) {
		this.mapShipTo = mapShipTo;
	}
}
