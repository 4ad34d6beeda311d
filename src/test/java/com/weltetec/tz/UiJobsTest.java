/*
 * Drives the UI jobs SysApiManager offers and checks what a user would see: the QZone and WeChat
 * share popups, the ranking window's share and chat buttons, closing popups by cancel or by
 * touching outside them, banner visibility, and the loading, waiting, tip and exit dialogs. A
 * popup is fetched as the application's latest PopupWindow, and each button press is a
 * performClick followed by settle, so work posted back to the UI thread has run before the next
 * check. The WeChat and QQ stubs record what they are handed, so the tests read back exactly what
 * would have been sent.
 */
package com.weltetec.tz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class UiJobsTest extends AppTest {

	/**
	 * Gives the PopupWindow shown most recently, so it must be read right after the call that
	 * opens the popup under test.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void click(PopupWindow window, int id) {
		window.getContentView().findViewById(id).performClick();
		settle();
	}

	/**
	 * Gives the last request handed to the WeChat handle; with nothing sent, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	private static SendMessageToWX.Req lastWxReq() {
		List<SendMessageToWX.Req> sent = WXAPIFactory.last.sent;
		return sent.get(sent.size() - 1);
	}

	@Test
	public void shareRankingWritesTheCaptureAndSharesToQZoneOrTimeline() throws Exception {
		config("none", 0, 1);
		launch();
		// Setting the rank directly puts 3 into the share message without a server round trip.
		SysApiManager.mNumber = 3;
		SysApiManager.showPaiHang();
		settle();
		click(SysApiManager.mPaiHangWindow, R.id.share);
		// Pressing share is expected to capture the ranking into share.jpg on external storage
		// before the share popup opens.
		File shot = new File(Environment.getExternalStorageDirectory(), "share.jpg");
		assertTrue(shot.length() > 0);
		PopupWindow share = popup();
		assertTrue(share.isShowing());
		TextView message = (TextView) share.getContentView().findViewById(R.id.message);
		assertEquals("我是全世界第3名，你能打败我吗？", message.getText().toString());

		// From the ranking, wx_to_friend goes to QZone through the QQ stub, which stores the
		// Bundle and reports complete at once, so the app's completion toast follows.
		click(share, R.id.wx_to_friend);
		assertFalse(share.isShowing());
		assertEquals("炫耀下", SysApiManager.mTencent.lastShare.getString("title"));
		assertEquals("http://game-server.example/qq", SysApiManager.mTencent.lastShare.getString("targetUrl"));
		assertEquals(shot.getPath(), SysApiManager.mTencent.lastShare.getStringArrayList("imageUrl").get(0));
		assertEquals("成功分享到QQ空间", ShadowToast.getTextOfLatestToast());

		// Share is pressed again because the previous choice closed the popup; wx_to_friends then
		// sends a webpage message with the wx url and a non-empty thumbnail to the WeChat
		// timeline.
		click(SysApiManager.mPaiHangWindow, R.id.share);
		click(popup(), R.id.wx_to_friends);
		SendMessageToWX.Req req = lastWxReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://game-server.example/wx", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("我是全世界第3名，你能打败我吗？", req.message.title);
		assertEquals("我是全世界第3名，你能打败我吗？", req.message.description);
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void aMissingImageIsToldAndNotSent() throws Exception {
		launch();
		// For a path with no file behind it, choosing a target is expected to toast the failure
		// and hand WeChat nothing.
		SysApiManager.sendWxReqImage("/no/such.jpg", "desc");
		settle();
		click(popup(), R.id.wx_to_friends);
		assertEquals("分享微信失败:no image file", ShadowToast.getTextOfLatestToast());
		assertTrue(WXAPIFactory.last.sent.isEmpty());
	}

	@Test
	public void shareTextGoesToAChatOrTheTimeline() throws Exception {
		launch();
		// For text shares, wx_to_friend sends to a chat (WXSceneSession) and wx_to_friends sends
		// to the timeline.
		SysApiManager.sendWxReqMsg("text", "desc");
		settle();
		TextView message = (TextView) popup().getContentView().findViewById(R.id.message);
		assertEquals("desc", message.getText().toString());
		click(popup(), R.id.wx_to_friend);
		SendMessageToWX.Req req = lastWxReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("text", ((WXTextObject) req.message.mediaObject).text);
		assertEquals("desc", req.message.description);

		SysApiManager.sendWxReqMsg("text", "desc");
		settle();
		click(popup(), R.id.wx_to_friends);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWxReq().scene);
	}

	/**
	 * Sends a single ACTION_UP at (x, y) in the view's own coordinates; the popups are expected to
	 * react to this event alone, with no ACTION_DOWN first.
	 */
	private static void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	@Test
	public void popupsCloseOnCancelAndOnTouchesOutsideTheirContent() throws Exception {
		launch();
		SysApiManager.sendWxReqMsg("text", "desc");
		settle();
		PopupWindow share = popup();
		View friend = share.getContentView().findViewById(R.id.wx_to_friend);
		click(share, R.id.wx_cancel);
		assertFalse(share.isShowing());
		// After cancel, the friend button no longer has a click listener.
		assertFalse(friend.hasOnClickListeners());

		SysApiManager.sendWxReqMsg("text", "desc");
		settle();
		// share is reused here because the second call is expected to show the same PopupWindow
		// again.
		View top = share.getContentView().findViewById(R.id.pop_layout);
		// One pixel below the top of pop_layout is inside the content and keeps the popup open;
		// one pixel above it is outside and closes it.
		touch(share.getContentView(), 1, top.getTop() + 1);
		assertTrue(share.isShowing());
		touch(share.getContentView(), 1, top.getTop() - 1);
		assertFalse(share.isShowing());

		SysApiManager.showPaiHang();
		settle();
		View scroll = SysApiManager.mPaiHangWindow.getContentView().findViewById(R.id.paihang_scroll);
		View list = SysApiManager.mPaiHangWindow.getListView();
		// In the ranking window the edge is the list's bottom: a touch exactly at getBottom keeps
		// the window open, and one pixel lower closes it.
		touch(scroll, list.getRight() - 1, list.getBottom());
		assertTrue(SysApiManager.mPaiHangWindow.isShowing());
		touch(scroll, list.getRight() - 1, list.getBottom() + 1);
		assertFalse(SysApiManager.mPaiHangWindow.isShowing());
	}

	@Test
	public void chatOpensTheGamePageInWebBrowser() throws Exception {
		config("none", 0, 1);
		launch();
		SysApiManager.showPaiHang();
		settle();
		// Chat is expected to start WebBrowser; the activity is then built from that same intent
		// to check which url it loaded.
		click(SysApiManager.mPaiHangWindow, R.id.chat);
		Intent intent = shadowOf(tuzi).getNextStartedActivity();
		assertEquals(WebBrowser.class.getName(), intent.getComponent().getClassName());
		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
		// WebBrowser sets the WebView itself as its content, so the WebView is the first child of
		// android.R.id.content.
		WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://game-server.example/wx", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void showBannerHidesAndShowsTheBanner() throws Exception {
		config("gdt", 0, 1);
		launch();
		// The gdt config makes sure a banner exists; showBanner(false) sets it to GONE and
		// showBanner(true) sets it back to VISIBLE.
		SysApiManager.showBanner(false);
		settle();
		assertEquals(View.GONE, SysApiManager.mBannerView.getVisibility());
		SysApiManager.showBanner(true);
		settle();
		assertEquals(View.VISIBLE, SysApiManager.mBannerView.getVisibility());
	}

	@Test
	public void loadingWaitingTipsAndExitDialogs() throws Exception {
		launch();
		SysApiManager.startLoading("loading", "title");
		settle();
		// In startLoading the first argument is the message and the second is the title.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("title", shadowOf(loading).getTitle().toString());
		assertEquals("loading", shadowOf(loading).getMessage().toString());
		SysApiManager.finishLoading();
		settle();
		assertFalse(loading.isShowing());

		SysApiManager.startWaiting();
		settle();
		Dialog waiting = ShadowDialog.getLatestDialog();
		// The waiting dialog is a CustomProgressDialog, so the user cannot cancel it.
		assertTrue(waiting instanceof CustomProgressDialog && waiting.isShowing());
		SysApiManager.finishWaiting();
		settle();
		assertFalse(waiting.isShowing());

		SysApiManager.showTips("tip");
		settle();
		assertEquals("tip", ShadowToast.getTextOfLatestToast());

		SysApiManager.showExitDialog();
		settle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏", shadowOf(exit).getMessage().toString());
		// The negative button leaves the activity running; the positive one finishes it and kills
		// the process, and Robolectric records the kill instead of performing it.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(tuzi.isFinishing());
		SysApiManager.showExitDialog();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(tuzi.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
