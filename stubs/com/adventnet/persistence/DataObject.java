// Stand-in: a small working replacement of the persistence framework's result set, filled from JDBC on H2.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The rows a query returned, grouped by table, each table's row once, in query order. */
public class DataObject {
	private final Map<String, List<Row>> tables = new TreeMap<String, List<Row>>(String.CASE_INSENSITIVE_ORDER);

	void addRow(String table, Row row) {
		List<Row> rows = tables.computeIfAbsent(table, name -> new ArrayList<Row>());
		if (rows.stream().noneMatch(other -> other.values.equals(row.values))) {
			rows.add(row);
		}
	}

	public Iterator getRows(String table) {
		return tables.getOrDefault(table, Collections.emptyList()).iterator();
	}

	public Row getRow(String table, Criteria criteria) {
		for (Row row : tables.getOrDefault(table, Collections.emptyList())) {
			if (criteria.matches(row.values)) {
				return row;
			}
		}
		return null;
	}
}
