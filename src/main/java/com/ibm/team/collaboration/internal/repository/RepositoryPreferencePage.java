/*
 * Lets the user keep an ordered list of repository URIs in the plugin's preference store. init
 * loads the comma-separated preference into fRepositoryURIs, and createContents then copies it
 * into the SWT list. From then on each button changes both lists at the same index, opening
 * RepositoryPreferenceDialog to add or edit entries, and calls handleSettingsChanged to refresh
 * which buttons are enabled. performOk writes the list back in the same comma-separated form.
 */
package com.ibm.team.collaboration.internal.repository;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public final class RepositoryPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Parallel to the items of fLocationList: index i in each describes the same entry, so every
	 * add, set, remove and swap below changes both lists.
	 */
	final java.util.List<URI> fRepositoryURIs = new ArrayList<URI>();

	List fLocationList;

	private Button fAddButton;

	private Button fRemoveButton;

	private Button fEditButton;

	private Button fUpButton;

	private Button fDownButton;

	public RepositoryPreferencePage() {
		super();
		// Uses the plugin's store so that init and performOk read and write the same key the
		// initializer gives a default.
		setPreferenceStore(SametimeRepositoryPlugin.getInstance().getPreferenceStore());
		setDescription(RepositoryMessages.RepositoryPreferencePage_0);
	}

	private GridData createButtonGridData() {
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		return gd;
	}

	protected Control createContents(Composite parent) {
		Assert.isNotNull(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		composite.setLayout(layout);
		Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setText(RepositoryMessages.RepositoryPreferencePage_3);
		group.setLayout(new GridLayout(2, false));

		fLocationList = new List(group, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		fLocationList.setLayoutData(gridData);
		fLocationList.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				handleSettingsChanged();
			}
		});

		// populate the location list
		for (Iterator<URI> iter = fRepositoryURIs.iterator(); iter.hasNext();) {
			// fRepositoryURIs must already hold the entries loaded by init, because the list
			// widget is filled only here.
			fLocationList.add(iter.next().toString());
		}

		// layout is the same GridLayout instance set on the outer composite, so zeroing its
		// margins here for the button bar also applies to that composite.
		layout.marginWidth = layout.marginHeight = 0;
		Composite buttonBar = new Composite(group, SWT.NONE);
		GridData gd = createButtonGridData();
		buttonBar.setLayoutData(gd);
		buttonBar.setLayout(layout);

		fAddButton = new Button(buttonBar, SWT.PUSH);
		fAddButton.setText(RepositoryMessages.RepositoryPreferencePage_4);
		fAddButton.setLayoutData(createButtonGridData());
		fAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				RepositoryPreferenceDialog dialog = new RepositoryPreferenceDialog(getShell());
				if (dialog.open() != Window.OK) {
					return;
				}
				URI uri = dialog.getRepositoryURI();

				fRepositoryURIs.add(uri);
				fLocationList.add(uri.toString());

				// select the newly added item and update state
				fLocationList.setSelection(fLocationList.getItemCount() - 1);
				handleSettingsChanged();

			}
		});

		fEditButton = new Button(buttonBar, SWT.PUSH);
		fEditButton.setText(RepositoryMessages.RepositoryPreferencePage_8);
		fEditButton.setLayoutData(createButtonGridData());
		fEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The selection index doubles as the index into fRepositoryURIs; -1 means nothing
				// is selected.
				int selectionIndex = fLocationList.getSelectionIndex();
				if (selectionIndex == -1) {
					return;
				}

				URI uri = fRepositoryURIs.get(selectionIndex);
				RepositoryPreferenceDialog dialog = new RepositoryPreferenceDialog(getShell(), uri.toString());
				if (dialog.open() != Window.OK) {
					return;
				}

				uri = dialog.getRepositoryURI();

				fRepositoryURIs.set(selectionIndex, uri);
				fLocationList.setItem(selectionIndex, uri.toString());

				handleSettingsChanged();
			}
		});

		fRemoveButton = new Button(buttonBar, SWT.PUSH);
		fRemoveButton.setText(RepositoryMessages.RepositoryPreferencePage_5);
		fRemoveButton.setLayoutData(createButtonGridData());
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int selectionIndex = fLocationList.getSelectionIndex();
				if (selectionIndex == -1) {
					return;
				}

				// Both lists drop the same index so they stay aligned.
				fRepositoryURIs.remove(selectionIndex);
				fLocationList.remove(selectionIndex);
				handleSettingsChanged();
			}
		});

		// An invisible separator that only adds vertical space between the edit buttons and the
		// move buttons.
		Label spacer = new Label(buttonBar, SWT.SEPARATOR | SWT.HORIZONTAL);
		spacer.setFont(parent.getFont());
		spacer.setVisible(false);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.verticalIndent = 4;
		spacer.setLayoutData(gd);

		fUpButton = new Button(buttonBar, SWT.PUSH);
		fUpButton.setText(RepositoryMessages.RepositoryPreferencePage_6);
		fUpButton.setLayoutData(createButtonGridData());
		fUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int selectionIndex = fLocationList.getSelectionIndex();
				// Returns when there is no selection (-1) or the first row is selected (0).
				// Otherwise, with index 2 for example, entries 2 and 1 swap in both lists and the
				// selection moves to 1.
				if (selectionIndex <= 0) {
					return;
				}

				URI uri = fRepositoryURIs.get(selectionIndex);
				fRepositoryURIs.set(selectionIndex, fRepositoryURIs.get(selectionIndex - 1));
				fRepositoryURIs.set(selectionIndex - 1, uri);

				String selected = fLocationList.getItem(selectionIndex);
				fLocationList.setItem(selectionIndex, fLocationList.getItem(selectionIndex - 1));
				fLocationList.setItem(selectionIndex - 1, selected);
				fLocationList.setSelection(selectionIndex - 1);
				handleSettingsChanged();
			}
		});

		fDownButton = new Button(buttonBar, SWT.PUSH);
		fDownButton.setText(RepositoryMessages.RepositoryPreferencePage_7);
		fDownButton.setLayoutData(createButtonGridData());
		fDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int selectionIndex = fLocationList.getSelectionIndex();
				// Returns when there is no selection or the last row is selected; with 3 items,
				// index 2 cannot move down.
				if (selectionIndex == -1 || selectionIndex >= fLocationList.getItemCount() - 1) {
					return;
				}

				URI uri = fRepositoryURIs.get(selectionIndex);
				fRepositoryURIs.set(selectionIndex, fRepositoryURIs.get(selectionIndex + 1));
				fRepositoryURIs.set(selectionIndex + 1, uri);

				String selected = fLocationList.getItem(selectionIndex);
				fLocationList.setItem(selectionIndex, fLocationList.getItem(selectionIndex + 1));
				fLocationList.setItem(selectionIndex + 1, selected);
				fLocationList.setSelection(selectionIndex + 1);
				handleSettingsChanged();
			}
		});

		handleSettingsChanged();
		return composite;
	}

	/**
	 * Edit and Remove need any selection. Up needs a row after the first, and Down needs a row
	 * before the last. With 3 items and row 2 selected, Up is enabled and Down is disabled.
	 */
	void handleSettingsChanged() {
		if (fLocationList.getSelectionIndex() == -1) {
			fEditButton.setEnabled(false);
			fRemoveButton.setEnabled(false);
			fUpButton.setEnabled(false);
			fDownButton.setEnabled(false);
		} else {
			fEditButton.setEnabled(true);
			fRemoveButton.setEnabled(true);
			fUpButton.setEnabled(fLocationList.getSelectionIndex() > 0);
			fDownButton.setEnabled(fLocationList.getSelectionIndex() < fLocationList.getItemCount() - 1);
		}
	}

	public void init(IWorkbench workbench) {
		String urlStrings = getPreferenceStore().getString(RepositoryPreferenceConstants.PREFERENCE_REPOSITORY_CONNECTIONS);
		if (urlStrings.equals(""))
			return;
		String[] urls = urlStrings.split(",");
		for (int i = 0; i < urls.length; i++) {
			try {
				fRepositoryURIs.add(new URI(urls[i]));
			} catch (URISyntaxException e) {
				// invalid URI, discard
			}
		}
	}

	/**
	 * Joins the URIs with commas in list order, the format init splits. A comma inside a URI is
	 * written as %2C, so the split keeps it whole. An empty list stores "", the same as the
	 * default.
	 */
	public boolean performOk() {
		StringBuffer buffer = new StringBuffer();
		boolean first = true;
		for (Iterator<URI> iterator = fRepositoryURIs.iterator(); iterator.hasNext();) {
			URI uri = iterator.next();
			if (!first)
				buffer.append(',');
			else
				first = false;
			buffer.append(uri.toString().replace(",", "%2C")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		getPreferenceStore().setValue(RepositoryPreferenceConstants.PREFERENCE_REPOSITORY_CONNECTIONS, buffer.toString());
		// The inherited performOk returns true, which lets the preference dialog close.
		return super.performOk();
	}

}
