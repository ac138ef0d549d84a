/*
 * Registers an empty string as the default for the repository list preference. With nothing saved,
 * the preference page's init then finds "" and loads no URIs.
 */
package com.ibm.team.collaboration.internal.repository;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public final class RepositoryPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		SametimeRepositoryPlugin plugin = SametimeRepositoryPlugin.getInstance();
		IPreferenceStore store = plugin.getPreferenceStore();
		store.setDefault(RepositoryPreferenceConstants.PREFERENCE_REPOSITORY_CONNECTIONS, ""); //$NON-NLS-1$
	}

}
