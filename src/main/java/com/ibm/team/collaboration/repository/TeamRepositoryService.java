/*
 * Lazily builds and caches the list of repository URIs held in one comma-separated plugin
 * preference, and re-reads it whenever any property in that preference store changes. The first
 * call to getTeamRepositories registers the listener and parses the value, and later calls return
 * the cached array. Entries that are not valid URIs are logged and skipped.
 */
package com.ibm.team.collaboration.repository;

import com.ibm.team.collaboration.internal.repository.RepositoryPreferenceConstants;
import com.ibm.team.collaboration.internal.repository.SametimeRepositoryPlugin;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public final class TeamRepositoryService {
	/**
	 * Null until first requested, then replaced whole by each parse.
	 */
	private static volatile URI[] fRepositories;

	public static synchronized URI[] getTeamRepositories() {
		if(fRepositories == null)
			initializeService();
		return fRepositories;
	}

	private static void initializeService() {
		IPreferenceStore prefStore = SametimeRepositoryPlugin.getInstance().getPreferenceStore();
		prefStore.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				readConnectionInfo();
			}
		});
		readConnectionInfo();
	}

	static void readConnectionInfo() {
		IPreferenceStore prefStore = SametimeRepositoryPlugin.getInstance().getPreferenceStore();
		String connInfo = prefStore.getString(RepositoryPreferenceConstants.PREFERENCE_REPOSITORY_CONNECTIONS);
		// Without this check, split would yield one empty string, which parses as an empty URI.
		if(connInfo.equals("")) { //$NON-NLS-1$
			fRepositories = new URI[0];
			return;
		}
		String[] cis = connInfo.split(","); //$NON-NLS-1$
		List<URI> uris = new ArrayList<URI>();
		for(int i=0; i<cis.length; i++) {
			try {
				uris.add(new URI(cis[i]));
			} catch(URISyntaxException ex) {
				SametimeRepositoryPlugin.getInstance().log(ex);
			}
		}
		fRepositories = uris.toArray(new URI[uris.size()]);		
	}

	private TeamRepositoryService() {
	}

}
