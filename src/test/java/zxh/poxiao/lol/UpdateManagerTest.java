/*
 * Robolectric tests of the update path from end to end. serveUpdate builds a zip in memory
 * (ini.dat with version 2 and a trailing comma, a res folder with map.txt, and libgame.so copied
 * from a real shared library) and serves it from a local HttpServer. showUpdateAndPress drives the
 * update dialog and waits for the worker thread's callback. The start tests check what launching
 * the activity does with files already downloaded. setUp clears NativeGame.calls and resets the
 * version and library name in Config, and the server is stopped after each test.
 */
package zxh.poxiao.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.game.NativeGame;
import org.cocos2dx.gex.ExJniHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	// a real shared library that System.load can load, standing in for the game's
	private static final File LIBRARY = new File(System.getProperty("java.home"), "lib/libextnet.so");

	private File downloads;
	private HttpServer server;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same folder that ExJniHelper.getDownloadPath gives, the storage root plus the
		// package name.
		downloads = new File(Environment.getExternalStorageDirectory(), "zxh.poxiao.lol");
		NativeGame.calls.clear();
		Config config = Config.newInstance(RuntimeEnvironment.getApplication());
		config.putVersion(0);
		config.putSoName("");
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private LolActivity start() {
		LolActivity activity = Robolectric.buildActivity(LolActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	private String serveUpdate() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("ini.dat"));
		zip.write("{\"resVersion\":2,}".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("res/"));
		zip.putNextEntry(new ZipEntry("res/map.txt"));
		zip.write("map".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("libgame.so"));
		zip.write(Files.readAllBytes(LIBRARY.toPath()));
		zip.close();
		final byte[] body = bytes.toByteArray();
		// Port 0 lets the system pick a free port; the real one is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Requests outside this context, such as /nothing.zip, get a 404 from HttpServer, which
		// the download turns into code 1.
		server.createContext("/update.zip", exchange -> {
			// Sends a real content length, so the download reports progress.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	// the native game asks for the update dialog and the player presses one of its buttons
	private void showUpdateAndPress(String url, int button) throws Exception {
		ExJniHelper.setUpdateUrl(url);
		ExJniHelper.setUpdateMess("new");
		ExJniHelper.onShowUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Waits up to 500 × 20 ms for a second callback after onSdkInitCB from startup; idling
		// lets the posted dismiss and onDownLoadCB run.
		for (int i = 0; i < 500 && NativeGame.calls.size() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadUnzipsAndRecordsVersion() throws Exception {
		start();
		showUpdateAndPress(serveUpdate() + "/update.zip", DialogInterface.BUTTON_POSITIVE);
		// Index 0 is the init callback from startup.
		assertEquals("onDownLoadCB(0)", NativeGame.calls.get(1));
		assertEquals("map", new String(Files.readAllBytes(new File(downloads, "res/map.txt").toPath()), "UTF-8"));
		assertTrue(new File(downloads, "libgame.so").exists());
		assertFalse(new File(downloads, "update.zip").exists());
		assertEquals(2, Config.newInstance(RuntimeEnvironment.getApplication()).getVersion());
	}

	@Test
	public void cancelAndFailedDownloadReachTheGame() throws Exception {
		start();
		String url = serveUpdate();
		showUpdateAndPress(url + "/update.zip", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("onUpdateCancelCB()", NativeGame.calls.get(1));

		// Dropping the cancel callback makes the wait loop again wait for a fresh second entry.
		NativeGame.calls.remove(1);
		showUpdateAndPress(url + "/nothing.zip", DialogInterface.BUTTON_POSITIVE);
		assertEquals("onDownLoadCB(1)", NativeGame.calls.get(1));
	}

	@Test
	public void startCopiesAndLoadsUnzippedLibrary() throws Exception {
		// ini.dat says 2 and Config says 2, so launching takes the copy path: the name "" leads
		// copySoFile to libgame.so.
		write(new File(downloads, "ini.dat"), "{\"resVersion\":2,}".getBytes("UTF-8"));
		write(new File(downloads, "libgame.so"), Files.readAllBytes(LIBRARY.toPath()));
		Config.newInstance(RuntimeEnvironment.getApplication()).putVersion(2);
		LolActivity activity = start();
		File copied = new File(activity.getFilesDir(), "libgame.so");
		assertTrue(copied.exists());
		assertFalse(new File(downloads, "libgame.so").exists());
		assertEquals("libgame.so", Config.newInstance(activity).getSoName());
		// /proc/self/maps lists the files mapped into this process, so finding the copied path
		// shows that it was loaded from files, not from the download folder.
		String maps = new String(Files.readAllBytes(Paths.get("/proc/self/maps")), "UTF-8");
		assertTrue(maps.contains(copied.getAbsolutePath()));
	}

	@Test
	public void startDeletesDownloadsWhenVersionsDisagree() throws Exception {
		// the recorded version differs from the downloaded one; then the APK's is not below it
		int[][] versions = {{3, 2}, {1, 1}};
		// Each pass writes a fresh ini.dat and a one-byte libgame1.so, records them in Config and
		// launches again; every pass must clear both files and reset Config.
		for (int[] recordedAndDownloaded : versions) {
			File ini = new File(downloads, "ini.dat");
			write(ini, ("{\"resVersion\":" + recordedAndDownloaded[1] + ",}").getBytes("UTF-8"));
			File copied = new File(RuntimeEnvironment.getApplication().getFilesDir(), "libgame1.so");
			write(copied, new byte[] {1});
			Config config = Config.newInstance(RuntimeEnvironment.getApplication());
			config.putVersion(recordedAndDownloaded[0]);
			config.putSoName("libgame1.so");
			start();
			assertFalse(ini.exists() || copied.exists());
			assertEquals(0, config.getVersion());
			assertEquals("", config.getSoName());
		}
	}
}
