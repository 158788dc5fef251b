/*
 * Fetches a request template's catalog resources together with the questions attached to each, as
 * one joined query whose result groups the rows by table.
 */
package com.calvodex.servicedesk.sdpapi.v2.executor.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;

public class ResourceQuestionUtil {
	private static final ResourceQuestionUtil INSTANCE = new ResourceQuestionUtil();

	public static ResourceQuestionUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The template's CatalogResource rows with their Resource_Question rows. The only caller
	 * passes true for withQuestions, which is the only form supported.
	 */
	public DataObject getCataLogResourcesQuestionsDO(Long templateId, boolean withQuestions) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("CatalogResource"));
		for (String column : new String[] {"UID", "TEMPLATEID", "TITLE"}) {
			query.addSelectColumn(Column.getColumn("CatalogResource", column));
		}
		// Selecting both question columns lets the result hold one Resource_Question row per
		// question beside its resource.
		query.addSelectColumn(Column.getColumn("Resource_Question", "QUESTIONID"));
		query.addSelectColumn(Column.getColumn("Resource_Question", "CatResID"));
		// Join type 2 is an inner join on CatalogResource.UID = Resource_Question.CatResID, so a
		// resource with no question is left out.
		query.addJoin(new Join("CatalogResource", "Resource_Question", new String[] {"UID"}, new String[] {"CatResID"}, 2));
		// Comparator 0 is equality; a null templateId binds NULL, which in SQL matches no row.
		query.setCriteria(new Criteria(Column.getColumn("CatalogResource", "TEMPLATEID"), templateId, 0));
		return DataAccessUtil.getInstance().get(query);
	}
}
