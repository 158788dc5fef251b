// Stand-in: the server's v3 API (request details, metainfo) is not rebuilt here. Each call answers
// with the JSON document its caller put under the call's path.
package com.calvodex.servicedesk.v3api.utils;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityResponse;
import com.calvodex.sdpod.v3api.message.EntityMessages;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SDPAPIUtil {
	private static final Map<String, JSONObject> DOCUMENTS = new ConcurrentHashMap<String, JSONObject>();

	/** Serves document for every later call on path. */
	public static void putDocument(String path, JSONObject document) {
		DOCUMENTS.put(path, document);
	}

	public static APIRequest invokeGetAPI(String entity, Long entityId, String path, JSONObject input,
			boolean arg4, boolean arg5, boolean arg6, Object arg7) {
		return answer(path);
	}

	public static APIRequest invokeConvenienceOperation(String entity, Long entityId, String path,
			EntityOperation operation, JSONObject input, Object arg5, String arg6, Object arg7, boolean arg8,
			boolean arg9, boolean arg10, boolean arg11, Object arg12, boolean arg13) {
		return answer(path);
	}

	public static boolean isAPICallSuccessfull(APIRequest apiRequest) {
		return apiRequest.er.getData() != null;
	}

	private static APIRequest answer(String path) {
		APIRequest apiRequest = new APIRequest();
		apiRequest.er = new EntityResponse(DOCUMENTS.get(path),
				Collections.singletonList(new EntityMessages(Collections.emptyList())));
		apiRequest.result = new APIResult(apiRequest.er);
		return apiRequest;
	}
}
