/*
 * Acts as the bundle's activator: the constructor publishes the single instance through
 * getInstance, and stop clears it. Images are cached in a lazily created static ImageRegistry
 * keyed by bundle-relative path, which stop disposes. The log methods wrap messages or exceptions
 * in an IStatus and send them to a java.util.logging Logger named by PLUGIN_ID.
 */
package com.ibm.team.collaboration.internal.repository;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public final class SametimeRepositoryPlugin extends AbstractUIPlugin {
	private static SametimeRepositoryPlugin fgPlugin;

	private static ImageRegistry fgRegistry;

	public final static String PLUGIN_ID = "com.ibm.team.collaboration.repository"; //$NON-NLS-1$

	public static Image getImage(String path) {
		if (fgRegistry == null) {
			fgRegistry = new ImageRegistry();
		}
		// On a miss the descriptor is registered and the registry builds the Image on the next
		// get. The registry keeps ownership, so callers must not dispose the image.
		Image image = fgRegistry.get(path);
		if (image == null) {
			ImageDescriptor d = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
			fgRegistry.put(path, d);
			image = fgRegistry.get(path);
		}
		return image;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		if (fgRegistry == null) {
			fgRegistry = new ImageRegistry();
		}
		ImageDescriptor descriptor = fgRegistry.getDescriptor(path);
		if (descriptor == null) {
			descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
			fgRegistry.put(path, descriptor);
		}
		return descriptor;
	}

	public static SametimeRepositoryPlugin getInstance() {
		return fgPlugin;
	}

	public SametimeRepositoryPlugin() {
		super();
		fgPlugin = this;
	}

	public void log(IStatus status) {
		Throwable throwable = status.getException();
		Logger logger = Logger.getLogger(PLUGIN_ID);
		// Every status is logged at WARNING whatever its severity, including the ERROR statuses
		// built by the two overloads below.
		logger.log(Level.WARNING, status.getMessage(), throwable);
	}

	public void log(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, 10001, message, null));
	}

	public void log(Throwable exception) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Internal Error", exception)); //$NON-NLS-1$
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		if (fgRegistry != null) {
			fgRegistry.dispose();
			// Set to null so that a getImage call after a restart creates a fresh registry.
			fgRegistry = null;
		}
		fgPlugin = null;
	}
}
