/*
 * Supplies the localized text for the repository connection dialog and the repository preference
 * page. When the class loads, the static block has NLS read the message bundle named by
 * BUNDLE_NAME and give each public static String field the value whose key matches the field's
 * name.
 */
package com.ibm.team.collaboration.internal.repository;

import org.eclipse.osgi.util.NLS;

public final class RepositoryMessages extends NLS {
	/**
	 * Looked up as a properties bundle, so its keys must match the field names below exactly.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.collaboration.internal.repository.RepositoryMessages";
	public static String RepositoryConnectionDialog_0;
	public static String RepositoryConnectionDialog_10;
	public static String RepositoryConnectionDialog_12;
	public static String RepositoryConnectionDialog_17;
	public static String RepositoryConnectionDialog_2;
	public static String RepositoryConnectionDialog_3;
	public static String RepositoryConnectionDialog_9;
	public static String RepositoryPreferencePage_0;
	public static String RepositoryPreferencePage_3;
	public static String RepositoryPreferencePage_4;
	public static String RepositoryPreferencePage_5;
	public static String RepositoryPreferencePage_6;
	public static String RepositoryPreferencePage_7;
	public static String RepositoryPreferencePage_8;

	static {
		NLS.initializeMessages(BUNDLE_NAME, RepositoryMessages.class);
	}

	private RepositoryMessages() {
		// Do not instantiate
	}
}
