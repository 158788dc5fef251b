/*
 * Builds the set of parent-request properties that a task is configured to expose, and renders
 * them as text for task notifications. A request's template and a task's template together resolve
 * to a mapping id. The list of property keys for that id comes from a map that is built once from
 * the default and custom property mapping tables and then cached. getRequestProps gets the request
 * JSON, either from the current API call's parent bean or from a fresh GET, and getFilteredProps
 * keeps only the configured keys, grouping additional fields and resource questions.
 * getReplaceValueParentProperties pairs those values with metainfo display names and joins them
 * into one sorted string, and a lazily created singleton plus a cached per-template flag map
 * complete the helpers.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DBUtilities;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WOTemplateUtil;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.entity.DynamicField;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.message.Message;
import com.calvodex.sdpod.v3api.utils.workorder.RequestUDFUtil;
import com.calvodex.servicedesk.framework.util.MessageUtil;
import com.calvodex.servicedesk.project.util.GanttUtil;
import com.calvodex.servicedesk.sdpapi.v2.executor.resources.ResourceQuestionUtil;
import com.calvodex.servicedesk.utils.ServiceCatalogUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getReplaceValueParentProperties reaches getRequestProps and getFilteredProps through
 * getInstance, so a registered subclass's versions of those two apply there.
 */
public class TaskReqUtil {
	private static Logger logger = Logger.getLogger(TaskReqUtil.class.getName());
	private static MessageUtil messageUtil = null;
	public static final String METAINFO = "metainfo";
	public static final String UDF_FIELDS  = "udf_fields";
	public static final String RESOURCES = "resources";
	public static final String ATTACHMENTS = "attachments";
	public static final String FILE_NAME = "file_name";
	public static final String DISPLAYNAME ="display_name";
	public static final String DISPLAYVALUE ="display_value";
	public static final String FIELDS ="fields";
	public static final String NAME ="name";
	public static final String LABEL ="label";
	public static final String VALUE ="value";
	/**
	 * Placed before the joined additional-field lines in the notification text.
	 */
	public static final String UDFFIELD_STRING = " Additional fields: ";
	public static final String RESOURCE_STRING = " Resources: ";
	public static final String NEWLINE="\n";
    /**
     * HTML line break that joins every entry of the notification text; NEWLINE is not used for
     * this.
     */
    public static final String NEWLINEBR="<br />";
    public static final String RESOLUTION = "resolution";
    public static final String CONTENT= "content";
    public static final String SEPARATOR =" : ";
    public static final String HYPHEN ="-";
	/**
	 * The holder's static block runs only on the first call; if that block failed, this returns
	 * null.
	 */
	public static TaskReqUtil getInstance() throws Exception
	{
		return ObjectHolder.instance;
	}
	/**
	 * Initialization-on-demand holder: the JVM runs the static block once, thread-safely, when the
	 * holder is first touched.
	 */
	private static class ObjectHolder
	{
	    public static TaskReqUtil instance;
	    static
	    {

	        try
	        {
	            //To instantiate specific implementation provided from database
	            ServiceDeskUtil.getInstance();
	            // A class registered under TASKREQ_UTIL replaces the default; if the cast throws,
	            // the catch logs it and instance stays null.
	            instance = (TaskReqUtil)ServiceDeskUtil.getUtilClassInstance("TASKREQ_UTIL", null);
	            //Instantiating default implementation if specific one is not available
	            if(instance == null)
	            {
	                instance  = new TaskReqUtil();
	            }
	        }
	        catch (Exception e)
	        {
	            logger.log(Level.SEVERE, "Unable to instantiate class for TaskReqUtil:",e);
	        }
	    }
	}
	
