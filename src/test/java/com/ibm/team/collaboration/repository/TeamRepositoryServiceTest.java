/*
 * Tests TeamRepositoryService against the plug-in's real preference store inside the embedded host
 * started by TestHost. One test checks the bundle's symbolic name, the default value set by the
 * registered initializer, and that this default yields no repositories. The other stores a list
 * with one bad entry and captures java.util.logging records on the plug-in's logger to check that
 * the entry is skipped and logged.
 */
package com.ibm.team.collaboration.repository;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ibm.team.collaboration.internal.repository.RepositoryPreferenceConstants;
import com.ibm.team.collaboration.internal.repository.SametimeRepositoryPlugin;
import com.ibm.team.collaboration.internal.repository.TestHost;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TeamRepositoryServiceTest {
	private static final String KEY = RepositoryPreferenceConstants.PREFERENCE_REPOSITORY_CONNECTIONS;

	@BeforeAll
	static void startHost() throws Exception {
		TestHost.start();
	}

	@Test
	void bundleStartsWithAnEmptyDefaultList() {
		SametimeRepositoryPlugin plugin = SametimeRepositoryPlugin.getInstance();
		assertEquals(SametimeRepositoryPlugin.PLUGIN_ID, plugin.getBundle().getSymbolicName());
		// Set by the initializer that plugin.xml registers; null if it never ran.
		assertEquals("", DefaultScope.INSTANCE.getNode(SametimeRepositoryPlugin.PLUGIN_ID).get(KEY, null));
		// The store is shared with the other test classes in the same JVM, so it is reset here in
		// case an earlier test left a list in it.
		plugin.getPreferenceStore().setToDefault(KEY);
		assertArrayEquals(new URI[0], TeamRepositoryService.getTeamRepositories());
	}

	@Test
	void unparsableStoredEntryIsSkippedAndLogged() {
		List<LogRecord> records = new ArrayList<>();
		Logger logger = Logger.getLogger(SametimeRepositoryPlugin.PLUGIN_ID);
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// Removed in the finally block so the handler does not keep collecting records from later
		// tests.
		logger.addHandler(handler);
		try {
			IPreferenceStore store = SametimeRepositoryPlugin.getInstance().getPreferenceStore();
			// Read before the value changes, so the following read must reflect the newly stored
			// string.
			TeamRepositoryService.getTeamRepositories();
			store.setValue(KEY, "http://a.example,http://a b");
			assertArrayEquals(new URI[] { URI.create("http://a.example") }, TeamRepositoryService.getTeamRepositories());
			// Assumes the skipped entry's warning is the first record logged after the handler was
			// added.
			assertEquals(Level.WARNING, records.get(0).getLevel());
			assertInstanceOf(URISyntaxException.class, records.get(0).getThrown());
		} finally {
			logger.removeHandler(handler);
		}
	}
}
