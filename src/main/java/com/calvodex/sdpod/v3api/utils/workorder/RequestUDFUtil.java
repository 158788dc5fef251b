/*
 * Looks up one ColumnAliases row by id and wraps its FIELDGROUP in a DynamicField, from which
 * callers tell catalog resource questions from other custom fields.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.entity.DynamicField;

import java.util.Iterator;

public class RequestUDFUtil {
	private static final RequestUDFUtil INSTANCE = new RequestUDFUtil();

	public static RequestUDFUtil getInstance() {
		return INSTANCE;
	}

	/** The custom field of that ColumnAliases row, null when there is none. */
	public DynamicField getRequestDynamicFieldObject(Long columnAliasesId) throws Exception {
		Iterator rows = DataAccessUtil.getInstance()
				.get("ColumnAliases", new Criteria(Column.getColumn("ColumnAliases", "COLUMNALIASESID"), columnAliasesId, 0))
				.getRows("ColumnAliases");
		// Only the first row found is read, and no row gives null rather than an exception.
		return rows.hasNext() ? new DynamicField(((Row) rows.next()).getString("FIELDGROUP")) : null;
	}
}
