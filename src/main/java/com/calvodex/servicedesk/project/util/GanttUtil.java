/*
 * Builds colour lookups for status or priority by reading every row of the matching definition
 * table.
 */
package com.calvodex.servicedesk.project.util;

import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GanttUtil {
	private static final GanttUtil INSTANCE = new GanttUtil();

	public static GanttUtil getInstance() {
		return INSTANCE;
	}

	/** For "status" or "priority", each id of its definitions mapped to a list of its COLOR. */
	public HashMap<Long, ArrayList<String>> getIdColorMap(String module) throws Exception {
		String table;
		String idColumn;
		if ("status".equals(module)) {
			table = "StatusDefinition";
			idColumn = "STATUSID";
		} else if ("priority".equals(module)) {
			table = "PriorityDefinition";
			idColumn = "PRIORITYID";
		} else {
			// Any other module, null included, is rejected before the database is read.
			throw new IllegalArgumentException("No colours for module " + module);
		}
		HashMap<Long, ArrayList<String>> colors = new HashMap<Long, ArrayList<String>>();
		// A null criteria reads the whole table.
		Iterator rows = DataAccessUtil.getInstance().get(table, null).getRows(table);
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			// Each colour goes into a one-element list; List.of throws on a null COLOR, and a
			// repeated id keeps the last row's colour.
			colors.put(row.getLong(idColumn), new ArrayList<String>(List.of(row.getString("COLOR"))));
		}
		return colors;
	}
}
