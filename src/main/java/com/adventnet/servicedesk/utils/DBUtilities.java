package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class DBUtilities {
	private static final DBUtilities INSTANCE = new DBUtilities();

	public static DBUtilities getInstance() {
		return INSTANCE;
	}

	/** The column of the table's first row that matches criteria, null when none does. */
	public Object getResultObject(String table, Criteria criteria, String column) throws Exception {
		Iterator rows = DataAccessUtil.getInstance().get(table, criteria).getRows(table);
		return rows.hasNext() ? ((Row) rows.next()).get(column) : null;
	}
}
