package com.weltetec.tz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts TuZi as Android would, with the stand-in game server behind http://game-server.example
 * (reached through the JVM's proxy settings), and lets the app's worker threads finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String ID = "device-1";

	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	HttpServer server;
	TuZi tuzi;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start(0, served.getRoot().toPath());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// SysApiManager's statics outlive a test in Robolectric's sandbox.
		SysApiManager.mName = "";
		SysApiManager.mBannerView = null;
	}

	@After
	public void stopServer() {
		settle();
		server.stop(0);
	}

	void serve(String file, String text) throws Exception {
		Files.write(served.getRoot().toPath().resolve(file), text.getBytes(StandardCharsets.UTF_8));
	}

	void config(String adType, int update, int version) throws Exception {
		serve("share_urls.php", "{\"qqUrl\":\"http://game-server.example/qq\",\"wxUrl\":\"http://game-server.example/wx\","
				+ "\"updateUrl\":\"http://game-server.example/tz.apk\",\"version\":" + version
				+ ",\"adType\":\"" + adType + "\",\"update\":" + update + "}");
	}

	/** A request of the test's own to the game server, as another phone would make it. */
	static String get(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://game-server.example/" + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	TuZi launch() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(ID);
		tuzi = Robolectric.buildActivity(TuZi.class).setup().get();
		// Robolectric answers Activity.getCurrentFocus from its shadow; the phone answers with the
		// window's focused view, the engine's view.
		shadowOf(tuzi).setCurrentFocus(tuzi.getWindow().getCurrentFocus());
		settle();
		return tuzi;
	}

	/** Runs the UI thread until the threads that the app started have ended. */
	static void settle() {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Thread-"))
				&& System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
