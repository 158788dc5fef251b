package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

public class WOTemplateUtil {
	private static final WOTemplateUtil INSTANCE = new WOTemplateUtil();

	public static WOTemplateUtil getInstance() {
		return INSTANCE;
	}

	/** The TEMPLATEID of the WorkOrder with that id, null when there is none. */
	public Long getTemplateForWorkOrder(String workOrderId) throws Exception {
		return (Long) DBUtilities.getInstance().getResultObject("WorkOrder",
				new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), Long.valueOf(workOrderId), 0), "TEMPLATEID");
	}
}
