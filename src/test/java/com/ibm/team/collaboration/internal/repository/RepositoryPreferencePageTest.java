/*
 * Tests the repository preference page by opening it in a non-blocking JFace PreferenceDialog
 * seeded from the plug-in's preference store, then firing selection events on its list and buttons
 * the way a click would. Steps for an add or edit dialog are queued with asyncExec before the
 * button press that opens it, so they run on the UI thread once that dialog is showing. Any
 * failure inside those steps is parked in fFailure and rethrown by press. Each test then checks
 * the list items, which buttons are enabled, the string saved on OK and what TeamRepositoryService
 * reads back.
 */
package com.ibm.team.collaboration.internal.repository;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.team.collaboration.repository.TeamRepositoryService;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the page in a JFace preference dialog as a user does: the buttons are pressed, and each
 * add or edit dialog gets the user's steps posted before it opens.
 */
class RepositoryPreferencePageTest {
	private static final String KEY = RepositoryPreferenceConstants.PREFERENCE_REPOSITORY_CONNECTIONS;

	/**
	 * Boxed so that equals matches the Integer id that JFace dialogs keep as each button's data,
	 * which button(Control, Object) compares against.
	 */
	private static final Integer OK = Integer.valueOf(IDialogConstants.OK_ID);

	/**
	 * Static because it is set once in startHost and shared by every test; each test overwrites
	 * the stored list in open.
	 */
	private static IPreferenceStore fStore;

	private PreferenceDialog fDialog;

	private RepositoryPreferencePage fPage;

	/**
	 * Written by the queued dialog steps and rethrown by press; it starts as null in each test
	 * because JUnit Jupiter creates a new instance per test method by default.
	 */
	private RuntimeException fFailure;

	@BeforeAll
	static void startHost() throws Exception {
		TestHost.start();
		// Creates the Display on the test thread before any widget is built, so that every later
		// dialog and asyncExec runs on this thread.
		Display.getDefault();
		fStore = SametimeRepositoryPlugin.getInstance().getPreferenceStore();
	}

	@AfterEach
	void closeDialog() {
		// Null when a test never opened the page, as in everyMessageHasText.
		if (fDialog != null)
			fDialog.close();
	}

