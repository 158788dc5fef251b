/*
 * Checks the task-to-request property utility against one fixture loaded once per class. The
 * fixture holds a request, three tasks with different template mappings, property and custom-field
 * mappings, a catalog resource with a question, colour definitions, registered utility classes and
 * the request's API documents. The tests share that database and the static sign-in and API
 * context. Each test that depends on the signed-in role therefore signs in itself, and the API
 * context is cleared in a finally block so later tests see the stored document.
 */
package com.calvodex.sdpod.v3api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.adventnet.persistence.QueryExecutor;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.NavigationInfo;
import com.calvodex.servicedesk.auth.SignIn;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class TaskReqUtilTest {
	// Request 1 (template 10); task 100 (template 20) is mapped by 1000 with properties, task 102
	// (template 22) by 1001 without, task 101 (template 21) not at all.
	private static final String REQUEST = "{\"template\": {\"id\": \"10\"}, \"subject\": \"Screen flickers\","
			+ " \"resolution\": {\"content\": null}, \"has_attachments\": true,"
			+ " \"attachments\": [{\"file_name\": \"a.png\"}, {\"file_name\": \"b.log\"}],"
			+ " \"udf_fields\": {\"udf_sline_301\": \"AT-1\", \"udf_sline_1301\": \"other\", \"udf_pick_302\": {\"name\": \"Dell\"}}}";
	/**
	 * METAINFO has no fields wrapper; loadFixture adds one when publishing it, while
	 * getFilteredProps and getMetaInfoDisplayName take it bare.
	 */
	private static final String METAINFO = "{\"subject\": {\"display_name\": \"Subject\"},"
			+ " \"resolution\": {\"display_name\": \"Resolution\"}, \"has_attachments\": {\"display_name\": \"Has attachments\"},"
			+ " \"attachments\": {\"display_name\": \"Attachments\"}, \"udf_fields\": {\"fields\": {"
			+ "\"udf_sline_301\": {\"display_name\": \"Asset tag\"}, \"udf_pick_302\": {\"name\": \"Model\"}}}}";
	/**
	 * Built with its constructor; getInstance is checked separately in the first test.
	 */
	private static final TaskReqUtil UTIL = new TaskReqUtil();

	@BeforeClass
	public static void loadFixture() throws Exception {
		QueryExecutor.execute("INSERT INTO WorkOrder VALUES (?, ?)", 1L, 10L);
		// Tasks 100, 101 and 102 use templates 20, 21 and 22, giving one task mapped with
		// properties, one unmapped and one mapped without properties.
		QueryExecutor.execute("INSERT INTO TaskDetails VALUES (?, ?), (?, ?), (?, ?)", 100L, 20L, 101L, 21L, 102L, 22L);
		// Both mappings start from request template 10; only 1000 gets Task_ReqDefaultProps and
		// Task_ReqCustomProps rows below.
		QueryExecutor.execute("INSERT INTO RequestTaskTemplate VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				1000L, 10L, 20L, true, 1001L, 10L, 22L, false);
		QueryExecutor.execute("INSERT INTO ReqDefaultProps VALUES (?, ?), (?, ?), (?, ?)",
				1L, "Subject", 2L, "Resolution", 3L, "Attachments");
		QueryExecutor.execute("INSERT INTO Task_ReqDefaultProps VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				1L, 1000L, 1L, 2L, 1000L, 2L, 3L, 1000L, 3L);
		// Field 301 is an ordinary custom field and 302 a resource question, told apart by the
		// group.
		QueryExecutor.execute("INSERT INTO ColumnAliases VALUES (?, ?), (?, ?)", 301L, "udf", 302L, "resources");
		QueryExecutor.execute("INSERT INTO Task_ReqCustomProps VALUES (?, ?, ?), (?, ?, ?)", 1L, 1000L, 301L, 2L, 1000L, 302L);
		// Resource 50 on template 10, linked to question 302, is what puts res_50 with label
		// Laptop into the filtered properties.
		QueryExecutor.execute("INSERT INTO CatalogResource VALUES (?, ?, ?)", 50L, 10L, "Laptop");
		QueryExecutor.execute("INSERT INTO Resource_Question VALUES (?, ?)", 302L, 50L);
		// Template 10 lets requesters view tasks and 11 does not; template 99 has no row at all.
		QueryExecutor.execute("INSERT INTO RequestTemplate_List VALUES (?, ?), (?, ?)", 10L, true, 11L, false);
		QueryExecutor.execute("INSERT INTO StatusDefinition VALUES (?, ?), (?, ?)", 1L, "#00ff00", 2L, "#ff0000");
		QueryExecutor.execute("INSERT INTO PriorityDefinition VALUES (?, ?)", 3L, "#0000ff");
		// BROKEN_UTIL names a class the test expects to fail loading, so lookup throws
		// ClassNotFoundException instead of returning null.
		QueryExecutor.execute("INSERT INTO UtilClass VALUES (?, ?), (?, ?)",
				"TASK_UTIL", TaskReqUtil.class.getName(), "BROKEN_UTIL", "com.example.Missing");
		SDPAPIUtil.putDocument("/requests/1", new JSONObject(REQUEST));
		// The request's metadata is published under a fields key; requests/_metainfo holds the
		// generic metadata that request 2, which has none of its own, falls back to.
		SDPAPIUtil.putDocument("requests/1/_metainfo", new JSONObject().put("fields", new JSONObject(METAINFO)));
		SDPAPIUtil.putDocument("requests/_metainfo", new JSONObject("{\"fields\": {\"subject\": {\"display_name\": \"Title\"}}}"));
	}

	@Test
	public void getInstanceAndUtilClassRegistry() throws Exception {
		assertEquals(TaskReqUtil.class, TaskReqUtil.getInstance().getClass());
		assertTrue(ServiceDeskUtil.getUtilClassInstance("TASK_UTIL", null) instanceof TaskReqUtil);
		// An unknown name yields null, while a registered but unloadable class name propagates the
		// exception.
		assertNull(ServiceDeskUtil.getUtilClassInstance("NOT_REGISTERED", null));
		assertThrows(ClassNotFoundException.class, () -> ServiceDeskUtil.getUtilClassInstance("BROKEN_UTIL", null));
	}

	@Test
	public void getReqTaskTemplateIdAndPropsAvailable() {
		assertEquals(Long.valueOf(1000), UTIL.getReqTaskTemplateId(1L, 100L));
		assertNull(UTIL.getReqTaskTemplateId(1L, 101L));
		// A null request id gives null rather than an exception.
		assertNull(UTIL.getReqTaskTemplateId(null, 100L));
		assertTrue(UTIL.getTaskRequestPropsAvailable(1L, 100L));
		// Mapping 1001 exists but carries no properties, and task 101 has no mapping, so both
		// report false.
		assertFalse(UTIL.getTaskRequestPropsAvailable(1L, 102L));
		assertFalse(UTIL.getTaskRequestPropsAvailable(1L, 101L));
	}

	@Test
	public void getReqPropsListFromCache() throws Exception {
		// Default properties come first in their mapping order, lower-cased, then custom fields as
		// udf_fields_ plus the ColumnAliases id.
		assertEquals(List.of("subject", "resolution", "attachments", "udf_fields_301", "udf_fields_302"),
				UTIL.getReqPropsListFromCache(1000L));
		// A mapping without properties yields null, not an empty list.
		assertNull(UTIL.getReqPropsListFromCache(1001L));
	}

	@Test
	public void getRequestProps() {
		// A viewing role is signed in first, since the Requester role at the end gets null.
		SignIn.signIn("ViewRequests");
		assertEquals("Screen flickers", UTIL.getRequestProps(1L, 100L).getString("subject"));
		APIRequest apiRequest = new APIRequest();
		// The parent bean of the current API call takes precedence over the stored request
		// document, as the changed subject shows.
		apiRequest.navigationInfo = new NavigationInfo(new JSONObject(REQUEST).put("subject", "From the API call"));
		APIContext.setAPIRequest(apiRequest);
		try {
			assertEquals("From the API call", UTIL.getRequestProps(1L, 100L).getString("subject"));
		} finally {
			// Clearing the thread-local keeps the override from reaching later tests on this
			// thread.
			APIContext.setAPIRequest(null);
		}
		SignIn.signIn("Requester");
		assertNull(UTIL.getRequestProps(1L, 100L));
	}

	@Test
	public void getFilteredProps() throws Exception {
		// The false flag filters a request document; udf_fields_301 keeps udf_sline_301 but not
		// udf_sline_1301, whose id merely ends in 301.
		JSONObject props = UTIL.getFilteredProps(List.of("udf_fields_301", "udf_fields_302", "attachments"),
				new JSONObject(REQUEST), false, 1L);
		assertEquals("{\"udf_sline_301\":\"AT-1\"}", props.getJSONObject("udf_fields").toString());
		// Field 302 is in the resources group, so its value moves under resources.res_50 next to
		// the resource title.
		JSONObject resource = props.getJSONObject("resources").getJSONObject("res_50");
		assertEquals("Laptop", resource.getString("label"));
		assertEquals("Dell", resource.getJSONObject("udf_pick_302").getString("name"));
		// Attachments are copied only while has_attachments is true; with false the result keeps
		// just that flag.
		assertEquals(2, props.getJSONArray("attachments").length());
		JSONObject noAttachments = new JSONObject(REQUEST).put("has_attachments", false);
		assertEquals("{\"has_attachments\":false}", UTIL.getFilteredProps(List.of("attachments"), noAttachments, false, 1L).toString());
		// With true the input is read as metadata, so the custom field's display name is kept
		// instead of its value.
		JSONObject meta = UTIL.getFilteredProps(List.of("udf_fields_301"), new JSONObject(METAINFO), true, 1L);
		assertEquals("Asset tag", meta.getJSONObject("udf_fields").getJSONObject("udf_sline_301").getString("display_name"));
	}

	@Test
	public void getFilteredRequestPropsAndFieldValue() throws Exception {
		JSONObject task = new JSONObject("{\"request_properties\": {\"system_fields\": [{\"name\": \"subject\"}],"
				+ " \"udf_fields\": [{\"name\": \"udf_sline_301\"}]}}");
		JSONObject request = new JSONObject("{\"subject\": \"S\", \"status\": \"Open\", \"udf_fields\": {\"udf_sline_301\": \"AT-1\", \"udf_sline_302\": \"x\"}}");
		// similar compares JSON content regardless of key order; status and udf_sline_302 are
		// dropped because the task lists only subject and udf_sline_301.
		assertTrue(new JSONObject("{\"subject\": \"S\", \"udf_fields\": {\"udf_sline_301\": \"AT-1\"}}")
				.similar(UTIL.getFilteredRequestProps(task, request)));
		request.remove("udf_fields");
		// Without udf_fields in the request, the result has no udf_fields key at all.
		assertEquals("{\"subject\":\"S\"}", UTIL.getFilteredRequestProps(task, request).toString());
		JSONObject input = new JSONObject().put("count", 5).put("flag", true);
		JSONObject output = new JSONObject();
		for (String field : new String[] {"count", "flag", "missing"}) {
			UTIL.getFieldValue(input, output, field);
		}
		// Number and boolean inputs are written as JSONObject.NULL, and a missing field writes no
		// key, so two keys remain.
		assertEquals(JSONObject.NULL, output.get("count"));
		assertEquals(JSONObject.NULL, output.get("flag"));
		assertEquals(2, output.length());
	}

	@Test
	public void getFieldValueforNotificationAndMetaInfoDisplayName() throws Exception {
		JSONObject input = new JSONObject("{\"both\": {\"display_value\": \"DV\", \"name\": \"N\"}, \"named\": {\"name\": \"N\"},"
				+ " \"list\": [{\"name\": \"A\"}, \"B\"], \"flag\": true, \"count\": 5}");
		// Notification text prefers display_value over name, joins arrays with a comma and space,
		// prints booleans as text and writes a dash for a number.
		assertEquals("DV", UTIL.getFieldValueforNotification(input, "both"));
		assertEquals("N", UTIL.getFieldValueforNotification(input, "named"));
		assertEquals("A, B", UTIL.getFieldValueforNotification(input, "list"));
		assertEquals("true", UTIL.getFieldValueforNotification(input, "flag"));
		assertEquals("-", UTIL.getFieldValueforNotification(input, "count"));
		assertEquals("Subject : S", UTIL.getMetaInfoDisplayName("subject", "S", new JSONObject(METAINFO), "display_name"));
		// A field without metadata falls back to its own key as the label.
		assertEquals("status : Open", UTIL.getMetaInfoDisplayName("status", "Open", new JSONObject(METAINFO), "display_name"));
	}

	@Test
	public void getReplaceValueParentProperties() {
		SignIn.signIn("ViewRequests");
		// The expected order is additional fields, then resources with the title line before its
		// question, then Attachments, Resolution and Subject; the null resolution prints as a
		// dash.
		assertEquals("<br /> Additional fields: <br />Asset tag : AT-1<br />"
				+ "<br /> Resources: <br />Laptop : <br />Model : Dell<br />"
				+ "<br />Attachments : a.png, b.log<br />Resolution : -<br />Subject : Screen flickers",
				UTIL.getReplaceValueParentProperties(100L, 1L, "request"));
		// An unmapped task gives null.
		assertNull(UTIL.getReplaceValueParentProperties(101L, 1L, "request"));
	}

	@Test
	public void getRequestMetaInfo() throws Exception {
		// The returned object is the content under fields, so udf_fields keeps its own nested
		// fields.
		assertEquals("Asset tag", UTIL.getRequestMetaInfo(1L).getJSONObject("udf_fields")
				.getJSONObject("fields").getJSONObject("udf_sline_301").getString("display_name"));
		// Request 2 has no document of its own, so the generic requests/_metainfo answers with
		// Title.
		assertEquals("Title", UTIL.getRequestMetaInfo(2L).getJSONObject("subject").getString("display_name"));
	}

	@Test
	public void getStatusPriorityColorMap() throws Exception {
		// Each id maps straight to a colour string rather than to a list.
		assertEquals(Map.of(1L, "#00ff00", 2L, "#ff0000"), UTIL.getStatusPriorityColorMap("status"));
		assertEquals(Map.of(3L, "#0000ff"), UTIL.getStatusPriorityColorMap("priority"));
	}

	@Test
	public void getCanRequesterViewTasksConfig() throws Exception {
		assertTrue(UTIL.getCanRequesterViewTasksConfig(10L));
		assertFalse(UTIL.getCanRequesterViewTasksConfig(11L));
		// An unknown template id and a null id both give false.
		assertFalse(UTIL.getCanRequesterViewTasksConfig(99L));
		assertFalse(UTIL.getCanRequesterViewTasksConfig(null));
	}
}