	/**
	 * Reads the HASPROPERTIES flag of the mapping row for this request and task; the result stays
	 * false when no mapping is found or any step throws.
	 */
	public Boolean getTaskRequestPropsAvailable(Long requestid, Long taskid)  {
		Boolean hasProperties = false;
		try{
			Long mappingId = getReqTaskTemplateId(requestid, taskid);
			if(mappingId!=null){
				
				Criteria crit =  new Criteria(Column.getColumn("RequestTaskTemplate", "MAPPINGID"), mappingId, 0);
				hasProperties = (Boolean)DBUtilities.getInstance().getResultObject("RequestTaskTemplate", crit,"HASPROPERTIES");

			}
		}catch(Exception e){

		}
		return hasProperties;

	}
	/**
	 * Finds the RequestTaskTemplate row whose request template is the request's template and whose
	 * task template is the task's template. Two single-column subqueries serve as derived columns,
	 * so a single lookup does the whole match. Returns null when either id is null, no row
	 * matches, or the query throws (logged).
	 */
	public Long getReqTaskTemplateId(Long requestId, Long taskID)  {
		Long mappingID =null;
		if(requestId != null && taskID!=null){
			try{
				SelectQuery taskQuery = new SelectQueryImpl(Table.getTable("TaskDetails"));
				taskQuery.addSelectColumn(Column.getColumn("TaskDetails", "TEMPLATEID")); 
				taskQuery.setCriteria(new Criteria(Column.getColumn("TaskDetails", "TASKID"), taskID, 0));
				DerivedColumn taskTemplateId = new DerivedColumn("TEMPLATEID",taskQuery);

				SelectQuery reqQuery = new SelectQueryImpl(Table.getTable("WorkOrder"));
				reqQuery.addSelectColumn(Column.getColumn("WorkOrder", "TEMPLATEID")); 
				reqQuery.setCriteria(new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), requestId, 0));
				DerivedColumn reqTemplateId = new DerivedColumn("TEMPLATEID",reqQuery);


				Criteria crit =  new Criteria(Column.getColumn("RequestTaskTemplate", "REQTEMPLATEID"), reqTemplateId, 0);
				crit =crit.and(new Criteria(Column.getColumn("RequestTaskTemplate", "TEMPLATEID"), taskTemplateId, 0));
				mappingID = (Long) DBUtilities.getInstance().getResultObject("RequestTaskTemplate", crit,"MAPPINGID");
			}
			catch(Exception e){
				logger.log(Level.SEVERE, "Error Occuered While getting reqtasktemplateid", e);
			}
		}
		return mappingID;
	}

	/**
	 * Returns only the request properties configured for the task. The result is null when no
	 * mapping exists, the user lacks the ViewRequests role, the mapping has no property keys, or
	 * an error is logged.
	 */
	public JSONObject getRequestProps(Long requestId, Long taskId) {
		JSONObject requestProps = null;
		Long reqtasktemplateid = getReqTaskTemplateId(requestId, taskId);

		if(reqtasktemplateid !=null){
			try{

				if(ServiceDeskUtil.getInstance().isUserContainsRole("ViewRequests")){
					List list = getReqPropsListFromCache(reqtasktemplateid);
					if(list !=null && (!list.isEmpty())){
						JSONObject requestJson = null;
						APIRequest request = APIContext.getAPIRequest();
						// Inside an API call, the parent request already loaded for navigation is
						// reused; otherwise the request is fetched with a GET on /requests/{id}.
						if(request!=null){
							request.navigationInfo.getParentBean().opt("description");
							requestJson = request.navigationInfo.getParentBean();
						}else{
							APIRequest apiRequest = SDPAPIUtil.invokeGetAPI("request", requestId,
									"/requests/" + requestId, null, true, true,false,null);
							// If the GET is unsuccessful, requestJson stays null and
							// getFilteredProps throws on it; the catch logs this and the result
							// stays null.
							if(SDPAPIUtil.isAPICallSuccessfull(apiRequest)){
								requestJson = (JSONObject) apiRequest.result.er.getData();
							}	
						}
						requestProps = getFilteredProps(list, requestJson, false, requestId);
					}
				}
			}
			catch(Exception ex){
				logger.log(Level.SEVERE, "Error Occurred While getting request data, task data", ex);
			}	
		}
		return requestProps;
	}
	/**
	 * Copies from the request JSON only the keys in reqPropsList. Plain keys copy straight across.
	 * A key udf_fields_<id> takes every udf_fields entry whose name starts with udf_ and ends with
	 * _<id>, grouped under udf_fields, or under resources keyed by res_<catalog resource id> when
	 * the field's group is resources. With forMetaInfo the input is request metainfo, so udf
	 * entries sit one level deeper under fields and the template id comes from the work order.
	 */
	public JSONObject getFilteredProps(List reqPropsList,JSONObject request,Boolean forMetaInfo,Long requestId) throws Exception{
		JSONObject props = new JSONObject();
		JSONObject resourceObj = new JSONObject();
		// The template id chooses which catalog resource questions are loaded; for request data it
		// is read from template.id, which must be a numeric string.
		Long templateId = forMetaInfo ? WOTemplateUtil.getInstance().getTemplateForWorkOrder(requestId.toString()) : Long.valueOf(request.getJSONObject("template").getString("id"));
		for (Object prop : reqPropsList){
			String key = (String)prop;
			// The stored key attachments becomes has_attachments. Only when the request data
			// reports true is the full attachments array copied; otherwise, and always for
			// metainfo, the has_attachments entry itself is copied.
			key = key.equals(TaskReqUtil.ATTACHMENTS) ? "has_attachments":key;
			if ("has_attachments".equals(key) && !forMetaInfo && (Boolean.TRUE).equals(request.get(key))) {
				key = TaskReqUtil.ATTACHMENTS;
			}
			if(key.startsWith(TaskReqUtil.UDF_FIELDS)){
				// The last underscore-separated part is the field id; for example, udf_fields_301
				// gives 301.
				String [] tmp = key.split("_");
				String id = tmp[tmp.length-1]; //NO I18N
				String jsonKey = TaskReqUtil.UDF_FIELDS;
				String resId = null;
				String resSubj = null;
				DynamicField dynamicField = RequestUDFUtil.getInstance().getRequestDynamicFieldObject(Long.valueOf(id));
				if(dynamicField != null && TaskReqUtil.RESOURCES.equals(dynamicField.getFieldGroup())){
					jsonKey = TaskReqUtil.RESOURCES;
					DataObject resourcesDO=ResourceQuestionUtil.getInstance().getCataLogResourcesQuestionsDO(templateId,true);
					// The question row links the field to its catalog resource: CatResID 12 gives
					// resId res_12, and resId stays null when no question row matches.
					Row resQnRow = resourcesDO.getRow("Resource_Question",new Criteria(Column.getColumn("Resource_Question","QUESTIONID"),id,0));
					if(resQnRow!=null){
						resId = "res_"+resQnRow.getLong("CatResID");
						Row catRow = resourcesDO.getRow("CatalogResource",new Criteria(Column.getColumn("CatalogResource","UID"),resQnRow.getLong("CatResID"),0));
						if(catRow!=null){
							resSubj = catRow.getString("TITLE");
						}
					}
				}
				JSONObject jsonFields = request.getJSONObject(TaskReqUtil.UDF_FIELDS);
				if(forMetaInfo){
					jsonFields = jsonFields.getJSONObject(TaskReqUtil.FIELDS);
				}
				Iterator<String> fields = jsonFields.keys();
				while (fields.hasNext()) {
					String field = fields.next();
					// Both prefix and _<id> suffix must match: udf_sline_301 matches id 301, but
					// udf_sline_1301 does not, because it ends with _1301 rather than _301.
					if ((field.startsWith("udf_") && field.endsWith("_"+id))) {	//NO I18N
						if(TaskReqUtil.RESOURCES.equals(jsonKey)){
							// The first field of a resource creates that resource's object and
							// sets its label; later fields of the same resource are added to it.
							if(resourceObj.optJSONObject(resId) == null){
								resourceObj.put(resId, new JSONObject().put(field, jsonFields.get(field)));
								resourceObj.getJSONObject(resId).put(TaskReqUtil.LABEL,resSubj);
							}
							else{
								resourceObj.getJSONObject(resId).put(field, jsonFields.get(field));
							}
						}else{
							if(props.optJSONObject(jsonKey) == null){
								props.put(jsonKey, new JSONObject().put(field, jsonFields.get(field)));
							}
							else{
								props.getJSONObject(jsonKey).put(field, jsonFields.get(field));
							}
						}			
					}
				}
			}
			else{
				props.put(key, request.get(key));
			}
		}
		// Resources are added only when at least one resource field matched, so an empty resources
		// object never appears.
		if(!resourceObj.isEmpty()){
			props.put(TaskReqUtil.RESOURCES, resourceObj);	
		}
		return props;
	}
	
	/**
	 * Builds a subset of requestObj from the names listed in the task's request_properties.
	 * system_fields names are copied at the top level, and udf_fields names go into a nested
	 * udf_fields object only when requestObj has udf_fields. getJSONObject and getJSONArray throw
	 * if request_properties or either array is missing.
	 */
	public JSONObject getFilteredRequestProps(JSONObject taskObj,JSONObject requestObj) throws Exception{
		JSONObject reqProps = taskObj.getJSONObject("request_properties");
		JSONObject return_Obj = new JSONObject();
		if(reqProps != null){
			JSONArray system_fields_arr = reqProps.getJSONArray("system_fields");
			JSONArray udf_fields_arr = reqProps.getJSONArray(TaskReqUtil.UDF_FIELDS);
			int len;
			if(system_fields_arr != null && system_fields_arr.length() > 0){
				len=system_fields_arr.length();
				for(int i=0;i<len;i++){
					JSONObject field_Obj = system_fields_arr.optJSONObject(i);
					if(field_Obj.has(TaskReqUtil.NAME)){
						String field_name = field_Obj.get(TaskReqUtil.NAME).toString();
						return_Obj = getFieldValue(requestObj,return_Obj,field_name);
			     	}
			    }
			}	
			if(udf_fields_arr != null && udf_fields_arr.length()>0 && requestObj.has(TaskReqUtil.UDF_FIELDS)){
				JSONObject return_udf_Obj = new JSONObject();
				len=udf_fields_arr.length();
				for(int j=0;j<len;j++){
					JSONObject field_Obj = udf_fields_arr.optJSONObject(j);
					if(field_Obj.has(TaskReqUtil.NAME)){
						String field_name = field_Obj.optString(TaskReqUtil.NAME);
						JSONObject udf_fields_Obj = requestObj.getJSONObject(TaskReqUtil.UDF_FIELDS);
						if(udf_fields_Obj.has(field_name)){
							return_udf_Obj = getFieldValue(udf_fields_Obj,return_udf_Obj,field_name);
						}
					}
				}
				// The nested object is added even when none of the listed names were found, which
				// gives an empty udf_fields.
				return_Obj.put(TaskReqUtil.UDF_FIELDS,return_udf_Obj);
			}
		}
		return return_Obj;
	}
	
	/**
	 * Copies one field into outputdata and keeps its JSON type; a missing field is skipped. JSON
	 * null and any value that is not an object, array, String, Long or Double (for example a
	 * Boolean or Integer) is written as JSON null. Returns outputdata itself, so callers can
	 * reassign it.
	 */
	public JSONObject getFieldValue(JSONObject inputdata,JSONObject outputdata,String field_name) throws Exception{
		if(inputdata.opt(field_name) != null){
			if(inputdata.get(field_name) instanceof JSONObject){
				JSONObject field_jsonObj = inputdata.getJSONObject(field_name);
				outputdata.put(field_name, field_jsonObj);
			}
			else if(inputdata.get(field_name) instanceof JSONArray){
				JSONArray field_jsonArr = inputdata.getJSONArray(field_name);
				outputdata.put(field_name, field_jsonArr);
			}
			else if(inputdata.get(field_name) instanceof String){
				String field_str = inputdata.getString(field_name);
				outputdata.put(field_name, field_str);
			}
			else if(inputdata.get(field_name) instanceof Long){
				Long field_long = inputdata.getLong(field_name);
				outputdata.put(field_name, field_long);
			}
			else if(inputdata.get(field_name) instanceof Double){
				Double field_double = inputdata.getDouble(field_name);
				outputdata.put(field_name, field_double);
			}
			else{
				outputdata.put(field_name,JSONObject.NULL);
			}
		}
		return outputdata;
	}
	
	/**
	 * Renders a field value as text. An object gives its display_value, else its name, else empty.
	 * An array's items are rendered the same way and joined, so [{"name":"A"},"B"] gives A, B.
	 * Strings and booleans appear as they are, and anything else, numbers and JSON null included,
	 * becomes a hyphen. inputdata.get throws if the field is missing.
	 */
	public String getFieldValueforNotification(JSONObject inputdata,String field_name) throws Exception{
		StringBuilder return_value = new StringBuilder(""); //NO I18N
		if(inputdata.get(field_name) instanceof JSONObject){
			JSONObject field_jsonObj = inputdata.getJSONObject(field_name);
			if(field_jsonObj.has(TaskReqUtil.DISPLAYVALUE)){
				return_value.append(field_jsonObj.get(TaskReqUtil.DISPLAYVALUE).toString());
			}
			else  if(field_jsonObj.has(TaskReqUtil.NAME)){
				return_value.append(field_jsonObj.get(TaskReqUtil.NAME).toString());
			}
		}
		else if(inputdata.get(field_name) instanceof JSONArray){
			JSONArray field_jsonArr = inputdata.getJSONArray(field_name);
			int len=field_jsonArr.length();
			for(int i=0; i<len; i++) {
				StringBuilder field_value = new StringBuilder("");  //NO I18N
				if(field_jsonArr.get(i) instanceof JSONObject){
					JSONObject jsonObj = field_jsonArr.getJSONObject(i);
					if(jsonObj.has(TaskReqUtil.DISPLAYVALUE)){
						field_value.append(jsonObj.get(TaskReqUtil.DISPLAYVALUE).toString());
					}
					else if(jsonObj.has(TaskReqUtil.NAME)){
						field_value.append(jsonObj.get(TaskReqUtil.NAME).toString());
					}
				}
				else if(field_jsonArr.get(i) instanceof String){
				    field_value.append(field_jsonArr.getString(i));				
				}
				return_value.append(field_value);
				// The separator goes only between items, never after the last one.
				if(i < field_jsonArr.length()-1){
					return_value.append(", "); //NO I18N
				}
			}
		}
		else if(inputdata.get(field_name) instanceof String){
			return_value.append(inputdata.getString(field_name));
		}
		else if(inputdata.get(field_name) instanceof Boolean){
			Boolean field = inputdata.getBoolean(field_name);
			if(field){
				return_value.append("true"); //NO I18N 
			}
			else {
				return_value.append("false"); //NO I18N
			}
		}
		else{
			return_value.append(TaskReqUtil.HYPHEN);
		}
		return return_value.toString();
	}
	
	/**
	 * Produces the task notification text for the parent request's configured properties. Each
	 * property becomes a "label : value" entry, the entries are sorted case-insensitively, and
	 * each one is preceded by a br tag. Returns null when no properties are configured or any step
	 * throws (logged); module is not read.
	 */
	public Object getReplaceValueParentProperties(Long taskid,Long associatedentityid,String module){
		Object valueObj=null;
		String return_value = ""; //NO I18N
		ArrayList<String> list = new ArrayList<String>();
		  
		try{
			JSONObject request_metainfo = getRequestMetaInfo(associatedentityid);
			JSONObject requestProps = getInstance().getRequestProps(associatedentityid, taskid);
			// The same property list filters the metainfo, so resource labels and question names
			// line up with the filtered request data.
			List reqPropsList = getReqPropsListFromCache( getReqTaskTemplateId(associatedentityid, taskid) );
			if(requestProps != null && reqPropsList != null){
				JSONObject resMetaInfo = getInstance().getFilteredProps(reqPropsList,request_metainfo,true,associatedentityid);
				Iterator iterator = requestProps.keySet().iterator();
				while(iterator.hasNext()){
					String field = (String) iterator.next();
					if(TaskReqUtil.UDF_FIELDS.equalsIgnoreCase(field)){
						String udf_fields_data = ""; //NO I18N
						JSONObject udf_fields_section = request_metainfo.optJSONObject(field);
						JSONObject udf_fields_JSON = requestProps.getJSONObject(TaskReqUtil.UDF_FIELDS);
						Iterator iter = udf_fields_JSON.keySet().iterator();

						while(iter.hasNext()){
							String udf_field = (String) iter.next();
							String udf_value = getFieldValueforNotification(udf_fields_JSON,udf_field);
							if(udf_fields_section!=null){
								JSONObject udf_fields_metainfo = udf_fields_section.optJSONObject("fields");
								// Each additional field is labelled with its metainfo display_name
								// when one exists and with its own key otherwise, for example
								// udf_sline_301 : Yes.
								udf_value = getMetaInfoDisplayName(udf_field,udf_value,udf_fields_metainfo,"display_name");
							}
							udf_fields_data = udf_fields_data  + NEWLINEBR + udf_value;  //NO I18N 
						} 
						// All additional fields form a single entry, so sorting moves them as one
						// block.
						list.add(UDFFIELD_STRING + udf_fields_data + NEWLINEBR);       

					}
					else if(TaskReqUtil.RESOURCES.equalsIgnoreCase(field)){
						String resource_data = ""; //NO I18N
						JSONObject resource_section = resMetaInfo.optJSONObject(field);
						JSONObject resource_JSON = requestProps.getJSONObject(TaskReqUtil.RESOURCES);
						Iterator it = resource_JSON.keySet().iterator();

						while(it.hasNext()){
							String resource_field = (String) it.next();
							JSONObject questionJSON = resource_JSON.getJSONObject(resource_field);
							// resource_section holds the res_<id> objects built from metainfo; a
							// resource without metadata keeps its raw key as label.
							JSONObject resource_metaObj = resource_section.optJSONObject(resource_field);
							String questions_data=""; //NO I18N
							Iterator iter = questionJSON.keySet().iterator();
							while(iter.hasNext()){
								String question_field = (String) iter.next();

								if(question_field.startsWith("udf_")){
									String question_value = ""; //NO I18N
									// Single-line question values are read as plain strings
									// through optString; other types go through the notification
									// renderer.
									if(question_field.contains("_sline_")){
										question_value= questionJSON.optString(question_field);
									}
									else {
										question_value = getFieldValueforNotification(questionJSON,question_field);
									}
									// Each question is labelled by its metainfo name, and
									// afterwards the joined questions are labelled by the resource
									// label.
									question_value = getMetaInfoDisplayName(question_field,question_value,resource_metaObj,"name");
									questions_data = questions_data + NEWLINEBR + question_value; //NO I18N 
								}
							} 
							questions_data = getMetaInfoDisplayName(resource_field,questions_data,resource_section,"label");
							resource_data = resource_data + NEWLINEBR + questions_data; //NO I18N
						} 
						list.add(RESOURCE_STRING + resource_data + NEWLINEBR);

					}
					else if(TaskReqUtil.RESOLUTION.equalsIgnoreCase(field)){
						JSONObject resolution_jsonObj = requestProps.getJSONObject(field);
						String resolution_content = resolution_jsonObj.get(TaskReqUtil.CONTENT).toString();
						// JSON null content stringifies as "null", so that text is replaced by a
						// hyphen.
						if(resolution_content == null || resolution_content.equalsIgnoreCase("null")){
							resolution_content = "-";
						}
						resolution_content = getMetaInfoDisplayName(field,resolution_content,request_metainfo,"display_name");
						list.add(resolution_content);
					}
					else if(TaskReqUtil.ATTACHMENTS.equalsIgnoreCase(field)){
						String attachment_filename = null;
						JSONArray attachment_jsonArr = requestProps.getJSONArray(field);
						int len=attachment_jsonArr.length();
						// File names are joined with a comma and a space; an empty array leaves
						// the name null, which gives "label : null".
						for(int i=0;i<len;i++) {
							JSONObject attachment_jsonObj = attachment_jsonArr.getJSONObject(i);
							String filename = attachment_jsonObj.get(TaskReqUtil.FILE_NAME).toString();
							if(attachment_filename != null && filename != null){
								attachment_filename = attachment_filename + ", " + filename;  //NO I18N
							}
							else if(filename != null){
								attachment_filename = filename;
							}
						} 
						attachment_filename = getMetaInfoDisplayName(field,attachment_filename,request_metainfo,"display_name");

						list.add(attachment_filename);
					}
					else{
						String commonfield_value = getFieldValueforNotification(requestProps, field);
						commonfield_value = getMetaInfoDisplayName(field,commonfield_value,request_metainfo,"display_name");
						list.add(commonfield_value);
					}
				}
				Collections.sort(list,String.CASE_INSENSITIVE_ORDER);//sort list items in ascending, case-insensitive order
				for(String value : list){
					// Every entry, including the first, is prefixed with br, so the result starts
					// with a line break.
					return_value =  return_value + NEWLINEBR + value; //NO I18N
				}

				valueObj = return_value;
			}
		}
		catch(Exception e){
			logger.log(Level.SEVERE, "Error Occuered While getting parent properties for task", e);
		}
		return valueObj;

	}


	/**
	 * Formats "label : value". The label is metainfo_json[field_name][label_name] when that is
	 * non-empty, and field_name otherwise; for example, priority with display_name Priority and
	 * value High gives Priority : High.
	 */
	public String getMetaInfoDisplayName(String field_name, String field_value, JSONObject metainfo_json,String label_name) throws Exception{
		if(metainfo_json != null){
			JSONObject field_jsonObj = metainfo_json.optJSONObject(field_name);		
			if(field_jsonObj!=null){
				String display_name = field_jsonObj.optString(label_name);
				if(display_name != null && !display_name.isEmpty() && !"".equals(display_name)) {  //NO I18N
					field_name=display_name;
				}
			}
		}
		return field_name + TaskReqUtil.SEPARATOR + field_value;
	}

	/**
	 * Fetches field metainfo for the request's details page and returns its fields object, or null
	 * when no data comes back.
	 */
	public JSONObject getRequestMetaInfo(Long requestId) throws Exception{
		APIRequest apiRequest = SDPAPIUtil.invokeConvenienceOperation("request", requestId, "requests/"+requestId+"/_metainfo", EntityOperation.GET,new JSONObject().put("for", "details_page"),null, "metainfo",null,false,false,false,false,null,false);
		// Besides an unsuccessful call, error code 4002 on the first message of the first entity
		// message also leads to the generic call.
		if(!SDPAPIUtil.isAPICallSuccessfull(apiRequest) || 
				(apiRequest.result!=null && apiRequest.result.er!=null && ((EntityMessages)apiRequest.result.er.getMessages().get(0)).getMessages().size()>0 &&((Message)((EntityMessages)apiRequest.result.er.getMessages().get(0)).getMessages().get(0)).getErrorCode() == 4002)){
			// Fall back to the generic request metainfo when the request specific call fails
			apiRequest = SDPAPIUtil.invokeConvenienceOperation("request", requestId, "requests/_metainfo", EntityOperation.GET,new JSONObject().put("for", "details_page"),null, "metainfo",null,false,false,false,false,null,false);
		}
		JSONObject metaInfo = (JSONObject)apiRequest.er.getData();
		if(metaInfo==null){
			return metaInfo;
		}
		return metaInfo.getJSONObject(TaskReqUtil.FIELDS);
	}
	
    /**
     * Maps each id to the first element of its colour list. It walks keySet and values of the same
     * HashMap in step, which iterate in matching order; each value must be a non-empty ArrayList.
     */
    public HashMap getStatusPriorityColorMap (String module) throws Exception {
        HashMap map = GanttUtil.getInstance().getIdColorMap(module);
        HashMap returnMap = new HashMap();
        Iterator itrKey = map.keySet().iterator();
        Iterator itrValue = map.values().iterator();
        while(itrKey.hasNext()) {
            returnMap.put(itrKey.next(),((ArrayList)itrValue.next()).get(0));
        }
        return returnMap;
    }
    	
	/**
	 * Reads every template row's CAN_REQUESTER_VIEW_TASKS flag into a map keyed by template id; if
	 * an error occurs, the entries read so far are returned.
	 */
	public HashMap<Long, Boolean> getCanRequesterViewTasksMap() {
		HashMap<Long, Boolean> canRequesterViewTasks = new HashMap<Long, Boolean>();
		try {
			DataObject templateDO = ServiceCatalogUtil.getInstance().getTemplatesDO();
			
			Iterator templateIter = templateDO.getRows("RequestTemplate_List");
			
			while (templateIter.hasNext()) {
				Row templateRow = (Row) templateIter.next();
				Long templateId = (Long) templateRow.get("TEMPLATEID");
				// A null flag throws on unboxing, which ends the loop through the catch.
				boolean canRequesterView = ((Boolean) templateRow.get("CAN_REQUESTER_VIEW_TASKS")).booleanValue();
				canRequesterViewTasks.put(templateId, canRequesterView);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while fetching can_requester_view_tasks field from requesttemplate_list table", ex);
		}
		
		return canRequesterViewTasks;
	}
	
	public boolean getCanRequesterViewTasksConfig(Long templateId) throws Exception {
		HashMap<Long, Boolean> canRequesterViewTasks = null;
		// The map is built on a cache miss and registered against RequestTemplate_List.
		canRequesterViewTasks = (HashMap) CacheUtil.getFromCache("CAN_REQUESTER_VIEW_TASKS");
		if (canRequesterViewTasks == null) {
			canRequesterViewTasks = getCanRequesterViewTasksMap();
			List tableNames = new ArrayList();
		    tableNames.add("RequestTemplate_List");
		    CacheUtil.addToCache("CAN_REQUESTER_VIEW_TASKS", canRequesterViewTasks, tableNames);
		}

		// A null template id, or one not in the map, gives false.
		if ((templateId != null) && (canRequesterViewTasks.get(templateId) != null)) {
			return canRequesterViewTasks.get(templateId);
		}
		return false;
	}
	/**
	 * Returns the property keys configured for a mapping id: default-field names in lower case and
	 * custom fields as udf_fields_<column alias id>, for example [subject, udf_fields_301]. The
	 * map for every mapping with HASPROPERTIES true is built when the cached map is absent or
	 * empty, and later calls are served from cache. Returns null for a null or unmapped id.
	 */
	public List getReqPropsListFromCache(Long mappingId) throws Exception{
		List propsList=null;
		if(mappingId!=null){
			HashMap map = (HashMap)CacheUtil.getFromCache("ReqPropsMapping");
			if(map==null || map.isEmpty()){
				map = new HashMap();
				// A marker entry keeps the map non-empty even when no mapping has properties, so
				// an empty configuration still counts as cached.
				map.put("isReqPropsCached",true);
				
				DataObject mappingsDO = DataAccessUtil.getInstance().get("RequestTaskTemplate",new Criteria(Column.getColumn("RequestTaskTemplate","HASPROPERTIES"),true,0));
				// The array is read in pairs of mapping table and detail table. The default pair
				// joins to ReqDefaultProps on FIELD_ID; the custom pair names one table twice, so
				// its columns are read from it directly without a join.
				String[] tables = {"Task_ReqDefaultProps", "ReqDefaultProps", "Task_ReqCustomProps", "Task_ReqCustomProps" };
				Map<String,String> joinField = new HashMap<String,String>();
				joinField.put("Task_ReqDefaultProps","FIELD_ID");
				joinField.put("Task_ReqCustomProps","COLUMNALIASESID");
				Map<String,List<String>> selectColumns = new HashMap<String,List<String>>();
				selectColumns.put("Task_ReqDefaultProps", Arrays.asList(new String[] {"FIELD_ID","FIELD_NAME"}));
				selectColumns.put("Task_ReqCustomProps",Arrays.asList(new String[] {"COLUMNALIASESID"}));
				int i = 0,len=tables.length;
				// tables holds pairs: mapping table followed by the table holding the field details
				while(i<len){
					Iterator it= mappingsDO.getRows("RequestTaskTemplate");
					SelectQuery sql = new SelectQueryImpl(Table.getTable(tables[i]));
					List<String> columns = selectColumns.get(tables[i]);
					sql.addSelectColumn(Column.getColumn(tables[i], "MAPPINGID"));
					for(String column: columns){
						sql.addSelectColumn(Column.getColumn(tables[i+1], column)); 
					}
					if(!"Task_ReqCustomProps".equals(tables[i])){ //NO I18N
						// The first selected detail column is the join key on the detail side,
						// FIELD_ID for the default pair.
						sql.addJoin(new Join(tables[i], tables[i + 1],new String[] {joinField.get(tables[i])},new String[] { columns.get(0) }, 2));
					}
					Long id = null;
					// One query runs per mapping id and per pair, reusing the same query object
					// with its criteria reset each time.
					while(it.hasNext()){
						propsList = new ArrayList();
						id = (Long)((Row)it.next()).get("MAPPINGID");
						sql.setCriteria(new Criteria(Column.getColumn(tables[i], "MAPPINGID"), id, 0));
						DataObject propsDO = DataAccessUtil.getInstance().get(sql);
						Iterator iter= propsDO.getRows(tables[i+1]);
						while(iter.hasNext()){
							if(tables[i].equals("Task_ReqDefaultProps")) { 
								Row row = (Row)iter.next();
								propsList.add(((String)row.get("FIELD_NAME")).toLowerCase());
							}
							else{
								propsList.add("udf_fields_"+((Row)iter.next()).get("COLUMNALIASESID"));
							}
						}
						// The default pass stores a list for every mapping id, even an empty one,
						// and the custom pass appends to it, so a mapping's default fields come
						// before its custom fields.
						if(map.get(id)==null){
							map.put(id,propsList);
						}else{
							List list = (List)map.get(id);
							list.addAll(propsList);
							map.put(id,list);
						}
					}
					// Moves on to the next table pair.
					i += 2;
				}
				List tableList=new ArrayList();
				tableList.add("Task_ReqDefaultProps"); 
				tableList.add("Task_ReqCustomProps"); 
				CacheUtil.addToCache("ReqPropsMapping",map,tableList);
			}
			return (List) map.get(mappingId);
		}
		return propsList;
	}

}
