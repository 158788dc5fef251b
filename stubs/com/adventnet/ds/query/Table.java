// Stand-in: a small working replacement of the persistence framework's query API, run as SQL on H2.
package com.adventnet.ds.query;

public class Table {
	final String name;

	private Table(String name) {
		this.name = name;
	}

	public static Table getTable(String name) {
		return new Table(name);
	}
}
