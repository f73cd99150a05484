package com.quateto.salesapp.entity;

import a.a.b.r.a_2;
import a.a.b.r.b_2;

/**
 * Both fields are null until set, and neither is checked for being empty.
 */
public class BannerResponse {
	
	@a_2
	@b_2("imgContent")
	private String imgContent;
	
	@a_2
	@b_2("imgName")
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
