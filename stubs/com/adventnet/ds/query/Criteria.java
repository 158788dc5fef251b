// Stand-in: a small working replacement of the persistence framework's query API, run as SQL on H2.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Equality terms joined with AND; comparator 0 (equality) is the only one supported. */
public class Criteria {
	private final List<Column> columns = new ArrayList<Column>();
	private final List<Object> values = new ArrayList<Object>();

	private Criteria() {
	}

	public Criteria(Column column, Object value, int comparator) {
		if (comparator != 0) {
			throw new UnsupportedOperationException("Only comparator 0 (equality) is supported");
		}
		columns.add(column);
		values.add(value);
	}

	public Criteria and(Criteria other) {
		Criteria both = new Criteria();
		both.columns.addAll(columns);
		both.columns.addAll(other.columns);
		both.values.addAll(values);
		both.values.addAll(other.values);
		return both;
	}

	/** Renders the terms as SQL, appending each plain value to params. */
	public String toSQL(List<Object> params) {
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "" : " AND ").append(columns.get(i).toSQL(params)).append(" = ");
			Object value = values.get(i);
			if (value instanceof Column) {
				sql.append(((Column) value).toSQL(params));
			} else {
				sql.append('?');
				params.add(value);
			}
		}
		return sql.toString();
	}

	/** Whether a row's values, keyed by column name, equal every term's value, compared as text. */
	public boolean matches(Map<String, Object> row) {
		for (int i = 0; i < columns.size(); i++) {
			if (!String.valueOf(row.get(columns.get(i).name)).equals(String.valueOf(values.get(i)))) {
				return false;
			}
		}
		return true;
	}
}
