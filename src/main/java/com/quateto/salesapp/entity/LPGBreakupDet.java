/*
 * Holds an ordered list of item strings and an ordered list of string lists, exposed through
 * getters and setters. The class doesn't check or link their sizes.
 */
package com.quateto.salesapp.entity;

import java.util.ArrayList;
import java.util.LinkedList;

public class LPGBreakupDet {

    private LinkedList<String> items;
    /**
     * Despite its name, this is a list of lists, not a map.
     */
    private LinkedList<ArrayList<String>> mapLpgInfo;

    public LinkedList<String> getItems() {
        return items;
    }

    public LinkedList<ArrayList<String>> getMapLpgInfo() {
        return mapLpgInfo;
    }

    public void setItems(LinkedList<String> items) {
        this.items = items;
    }

    public void setMapLpgInfo(LinkedList<ArrayList<String>> mapLpgInfo) {
        this.mapLpgInfo = mapLpgInfo;
    }
}
