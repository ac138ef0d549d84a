package com.ibm.team.collaboration.internal.repository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.app.IApplication;
import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.prefs.Preferences;

/**
 * Test fixture that does the host's part: it starts an embedded Equinox with the Eclipse runtime
 * bundles and the plug-in's own bundle (target/classes), once per JVM. Every class still comes
 * from the test classpath (boot delegation), so FrameworkUtil asks this helper, listed in
 * META-INF/services, which bundle a class belongs to.
 */
public final class TestHost implements FrameworkUtilHelper {
	private static final Map<String, Bundle> BUNDLES = new LinkedHashMap<>();

	private static Framework fFramework;

	public Optional<Bundle> getBundle(Class<?> type) {
		return Optional.ofNullable(BUNDLES.get(location(type)));
	}

	private static String location(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation().toString();
	}

	public static synchronized void start() throws Exception {
		if (fFramework != null)
			return;
		Path area = Files.createTempDirectory("host");
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.bootdelegation", "*");
		config.put("osgi.parentClassloader", "fwk");
		config.put("osgi.configuration.area", area.resolve("configuration").toUri().toString());
		config.put("osgi.instance.area", area.resolve("instance").toUri().toString());
		// Declarative Services (required by core.contenttype) and the workbench bundle (required by
		// the plug-in) are not started here; the classes they give come from the classpath.
		config.put("org.osgi.framework.system.capabilities.extra",
				"osgi.extender;osgi.extender=osgi.component;version:Version=1.4,"
						+ "osgi.wiring.bundle;osgi.wiring.bundle=org.eclipse.ui;bundle-version:Version=3.207.400");
		fFramework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		fFramework.start();
		for (Class<?> type : new Class<?>[] { IProgressMonitor.class, Job.class, IExtensionRegistry.class,
				IEclipsePreferences.class, Preferences.class, IContentType.class, IApplication.class, Platform.class,
				SametimeRepositoryPlugin.class }) {
			String location = location(type);
			BUNDLES.put(location, fFramework.getBundleContext().installBundle("reference:" + location));
		}
		for (Bundle bundle : BUNDLES.values())
			bundle.start();
	}
}
