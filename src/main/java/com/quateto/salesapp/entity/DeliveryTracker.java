/*
 * Describes the tracking state of a delivery: source and destination coordinates, a podDate, a
 * trackingAvl value, lists of status codes and descriptions, and a list of per-event IndentStatus
 * records from the nested class. The three lists start empty, and their getters hand back the live
 * list objects, so callers that add to them change this tracker directly.
 */
package com.quateto.salesapp.entity;

import java.util.LinkedList;

public class DeliveryTracker {

	/**
	 * The description list and the status code list are filled independently; nothing here keeps
	 * them the same length or aligned by index.
	 */
	private LinkedList<String> allStatusDesc =  new LinkedList<>();
	/**
	 * Coordinates are held as strings and must be parsed before any numeric use.
	 */
	private String destLat;
	private String destLng;
	private LinkedList<IndentStatus> indentStatus =  new LinkedList<>();
	
	private String podDate;
	private String sourceLat;
	private String sourceLng;
	private String trackingAvl;
	private LinkedList<String> allStatusCodes =  new LinkedList<>();
	
	
	public LinkedList<String> getAllStatusCodes() {
		return allStatusCodes;
	}
	public LinkedList<String> getAllStatusDesc() {
		return allStatusDesc;
	}
	public String getDestLat() {
		return destLat;
	}
	public String getDestLng() {
		return destLng;
	}
	
	/**
	 * Returns the stored list itself, not a copy; after setIndentStatus(null) it returns null
	 * instead of an empty list.
	 */
	public LinkedList<IndentStatus> getIndentStatus() {
		return indentStatus;
	}
	public String getPodDate() {
		return podDate;
	}
	public String getSourceLat() {
		return sourceLat;
	}
	public String getSourceLng() {
		return sourceLng;
	}
	public String getTrackingAvl() {
		return trackingAvl;
	}
	public void setAllStatusCodes(LinkedList<String> allStatusCodes) {
		this.allStatusCodes = allStatusCodes;
	}
	public void setAllStatusDesc(LinkedList<String> allStatusDesc) {
		this.allStatusDesc = allStatusDesc;
	}
	public void setDestLat(String destLat) {
		this.destLat = destLat;
	}
	public void setDestLng(String destLng) {
		this.destLng = destLng;
	}
	public void setIndentStatus(LinkedList<IndentStatus> indentStatus) {
		this.indentStatus = indentStatus;
	}
	public void setPodDate(String podDate) {
		this.podDate = podDate;
	}
	public void setSourceLat(String sourceLat) {
		this.sourceLat = sourceLat;
	}
	public void setSourceLng(String sourceLng) {
		this.sourceLng = sourceLng;
	}
	public void setTrackingAvl(String trackingAvl) {
		this.trackingAvl = trackingAvl;
	}



	/**
	 * A non-static inner class, so creating one needs an enclosing DeliveryTracker, written as
	 * tracker.new IndentStatus(). Each instance records one event with its date, description,
	 * status and display flag, plus the related indent, load, customer and vehicle.
	 */
	public class IndentStatus {
		private String displayFlag;
		private String eventDate;
		private String eventDesc;
		private String eventStatus;
		private String indentNo;
		private String loadNo;
		private String soldToCustomer;
		private String vehicleId;
		
		public String getDisplayFlag() {
			return displayFlag;
		}
		public String getEventDate() {
			return eventDate;
		}
		public String getEventDesc() {
			return eventDesc;
		}
		public String getEventStatus() {
			return eventStatus;
		}
		public String getIndentNo() {
			return indentNo;
		}
		public String getLoadNo() {
			return loadNo;
		}
		public String getSoldToCustomer() {
			return soldToCustomer;
		}
		public String getVehicleId() {
			return vehicleId;
		}
		
		public void setDisplayFlag(String displayFlag) {
			this.displayFlag = displayFlag;
		}
		public void setEventDate(String eventDate) {
			this.eventDate = eventDate;
		}
		
		public void setEventDesc(String eventDesc) {
			this.eventDesc = eventDesc;
		}
		public void setEventStatus(String eventStatus) {
			this.eventStatus = eventStatus;
		}
		public void setIndentNo(String indentNo) {
			this.indentNo = indentNo;
		}
		public void setLoadNo(String loadNo) {
			this.loadNo = loadNo;
		}
		public void setSoldToCustomer(String soldToCustomer) {
			this.soldToCustomer = soldToCustomer;
		}
		public void setVehicleId(String vehicleId) {
			this.vehicleId = vehicleId;
		}
	}
}
