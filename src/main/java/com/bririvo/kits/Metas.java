/*
 * A plain holder of settings: each field is read and written only through its accessors, with no
 * checking, so an unset string field reads as null and an unset debugModel as false.
 */
package com.bririvo.kits;

/**
 * The application's settings, as the manifest's meta-data gives them (see Apps.config()).
 */
public class Metas {
	private String apiUrl;
	private String appKey;
	private String imageUrl;
	private boolean debugModel;
	private String updateUrl;
	private String netCfgClass;
	/**
	 * Starts at "200" and has no setter, so getSuccStatusCode always returns this value.
	 */
	private String succStatusCode = "200";

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isDebugModel() {
		return debugModel;
	}

	public void setDebugModel(boolean debugModel) {
		this.debugModel = debugModel;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setNetCfgClass(String netCfgClass) {
		this.netCfgClass = netCfgClass;
	}

	public String getSuccStatusCode() {
		return succStatusCode;
	}
}
