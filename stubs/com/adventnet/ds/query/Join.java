// Stand-in: a small working replacement of the persistence framework's query API, run as SQL on H2.
package com.adventnet.ds.query;

/** A join on equal columns; type 2 (inner join) is the only one supported. */
public class Join {
	private final String table1;
	private final String table2;
	private final String[] columns1;
	private final String[] columns2;

	public Join(String table1, String table2, String[] columns1, String[] columns2, int type) {
		if (type != 2) {
			throw new UnsupportedOperationException("Only join type 2 (inner join) is supported");
		}
		this.table1 = table1;
		this.table2 = table2;
		this.columns1 = columns1;
		this.columns2 = columns2;
	}

	String toSQL() {
		StringBuilder sql = new StringBuilder(" INNER JOIN ").append(table2).append(" ON ");
		for (int i = 0; i < columns1.length; i++) {
			sql.append(i == 0 ? "" : " AND ").append(table1).append('.').append(columns1[i])
					.append(" = ").append(table2).append('.').append(columns2[i]);
		}
		return sql.toString();
	}
}
