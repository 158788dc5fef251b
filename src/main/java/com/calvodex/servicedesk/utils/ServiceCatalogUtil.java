/*
 * Reads the whole RequestTemplate_List table in one unfiltered query and returns its rows grouped
 * under that table name.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;

public class ServiceCatalogUtil {
	private static final ServiceCatalogUtil INSTANCE = new ServiceCatalogUtil();

	public static ServiceCatalogUtil getInstance() {
		return INSTANCE;
	}

	/** All RequestTemplate_List rows. */
	public DataObject getTemplatesDO() throws Exception {
		// A null criteria means no WHERE clause.
		return DataAccessUtil.getInstance().get("RequestTemplate_List", null);
	}
}
