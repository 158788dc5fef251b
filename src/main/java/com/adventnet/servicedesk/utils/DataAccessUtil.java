/*
 * Reads rows for the other utilities: the table-and-criteria form wraps one table in a select
 * query and passes it to the query form, which runs it through the query executor.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryExecutor;

public class DataAccessUtil {
	private static final DataAccessUtil INSTANCE = new DataAccessUtil();

	public static DataAccessUtil getInstance() {
		return INSTANCE;
	}

	/** The table's rows that match criteria, all of them for a null criteria. */
	public DataObject get(String table, Criteria criteria) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable(table));
		// A null criteria adds no WHERE clause, so every row is read.
		query.setCriteria(criteria);
		return get(query);
	}

	public DataObject get(SelectQuery query) throws Exception {
		return QueryExecutor.get(query);
	}
}
