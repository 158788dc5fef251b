package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.message.EntityMessages;

import java.util.List;

/** The data an API call answered with, and its messages. */
public class EntityResponse {
	private final Object data;
	private final List<EntityMessages> messages;

	public EntityResponse(Object data, List<EntityMessages> messages) {
		this.data = data;
		this.messages = messages;
	}

	public Object getData() {
		return data;
	}

	public List<EntityMessages> getMessages() {
		return messages;
	}
}
