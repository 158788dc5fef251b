package com.calvodex.sdpod.v3api;

import org.json.JSONObject;

/** Where an API call stands: the parent entity it runs under. */
public class NavigationInfo {
	private final JSONObject parentBean;

	public NavigationInfo(JSONObject parentBean) {
		this.parentBean = parentBean;
	}

	public JSONObject getParentBean() {
		return parentBean;
	}
}
