/*
 * Pairs an int icon with a display name in public fields that the constructor sets.
 */
package com.quateto.salesapp.entity;

public class NavigationDataModel {

    public int icon;
    public String name;

    public NavigationDataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
