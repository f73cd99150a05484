/*
 * Holds an auth token and an employee number as a pair of plain strings, both null until set.
 */
package com.quateto.salesapp.entity;

public class DsSliderData {

	private String authToken ;
	private String empNo ;
	
	
	public String getAuthToken() {
		return authToken;
	}
	public String getEmpNo() {
		return empNo;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}
}
