package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.calvodex.servicedesk.auth.SignIn;

public class ServiceDeskUtil {
	private static final ServiceDeskUtil INSTANCE = new ServiceDeskUtil();

	public static ServiceDeskUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * A new instance of the class that UtilClass registers under name, null when none is
	 * registered. The only caller passes null as the second argument, which is not used.
	 */
	public static Object getUtilClassInstance(String name, Object unused) throws Exception {
		String className = (String) DBUtilities.getInstance().getResultObject("UtilClass",
				new Criteria(Column.getColumn("UtilClass", "NAME"), name, 0), "CLASSNAME");
		return className == null ? null : Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/** Whether the signed-in user has the role. */
	public boolean isUserContainsRole(String role) {
		return SignIn.hasRole(role);
	}
}
