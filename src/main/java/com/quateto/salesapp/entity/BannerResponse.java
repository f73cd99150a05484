/*
 * Gson maps the JSON keys imgContent and imgName onto these two fields, and @Expose keeps them
 * included when Gson is built to handle only exposed fields.
 */
package com.quateto.salesapp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerResponse {
	
	@Expose
	@SerializedName("imgContent")
	private String imgContent;
	
	@Expose
	@SerializedName("imgName")
	private String imgName;
	
	public String getImgContent() {
		return imgContent;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgContent(String imgContent) {
		this.imgContent = imgContent;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

}
