/*
 * Checks the version check that runs when the main screen opens, with the stub server's app record
 * deciding whether a newer version is offered. Robolectric does not run started services by
 * itself, so runStartedService takes the service intent the launch queued and creates and starts
 * ProgressService by hand. versionDialog waits for a DialogCheckBox, and cached names package
 * files in the app's cache folder. A downloaded package whose signature differs from the app's is
 * deleted and never installed, and the dialog's check box can turn the check off for later starts.
 */
package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.baseprojct.util.UtilFile;
import com.selleno.outplay.service.ProgressService;
import com.selleno.outplay.widget.DialogCheckBox;

/** The update check when the main screen opens (job A31). */
public class StartUpdateTest extends AppTestCase {

	@Before
	public void freshProcess() throws Exception {
		// Reuses StartTest's reset of the static screen list, so each launch starts as in a new
		// process.
		new StartTest().freshProcess();
	}

	/** Starts ProgressService as the system does for the start the main screen asked for. */
	static void runStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ProgressService.class.getName(), intent.getComponent().getClassName());
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		Robolectric.buildService(ProgressService.class, intent).create().startCommand(0, 1);
	}

	static Dialog versionDialog() {
		// Waits until the latest dialog is a DialogCheckBox, then requires it to be showing.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogCheckBox);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static File cached(String suffix) {
		// No separator is added between CACH_BASE_PATH and the name; the "down" suffix and the
		// empty one give the two package files the tests check.
		return new File(String.format("%soutPlay[2]%s.apk", UtilFile.CACH_BASE_PATH, suffix));
	}

	/** A newer version: the dialog, then the download, whose signature is not the app's: removed, no install. */
	@Test
	public void newerVersionIsOfferedDownloadedAndRefusedForItsSignature() {
		MainActivity main = StartTest.launch().get();
		runStartedService();
		Dialog dialog = versionDialog();
		assertEquals("检测到更新版本", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// The dialog hint shows the describe text of the stub server's newest version.
		assertEquals(server.app.newest.describe, ((TextView) dialog.findViewById(R.id.dialog_hint)).getText().toString());

		dialog.findViewById(R.id.dialog_btn_sure).performClick();
		assertFalse(dialog.isShowing());
		// Confirming leads to exactly one download from the stub server.
		waitFor("the package download", () -> server.app.downloads == 1);
		waitFor("the refused package removed", () -> !cached("down").exists());
		settle(300);
		assertFalse(cached("").exists());
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the refused package, no notification with id 1001 remains and no install screen is
		// started.
		assertNull(shadowOf(manager).getNotification(1001));
		assertNull("no install offered", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Confirming leaves version_auto_check at its default of true.
		assertTrue(Common.getShare(main).getBoolean("version_auto_check", true));
	}

	/** A package kept from before is checked again: with another signature it is removed and fetched anew. */
	@Test
	public void cachedPackageIsCheckedAgain() throws Exception {
		StartTest.launch();
		runStartedService();
		// A file not signed as the app is put at the finished-package path before confirming, so
		// the check must reject it and download anew.
		UtilFile.saveFile("not the app".getBytes(), cached("").getPath());
		versionDialog().findViewById(R.id.dialog_btn_sure).performClick();
		waitFor("the package download", () -> server.app.downloads == 1);
		waitFor("the refused package removed", () -> !cached("down").exists());
		settle(300);
		assertFalse(cached("").exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** No dialog for the installed version; "do not ask again" stops the check at the next start. */
	@Test
	public void sameVersionIsNotOfferedAndTheCheckCanBeTurnedOff() {
		// With newest version 1 no dialog appears within a second; with 2 below, the dialog shows.
		server.app.newest.version = 1;
		StartTest.launch();
		runStartedService();
		settle(1000);
		assertNull(ShadowDialog.getLatestDialog());

		server.app.newest.version = 2;
		MainActivity main = StartTest.launch().get();
		runStartedService();
		Dialog dialog = versionDialog();
		((CheckBox) dialog.findViewById(R.id.dialog_ckb_hint)).setChecked(true);
		dialog.findViewById(R.id.dialog_btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(Common.getShare(main).getBoolean("version_auto_check", true));
		assertEquals(0, server.app.downloads);

		// With the check turned off, the next launch queues no service start at all.
		main.finish();
		StartTest.launch();
		assertNull("no check", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
