// Stand-in: a small working replacement of the persistence framework's query API, run as SQL on H2.
package com.adventnet.ds.query;

import java.util.List;

/** A column whose value is the single result of its query. */
public class DerivedColumn extends Column {
	private final SelectQuery query;

	public DerivedColumn(String name, SelectQuery query) {
		super(null, name);
		this.query = query;
	}

	@Override
	String toSQL(List<Object> params) {
		return "(" + ((SelectQueryImpl) query).toSQL(params) + ")";
	}
}
