package com.calvodex.sdpod.v3api;

public class APIRequest {
	public NavigationInfo navigationInfo;
	public APIResult result;
	/** The entity response, the same one as result.er. */
	public EntityResponse er;
}
