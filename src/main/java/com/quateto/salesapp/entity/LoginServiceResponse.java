/*
 * Carries the outcome of a login call: a validity flag, an error message, PIN and OTP state flags,
 * a logout flag, a multiple-access flag, the customer type, a mobile number and an update URL.
 * Every boolean defaults to false, so a flag that was never set reads as false.
 */
package com.quateto.salesapp.entity;

public class LoginServiceResponse {
    private String custType;
    /**
     * The accessors keep "Is" in their names (getIsAllowMultipleAccess), so the bean property
     * derived from them is isAllowMultipleAccess, not allowMultipleAccess. The same holds for each
     * is-prefixed flag below.
     */
    private boolean isAllowMultipleAccess;
    private boolean isLoggedOut;
    /**
     * otpOnLogout is the only flag without the is prefix. Its accessors are getOtpOnLogout and
     * setOtpOnLogout.
     */
    private boolean otpOnLogout;
    private boolean isOtpSent;
    private boolean isPinCreated;
    private boolean isPinReqd;
    private boolean isValidUser;
    /**
     * setErrorMessage takes a parameter named errorMsg but stores it here, and getErrorMessage
     * returns it.
     */
    private String errorMessage;
    private String mobileNo;
    private String updateUrl;

    public String getCustType() {
        return custType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean getIsAllowMultipleAccess() {
        return isAllowMultipleAccess;
    }

    public boolean getIsLoggedOut() {
        return isLoggedOut;
    }

    public boolean getIsOtpSent() {
        return isOtpSent;
    }

    public boolean getIsPinCreated() {
        return isPinCreated;
    }

    public boolean getIsPinReqd() {
        return isPinReqd;
    }

    public boolean getIsValidUser() {
        return isValidUser;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public boolean getOtpOnLogout() {
        return otpOnLogout;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setCustType(String custType) {
        this.custType = custType;
    }

    public void setErrorMessage(String errorMsg) {
        this.errorMessage = errorMsg;
    }

    /**
     * Assigns without this. because the parameter name allowMultipleAccess differs from the field
     * name.
     */
    public void setIsAllowMultipleAccess(boolean allowMultipleAccess) {
        isAllowMultipleAccess = allowMultipleAccess;
    }

    public void setIsLoggedOut(boolean isLoggedOut) {
        this.isLoggedOut = isLoggedOut;
    }

    public void setIsOtpSent(boolean isOtpSent) {
        this.isOtpSent = isOtpSent;
    }

    public void setIsPinCreated(boolean isPinCreated) {
        this.isPinCreated = isPinCreated;
    }

    public void setIsPinReqd(boolean isPinReqd) {
        this.isPinReqd = isPinReqd;
    }

    public void setIsValidUser(boolean isValidUser) {
        this.isValidUser = isValidUser;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setOtpOnLogout(boolean otpOnLogout) {
        this.otpOnLogout = otpOnLogout;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
