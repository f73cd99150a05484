/*
 * Carries one feedback entry (app id, customer code, creation time, rating and two free-text
 * comments) through plain getters and setters.
 */
package com.quateto.salesapp.entity;

public class Feedback {

	private String appId;
	private String customerCode;
	private String createdOn;
	/**
	 * The rating is a string, so no range is enforced here and any numeric use needs parsing;
	 * createdOn is likewise unparsed text.
	 */
	private String rating;
	private String appFeedback;
	private String otherFeedback;
	
	
	public String getAppFeedback() {
		return appFeedback;
	}
	public String getAppId() {
		return appId;
	}
	public String getCreatedOn() {
		return createdOn;
	}
	public String getCustomerCode() {
		return customerCode;
	}

	public String getOtherFeedback() {
		return otherFeedback;
	}
	public String getRating() {
		return rating;
	}
	public void setAppFeedback(String appFeedback) {
		this.appFeedback = appFeedback;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}
	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}
	public void setOtherFeedback(String otherFeedback) {
		this.otherFeedback = otherFeedback;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	
	
}
