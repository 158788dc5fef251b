/*
 * Seeds the database with one request, one task and the mapping between their templates. It then
 * publishes the request's API document and its field metadata, signs in with a viewing role, and
 * prints the request properties chosen for the task and the notification text built from them.
 */
package com.calvodex.sdpod.v3api.utils.example;

import com.adventnet.persistence.QueryExecutor;
import com.calvodex.sdpod.v3api.utils.TaskReqUtil;
import com.calvodex.servicedesk.auth.SignIn;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import org.json.JSONObject;

/** Shows the request properties of a task, and their notification text, on the project's H2 database. */
public class TaskReqExample {
	public static void main(String[] args) throws Exception {
		// Request 1 (template 10), task 100 (template 20), mapped with priority, subject and custom field 301.
		QueryExecutor.execute("INSERT INTO WorkOrder VALUES (?, ?)", 1L, 10L);
		QueryExecutor.execute("INSERT INTO TaskDetails VALUES (?, ?)", 100L, 20L);
		QueryExecutor.execute("INSERT INTO RequestTaskTemplate VALUES (?, ?, ?, ?)", 1000L, 10L, 20L, true);
		QueryExecutor.execute("INSERT INTO ReqDefaultProps VALUES (?, ?), (?, ?)", 1L, "Priority", 2L, "Subject");
		// Each row reads as (id, mapping id, ReqDefaultProps id), so mapping 1000 picks Priority
		// and Subject.
		QueryExecutor.execute("INSERT INTO Task_ReqDefaultProps VALUES (?, ?, ?), (?, ?, ?)", 1L, 1000L, 1L, 2L, 1000L, 2L);
		QueryExecutor.execute("INSERT INTO ColumnAliases VALUES (?, ?)", 301L, "udf");
		// Custom field 301 joins mapping 1000; its ColumnAliases group "udf" makes it an
		// additional field rather than a resource question.
		QueryExecutor.execute("INSERT INTO Task_ReqCustomProps VALUES (?, ?, ?)", 1L, 1000L, 301L);

		// The key udf_sline_301 carries the id 301 that the custom-field mapping names.
		SDPAPIUtil.putDocument("/requests/1", new JSONObject("{\"id\": \"1\", \"template\": {\"id\": \"10\"},"
				+ " \"subject\": \"Laptop will not start\", \"priority\": {\"name\": \"High\"},"
				+ " \"udf_fields\": {\"udf_sline_301\": \"AT-4711\"}}"));
		// The metadata path has no leading slash, unlike the request document; the display names
		// under fields label the notification lines.
		SDPAPIUtil.putDocument("requests/1/_metainfo", new JSONObject("{\"fields\": {"
				+ "\"subject\": {\"display_name\": \"Subject\"}, \"priority\": {\"display_name\": \"Priority\"},"
				+ " \"udf_fields\": {\"fields\": {\"udf_sline_301\": {\"display_name\": \"Asset tag\"}}}}}"));
		// The viewing role is needed, since getRequestProps gives null for a Requester.
		SignIn.signIn("ViewRequests");

		TaskReqUtil taskReqUtil = TaskReqUtil.getInstance();
		// The argument order differs: getRequestProps takes (request, task) and
		// getReplaceValueParentProperties takes (task, request, module).
		System.out.println("Request properties: " + taskReqUtil.getRequestProps(1L, 100L));
		System.out.println("Notification text: " + taskReqUtil.getReplaceValueParentProperties(100L, 1L, "request"));
	}
}
