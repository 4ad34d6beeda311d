/*
 * Launches TuZi with a config of ad type none, update 0 and version 9, and checks what
 * SysApiManager holds afterwards: the activity, the device id, the QQ and WeChat handles and the
 * ranking window.
 */
package com.weltetec.tz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {

	@Test
	public void tuZiStartsAndHandsItselfToSysApiManager() throws Exception {
		config("none", 0, 9);
		launch();
		assertSame(tuzi, SysApiManager.mMainContext);
		assertEquals(ID, SysApiManager.mSiminfo.getDeviceId());
		assertNotNull(SysApiManager.mTencent);
		// WXAPIFactory keeps the handle it made last, so this reads the app id TuZi registered
		// with.
		assertEquals("YOUR_WX_APP_ID", WXAPIFactory.last.registeredAppId);
		TextView title = (TextView) SysApiManager.mPaiHangWindow.getContentView().findViewById(R.id.gameTitle);
		assertEquals("TuZi", title.getText().toString());
		// The config was read: its urls are taken, and update 0 shows no dialog.
		assertEquals("http://game-server.example/wx", SysApiManager.mWxUrl);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(SysApiManager.mBannerView);
	}
}
