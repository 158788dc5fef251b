// Stand-in: a small working replacement of the persistence framework's query API, run as SQL on H2.
package com.adventnet.ds.query;

import java.util.List;

public class Column {
	final String table;
	final String name;

	Column(String table, String name) {
		this.table = table;
		this.name = name;
	}

	public static Column getColumn(String table, String column) {
		return new Column(table, column);
	}

	String toSQL(List<Object> params) {
		return table + "." + name;
	}
}
