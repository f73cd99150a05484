/*
 * Bundles the outcome of a request: the response text, flags for OK status, bad request and
 * forbidden, and any thrown error, filled by the four-argument constructor or by setters.
 */
package com.quateto.salesapp.entity;

public class AsyncTaskResponse {
	private String responseString;
	private boolean isResponseStatusOK, isBadRequest;
	/**
	 * Not a constructor argument, so it stays false unless setIsForbidden is called after
	 * construction.
	 */
	private boolean isForbidden;
	private Throwable error;

	/**
	 * Leaves every flag false and the text and error null until setters run.
	 */
	public AsyncTaskResponse(){
		
	}
	public AsyncTaskResponse(String responseString, boolean isResponseStatusOK, boolean isBadRequest, Throwable error){
		this.responseString = responseString;
		this.isResponseStatusOK= isResponseStatusOK;
		this.isBadRequest=isBadRequest;
		this.error=error;
	}

	
	
	
	public Throwable getError() {
		return error;
	}
	public String getResponseString() {
		return responseString;
	}
	public boolean isBadRequest() {
		return isBadRequest;
	}
	public boolean isForbidden() {
		return isForbidden;
	}
	public boolean isResponseStatusOK() {
		return isResponseStatusOK;
	}
	public void setBadRequest(boolean isBadRequest) {
		this.isBadRequest = isBadRequest;
	}
	public void setError(Throwable error) {
		this.error = error;
	}
	public void setIsForbidden(boolean isForbidden) {
		this.isForbidden = isForbidden;
	}
	public void setResponseStatusOK(boolean isResponseStatusOK) {
		this.isResponseStatusOK = isResponseStatusOK;
	}
	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}
}
