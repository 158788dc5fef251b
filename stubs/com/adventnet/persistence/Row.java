// Stand-in: a small working replacement of the persistence framework's row, filled from JDBC on H2.
package com.adventnet.persistence;

import java.util.Map;
import java.util.TreeMap;

/** One table's columns of a result row, looked up by name whatever its case. */
public class Row {
	final Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	public Object get(String column) {
		return values.get(column);
	}

	public Long getLong(String column) {
		return (Long) values.get(column);
	}

	public String getString(String column) {
		return (String) values.get(column);
	}
}
