// Stand-in: a small working replacement of the persistence framework's query API, run as SQL on H2.
package com.adventnet.ds.query;

public interface SelectQuery {
	void addSelectColumn(Column column);

	void addJoin(Join join);

	void setCriteria(Criteria criteria);
}
