// Stand-in: sign-in is not rebuilt here; it only holds the roles of the user signed in on this thread.
package com.calvodex.servicedesk.auth;

import java.util.Set;

public class SignIn {
	private static final ThreadLocal<Set<String>> ROLES = ThreadLocal.withInitial(Set::of);

	/** Signs a user with these roles in on the current thread; no roles signs the user out. */
	public static void signIn(String... roles) {
		ROLES.set(Set.of(roles));
	}

	/** Whether the user signed in on this thread has the role; nobody signed in has none. */
	public static boolean hasRole(String role) {
		return ROLES.get().contains(role);
	}
}
