/*
 * Holds a customer code and type, an ordered item list, and a HashMap from string keys to Double
 * values. All are set and read through plain accessors.
 */
package com.quateto.salesapp.entity;

import java.util.HashMap;
import java.util.LinkedList;

public class LPGInfo {
    private String customerCode;
    private String customerType;
    private LinkedList<String> items;
    /**
     * A HashMap keeps no order, so any ordering has to come from the items list. get on a missing
     * key returns null, and unboxing that null to double throws NullPointerException.
     */
    private HashMap<String, Double> mapLpgInfo;

    public String getCustomerCode() {
        return customerCode;
    }

    public String getCustomerType() {
        return customerType;
    }

    public LinkedList<String> getItems() {
        return items;
    }

    public HashMap<String, Double> getMapLpgInfo() {
        return mapLpgInfo;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public void setItems(LinkedList<String> items) {
        this.items = items;
    }

    public void setMapLpgInfo(HashMap<String, Double> mapLpgInfo) {
        this.mapLpgInfo = mapLpgInfo;
    }
}
