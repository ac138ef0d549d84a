/*
 * Holds the preference key whose value is the comma-joined list of repository URIs.
 */
package com.ibm.team.collaboration.internal.repository;

public final class RepositoryPreferenceConstants {
	public static final String PREFERENCE_REPOSITORY_CONNECTIONS = "com.ibm.team.collaboration.repository.teamRepositories"; //$NON-NLS-1$

	private RepositoryPreferenceConstants() {
		// Do not instantiate
	}
}