	private void open(String stored) {
		// Stored before the page is built, so the page starts from this value.
		fStore.setValue(KEY, stored);
		fPage = new RepositoryPreferencePage();
		fPage.init(null);
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("repositories", fPage)); //$NON-NLS-1$
		fDialog = new PreferenceDialog(null, manager);
		// Without this, open would run the dialog's event loop and the test would not get control
		// back until the dialog closed.
		fDialog.setBlockOnOpen(false);
		fDialog.open();
	}

	/** The first control of the type below root that matches. */
	private static <T extends Control> T find(Control root, Class<T> type, Predicate<T> match) {
		// Depth-first and pre-order, so the root is tested before its children and the first match
		// in child order wins.
		if (type.isInstance(root) && match.test(type.cast(root)))
			return type.cast(root);
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren()) {
				T found = find(child, type, match);
				if (found != null)
					return found;
			}
		return null;
	}

	private static <T extends Control> T find(Control root, Class<T> type) {
		return find(root, type, control -> true);
	}

	/** The button whose text or JFace button id is key. */
	private static Button button(Control root, Object key) {
		// A String key matches by label and an Integer key by dialog button id; for example, OK
		// finds the dialog's OK button whatever its label text is.
		return find(root, Button.class, button -> key.equals(button.getText()) || key.equals(button.getData()));
	}

	private Button button(String text) {
		return button(fPage.getControl(), text);
	}

	/** Presses an enabled button, then reports what failed in a dialog that it opened. */
	private void press(Button button) {
		assertTrue(button.isEnabled(), button.getText());
		// The listeners run synchronously; if they open a dialog, the steps queued by inDialog run
		// and close it before this call returns.
		button.notifyListeners(SWT.Selection, new Event());
		if (fFailure != null)
			throw fFailure;
	}

	private void select(int index) {
		// setSelection alone sends no Selection event, so one is fired next to let the page update
		// its buttons.
		fPage.fLocationList.setSelection(index);
		fPage.fLocationList.notifyListeners(SWT.Selection, new Event());
	}

	/** Posts the user's steps for the repository dialog that opens next; a dialog left open is cancelled. */
	private void inDialog(Consumer<Shell> steps) {
		Display display = Display.getCurrent();
		display.asyncExec(() -> {
			for (Shell shell : display.getShells())
				if (shell.getData() instanceof RepositoryPreferenceDialog)
					try {
						steps.accept(shell);
					} catch (RuntimeException | AssertionError e) {
						// Caught here so the error does not escape the UI runnable; it is wrapped
						// so that press can rethrow an AssertionError as an unchecked exception.
						fFailure = new RuntimeException(e);
					} finally {
						// Steps that pressed OK have already disposed the shell; otherwise closing
						// it here ends the dialog as a cancel.
						if (!shell.isDisposed())
							shell.close();
					}
		});
	}

	private static void type(Shell shell, String text) {
		// Relies on the URI field being the first Text control in the dialog.
		find(shell, Text.class).setText(text);
	}

	private void assertButtons(boolean edit, boolean remove, boolean up, boolean down) {
		// Add stays enabled in every state; the remaining buttons follow the argument order edit,
		// remove, up, down.
		assertTrue(button(RepositoryMessages.RepositoryPreferencePage_4).isEnabled());
		assertEquals(edit, button(RepositoryMessages.RepositoryPreferencePage_8).isEnabled());
		assertEquals(remove, button(RepositoryMessages.RepositoryPreferencePage_5).isEnabled());
		assertEquals(up, button(RepositoryMessages.RepositoryPreferencePage_6).isEnabled());
		assertEquals(down, button(RepositoryMessages.RepositoryPreferencePage_7).isEnabled());
	}

	@Test
	void pageShowsStoredListWithoutUnparsableEntries() {
		open("http://a.example,https://b.example,http://a b");
		assertArrayEquals(new String[] { "http://a.example", "https://b.example" }, fPage.fLocationList.getItems());
		assertButtons(false, false, false, false);
	}

	@Test
	void addAcceptsOnlyHttpUris() {
		open("http://a.example");
		inDialog(shell -> {
			assertEquals(RepositoryMessages.RepositoryConnectionDialog_0, shell.getText());
			Button ok = button(shell, OK);
			assertFalse(ok.isEnabled());
			type(shell, "ftp://x");
			assertEquals(RepositoryMessages.RepositoryConnectionDialog_12, find(shell, CLabel.class).getText());
			assertFalse(ok.isEnabled());
			type(shell, "http://a b");
			assertEquals(RepositoryMessages.RepositoryConnectionDialog_9, find(shell, CLabel.class).getText());
			type(shell, "");
			assertEquals(RepositoryMessages.RepositoryConnectionDialog_10, find(shell, CLabel.class).getText());
			type(shell, "https://c.example/a,b/");
			press(ok);
		});
		press(button(RepositoryMessages.RepositoryPreferencePage_4));
		assertArrayEquals(new String[] { "http://a.example", "https://c.example/a,b" }, fPage.fLocationList.getItems());
		// The new item is selected, and because it is last, Down is disabled.
		assertEquals(1, fPage.fLocationList.getSelectionIndex());
		assertButtons(true, true, true, false);
		// The comma inside the added URI must not split it when the saved list is read back.
		press(button(fDialog.getShell(), OK));
		assertEquals(2, TeamRepositoryService.getTeamRepositories().length);
	}

	@Test
	void editReplacesItemInPlaceAndCancelKeepsIt() {
		open("http://a.example,http://b.example");
		select(0);
		inDialog(shell -> {
			assertEquals(RepositoryMessages.RepositoryConnectionDialog_17, shell.getText());
			assertEquals("http://a.example", find(shell, Text.class).getText());
			type(shell, "http://e.example");
			press(button(shell, OK));
		});
		press(button(RepositoryMessages.RepositoryPreferencePage_8));
		inDialog(shell -> type(shell, "https://x.example"));
		press(button(RepositoryMessages.RepositoryPreferencePage_8));
		assertArrayEquals(new String[] { "http://e.example", "http://b.example" }, fPage.fLocationList.getItems());
	}

	@Test
	void removeUpAndDownChangeTheOrderThatOkSaves() {
		open("http://a.example,http://b.example,http://c.example");
		// Reading once before the changes makes the final assertion show that the service picks up
		// the list saved by OK, not just its first read.
		TeamRepositoryService.getTeamRepositories();
		select(0);
		assertButtons(true, true, false, true);
		// Trace: from a,b,c with index 0 selected, Down gives b,a,c, then b,c,a with a last; Up
		// gives b,a,c; Remove deletes a, leaving b,c.
		press(button(RepositoryMessages.RepositoryPreferencePage_7));
		press(button(RepositoryMessages.RepositoryPreferencePage_7));
		assertButtons(true, true, true, false);
		press(button(RepositoryMessages.RepositoryPreferencePage_6));
		press(button(RepositoryMessages.RepositoryPreferencePage_5));
		assertArrayEquals(new String[] { "http://b.example", "http://c.example" }, fPage.fLocationList.getItems());
		press(button(fDialog.getShell(), OK));
		assertEquals("http://b.example,http://c.example", fStore.getString(KEY));
		assertArrayEquals(new URI[] { URI.create("http://b.example"), URI.create("http://c.example") },
				TeamRepositoryService.getTeamRepositories());
	}

	@Test
	void okWithEmptiedListStoresEmptyString() {
		open("http://a.example");
		assertEquals(1, TeamRepositoryService.getTeamRepositories().length);
		select(0);
		press(button(RepositoryMessages.RepositoryPreferencePage_5));
		press(button(fDialog.getShell(), OK));
		// Removing the only entry and pressing OK saves an empty string, which reads back as zero
		// repositories.
		assertEquals("", fStore.getString(KEY));
		assertEquals(0, TeamRepositoryService.getTeamRepositories().length);
	}

	@Test
	void everyMessageHasText() throws Exception {
		// Eclipse NLS fills a field that has no key in the properties file with text beginning
		// "NLS missing message", so both checks are needed.
		for (Field field : RepositoryMessages.class.getFields()) {
			String text = (String) field.get(null);
			assertNotNull(text, field.getName());
			assertFalse(text.startsWith("NLS missing message"), field.getName());
		}
	}
}
