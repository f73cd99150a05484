/*
 * Carries one app user's login and device details as plain String properties: customer number,
 * mobile and SIM numbers, device identifiers and type, credentials, access and token-update
 * stamps, and version. Each setter stores its argument as is and each getter returns it, so unset
 * fields stay null.
 */
package com.quateto.salesapp.entity;

import java.io.Serializable;

/**
 * Implementing Serializable lets a User be written and read through Java serialization. With no
 * serialVersionUID declared, the runtime derives one from the class shape, so adding, removing or
 * retyping a field makes earlier serialized copies unreadable.
 */
public class User implements Serializable {
    private String customerNo;
    private String deviceId;
    private String deviceType;
    private String id1;
    private String id2;
    private String imei;
    /**
     * lastAccessed and tokenUpdated are held as text, so any time comparison needs parsing outside
     * this class.
     */
    private String lastAccessed;
    private String mobileNo;
    private String password;
    private String pin;
    private String simNo;
    private String tokenUpdated;
    private String version;

    public String getCustomerNo() {
        return customerNo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getId1() {
        return id1;
    }

    public String getId2() {
        return id2;
    }

    public String getImei() {
        return imei;
    }

    public String getLastAccessed() {
        return lastAccessed;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getPassword() {
        return password;
    }

    public String getPin() {
        return pin;
    }

    public String getSimNo() {
        return simNo;
    }

    public String getTokenUpdated() {
        return tokenUpdated;
    }

    public String getVersion() {
        return version;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLastAccessed(String lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSimNo(String simNo) {
        this.simNo = simNo;
    }

    public void setTokenUpdated(String tokenUpdated) {
        this.tokenUpdated = tokenUpdated;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
