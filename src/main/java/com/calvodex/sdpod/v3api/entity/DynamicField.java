package com.calvodex.sdpod.v3api.entity;

/** A custom field of a request, as ColumnAliases defines it. */
public class DynamicField {
	private final String fieldGroup;

	public DynamicField(String fieldGroup) {
		this.fieldGroup = fieldGroup;
	}

	/** The field's group; "resources" marks a catalog resource question. */
	public String getFieldGroup() {
		return fieldGroup;
	}
}
