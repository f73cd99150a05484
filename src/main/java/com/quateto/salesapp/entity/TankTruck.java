/*
 * Holds a customer code, a truck number, a capacity and a number of compartments, all as strings
 * with plain accessors.
 */
package com.quateto.salesapp.entity;

public class TankTruck {

    private String customerCode;
    private String truckNo;
    /**
     * capacity and noOfCompartments are strings, so nothing here checks that they are numbers or
     * relates capacity to the compartment count.
     */
    private String capacity;
    private String noOfCompartments;

    public String getCapacity() {
        return capacity;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getNoOfCompartments() {
        return noOfCompartments;
    }

    public String getTruckNo() {
        return truckNo;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setNoOfCompartments(String noOfCompartments) {
        this.noOfCompartments = noOfCompartments;
    }

    public void setTruckNo(String truckNo) {
        this.truckNo = truckNo;
    }
}
