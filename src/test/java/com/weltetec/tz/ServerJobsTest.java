/*
 * Tests the jobs that depend on the game server: the ad and update choices in share_urls.php, the
 * signature check on a downloaded update, the player name kept in name.txt and on the server, and
 * the ranking list. Each test first writes or seeds what the server should hold, then launches
 * TuZi and drives its dialogs by clicking their buttons. After each step it calls settle, so the
 * app's worker threads and the UI work they post have finished before anything is asserted. Other
 * players are seeded through get, the same requests another phone would make.
 */
package com.weltetec.tz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pubukeji.diandeows.adviews.DiandeBanner;
import com.qq.e.ads.AdView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerJobsTest extends AppTest {

	@Test
	public void gdtConfigAddsItsBannerAndAppWallAndANewerVersionAsksToUpdate() throws Exception {
		// With update 1, config version 2 is expected to bring up the update dialog; the next
		// test's version 1 does not.
		config("gdt", 1, 2);
		launch();
		// The banner holder is a RelativeLayout whose first child is the ad network's own view,
		// here the GDT AdView.
		assertTrue(((RelativeLayout) SysApiManager.mBannerView).getChildAt(0) instanceof AdView);
		assertNotNull(SysApiManager.mAppWall);
		assertEquals("http://game-server.example/qq", SysApiManager.mQQUrl);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void config360AddsTheDiandeBannerAndAnOlderVersionDoesNotAskToUpdate() throws Exception {
		config("360", 1, 1);
		launch();
		assertTrue(((RelativeLayout) SysApiManager.mBannerView).getChildAt(0) instanceof DiandeBanner);
		// Shown only after settle, because the Diande banner reports onFailed later, from a task
		// posted to the UI thread; the app is expected to toast that message.
		assertEquals("no ad network", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Downloads an update signed "0102" with this app installed under the given signature. */
	private File update(String installedSignature) throws Exception {
		// Update 1 with version 2 makes the update dialog show at launch, and tz.apk is what the
		// server hands out as the download.
		config("none", 1, 2);
		serve("tz.apk", "apk bytes");
		launch();
		File apk = new File(Environment.getExternalStorageDirectory(), "tz.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.weltetec.tz";
		archive.signatures = new Signature[] {new Signature("0102")};
		// The package manager is given signature 0102 for the archive at the download path and
		// installedSignature for the installed package, so the app's comparison sees exactly these
		// two values.
		shadowOf(tuzi.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		shadowOf(tuzi.getPackageManager()).getInternalMutablePackageInfo("com.weltetec.tz").signatures =
				new Signature[] {new Signature(installedSignature)};
		// Pressing the positive button is expected to start the download; settle waits for that
		// thread and for the install or the toast that follows it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		return apk;
	}

	@Test
	public void updateInstallsADownloadSignedLikeThisApp() throws Exception {
		// Equal signatures: the served bytes land in tz.apk on external storage, and an
		// ACTION_VIEW intent with the APK MIME type is started for that file.
		File apk = update("0102");
		assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		Intent install = shadowOf(tuzi).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateDeletesADownloadSignedOtherwise() throws Exception {
		// Different signatures: the downloaded file is removed, a toast is shown and no install
		// activity is started.
		File apk = update("0203");
		assertFalse(apk.exists());
		assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tuzi).getNextStartedActivity());
	}

	/**
	 * Expects the latest alert to be the name dialog, types the name into it and confirms, then
	 * settles so that saving and sending the name can finish.
	 */
	private void typeName(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("输入名字", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static String nameFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "name.txt");
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void changeNameKeepsTenCharactersInNameFileAndOnServer() throws Exception {
		launch();
		// The argument to changeName is not what gets stored; the text typed into the dialog it
		// opens is.
		SysApiManager.changeName("ignored");
		settle();
		// Twelve characters are typed and only the first ten are kept, in the field, in name.txt,
		// in the toast and in the server's record.
		typeName("兔子兔子兔子兔子兔子兔子");
		assertEquals("兔子兔子兔子兔子兔子", SysApiManager.mName);
		assertEquals("兔子兔子兔子兔子兔子", nameFile());
		assertEquals("兔子兔子兔子兔子兔子", ShadowToast.getTextOfLatestToast());
		// The score reads 0 because this device has never posted to down_paihang.php.
		assertEquals("{\"name\":\"兔子兔子兔子兔子兔子\",\"score\":0}", get("get_name.php?set=false&id=" + ID));
	}

	@Test
	public void anEmptyNameBecomesLittleRabbitWithDigits() throws Exception {
		launch();
		SysApiManager.inputName();
		typeName("");
		// An empty name is replaced by a fixed prefix followed by one to four digits, so the test
		// matches a pattern instead of one exact name.
		assertTrue(SysApiManager.mName, SysApiManager.mName.matches("小兔子\\d{1,4}"));
		assertEquals(SysApiManager.mName, nameFile());
	}

	@Test
	public void readNameTakesTheServersName() throws Exception {
		get("get_name.php?set=true&name=%E5%A4%A7%E5%85%94&id=" + ID);
		// The name set on the server before launch takes the place of any local name and is
		// written to name.txt.
		launch();
		assertEquals("大兔", SysApiManager.mName);
		assertEquals("大兔", nameFile());
	}

	@Test
	public void readNameSendsTheLocalNameWhenTheServerHasNone() throws Exception {
		// name.txt already holds a name while the server has none for this id, so launch is
		// expected to send the local name up to the server.
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "name.txt").toPath(),
				"小白".getBytes(StandardCharsets.UTF_8));
		launch();
		assertEquals("小白", SysApiManager.mName);
		assertEquals("{\"name\":\"小白\",\"score\":0}", get("get_name.php?set=false&id=" + ID));
	}

	@Test
	public void requestPaiHangAsksANameFirstAndListsTheRankingWithTheCallerInGreen() throws Exception {
		get("get_name.php?set=true&name=top&id=other-1");
		get("down_paihang.php?score=90&id=other-1");
		get("get_name.php?set=true&name=low&id=other-2");
		get("down_paihang.php?score=10&id=other-2");
		// The seeded players have scores 90 and 10, so a score of 50 sits between them and ranks
		// second.
		launch();
		// With no name set yet, the name dialog is expected to come first, and the ranking reply
		// is expected to set mNumber to 2.
		SysApiManager.requestPaiHang(50);
		settle();
		assertEquals("输入名字", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(2, SysApiManager.mNumber);
		LinearLayout rows = SysApiManager.mPaiHangWindow.getListView();
		// One row per player in score order: top at 90 in white, this device at 50 in green, and
		// low at 10 in white.
		assertEquals(3, rows.getChildCount());
		TextView top = (TextView) rows.getChildAt(0);
		TextView mine = (TextView) rows.getChildAt(1);
		// The pattern allows one or more spaces between the score and the name label.
		assertTrue(top.getText().toString(), top.getText().toString().matches("第1名：  90 +名字:top"));
		assertTrue(mine.getText().toString().startsWith("第2名：  50"));
		assertEquals(Color.WHITE, top.getCurrentTextColor());
		assertEquals(Color.GREEN, mine.getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) rows.getChildAt(2)).getCurrentTextColor());
		SysApiManager.showPaiHang();
		settle();
		assertTrue(SysApiManager.mPaiHangWindow.isShowing());
	}
}
