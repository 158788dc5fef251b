package com.calvodex.sdpod.v3api;

/** The API call running on the current thread. */
public class APIContext {
	private static final ThreadLocal<APIRequest> CURRENT = new ThreadLocal<APIRequest>();

	/** The APIRequest of the API call running on this thread, null outside one. */
	public static APIRequest getAPIRequest() {
		return CURRENT.get();
	}

	/** Set by the API layer when a call starts on this thread, and to null when it ends. */
	public static void setAPIRequest(APIRequest request) {
		CURRENT.set(request);
	}
}
