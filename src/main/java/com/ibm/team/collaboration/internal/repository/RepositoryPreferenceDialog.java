/*
 * Prompts for one repository URI, either blank for a new entry or prefilled for editing one. Each
 * edit of the text field trims it, drops one trailing slash, stores the result in fLocation and
 * reruns validation. Validation updates the dialog status, and through updateButtonsEnableState,
 * the OK button. After the dialog closes with OK, the caller reads the result through
 * getRepositoryURI.
 */
package com.ibm.team.collaboration.internal.repository;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class RepositoryPreferenceDialog extends StatusDialog {
	/**
	 * True only when built by the one-argument constructor; configureShell uses it to choose
	 * between the add title and the edit title.
	 */
	private boolean fAddNew = false;

	private String fLocation;

	private Text fLocationField;

	/**
	 * Stays false until the user types or a non-empty URI is passed in, so a blank add dialog
	 * shows no error yet still keeps OK disabled.
	 */
	private boolean fLocationSet = false;

	public RepositoryPreferenceDialog(Shell parentShell) {
		this(parentShell, ""); //$NON-NLS-1$
		fAddNew = true;
	}

	public RepositoryPreferenceDialog(Shell parentShell, String uri) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		Assert.isNotNull(uri);
		fLocation = uri;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		if (fAddNew) {
			shell.setText(RepositoryMessages.RepositoryConnectionDialog_0);
		} else {
			shell.setText(RepositoryMessages.RepositoryConnectionDialog_17);
		}
	}

	protected Control createDialogArea(Composite parent) {
		Assert.isNotNull(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));
		Group group = new Group(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		group.setLayoutData(gridData);
		group.setText(RepositoryMessages.RepositoryConnectionDialog_2);
		GridLayout layout = createGroupLayout();
		group.setLayout(layout);
		Label label = new Label(group, SWT.NONE);
		label.setText(RepositoryMessages.RepositoryConnectionDialog_3);
		label.setLayoutData(createLabelLayoutData());
		fLocationField = new Text(group, SWT.BORDER);
		fLocationField.setLayoutData(createTextLayoutData());
		fLocationField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String url = fLocationField.getText().trim();
				if (url.endsWith("/")) {
					url = url.substring(0, url.length() - 1);
				}
				fLocation = url;
				fLocationSet = true;
				handleSettingsChanged();
			}

		});
		fLocationField.setText(fLocation);
		// Runs after setText because setText can fire the modify listener, which marks the field
		// as set; this line decides the flag from the initial value alone.
		fLocationSet = !"".equals(fLocation); //$NON-NLS-1$

		handleSettingsChanged();
		return composite;
	}

	private GridLayout createGroupLayout() {
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		return layout;
	}

	private GridData createLabelLayoutData() {
		return new GridData(SWT.FILL, SWT.CENTER, false, false);
	}

	private GridData createTextLayoutData() {
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.widthHint = convertWidthInCharsToPixels(50);
		return data;
	}

	/**
	 * Returns null when fLocation does not parse as a URI; while such an error status is shown,
	 * the OK button stays disabled.
	 */
	public URI getRepositoryURI() {
		try {
			return new URI(fLocation);
		} catch (URISyntaxException e) {
			// not a valid URI
		}
		return null;
	}

	void handleSettingsChanged() {

		try {
			if (fLocationSet) {
				new URI(fLocation);
				if ("".equals(fLocation)) { //$NON-NLS-1$
					updateStatus(new Status(IStatus.ERROR, SametimeRepositoryPlugin.PLUGIN_ID, 1, RepositoryMessages.RepositoryConnectionDialog_10, null));
				} else if (!fLocation.startsWith("http://") && !fLocation.startsWith("https://")) {
					updateStatus(new Status(IStatus.ERROR, SametimeRepositoryPlugin.PLUGIN_ID, 1, RepositoryMessages.RepositoryConnectionDialog_12, null));
				} else {
					updateStatus(Status.OK_STATUS);
				}
			}
		} catch (URISyntaxException e) {
			updateStatus(new Status(IStatus.ERROR, SametimeRepositoryPlugin.PLUGIN_ID, 1, RepositoryMessages.RepositoryConnectionDialog_9, null));
		}
	}

	/**
	 * Overrides the StatusDialog hook so that OK also needs fLocationSet, not just a non-error
	 * status. The button may not exist yet, or may already be disposed, when the status changes.
	 */
	protected void updateButtonsEnableState(IStatus status) {
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null && !okButton.isDisposed()) {
			okButton.setEnabled(fLocationSet && !status.matches(IStatus.ERROR));
		}
	}

}
