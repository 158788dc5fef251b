/*
 * Holds the entity response that an API call produced as its result.
 */
package com.calvodex.sdpod.v3api;

public class APIResult {
	public EntityResponse er;

	public APIResult(EntityResponse er) {
		this.er = er;
	}
}
