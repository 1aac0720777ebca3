/*
 * Robolectric tests of LolActivity as the native game sees it. Each test mounts external storage,
 * builds the activity and triggers ExJniHelper entry points the way the game would. It then idles
 * the main looper so posted work runs and checks the callbacks that the NativeGame shadow collects
 * in NativeGame.calls, along with Config and files. The calls list and the SDK's paid answer are
 * static, so setUp clears one before building the activity and the @After resets the other.
 */
package zxh.poxiao.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import com.fqhx.paysdk.main.FqhxSDKManager;

import java.io.File;

import org.cocos2dx.game.NativeGame;
import org.cocos2dx.gex.ExJniHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LolActivityTest {
	private ActivityController<LolActivity> controller;
	private LolActivity activity;

	@Before
	public void start() {
		// Set before the activity is built, so it starts with external storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NativeGame.calls.clear();
		controller = Robolectric.buildActivity(LolActivity.class).setup();
		activity = controller.get();
		// Runs work the startup posted, such as the init callback the first test expects.
		idle();
	}

	@After
	public void unpaid() {
		FqhxSDKManager.answerPaid(false);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastCall() {
		// Throws if no callback has arrived yet.
		return NativeGame.calls.get(NativeGame.calls.size() - 1);
	}

	@Test
	public void startInitsSdkAndKeepsScreenOn() {
		// Startup must give exactly one callback, the SDK init.
		assertEquals("[onSdkInitCB()]", NativeGame.calls.toString());
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void signInStoresAccountAndSession() {
		FqhxSDKManager.signInNextAs("ana");
		ExJniHelper.onShowSDKLogin();
		idle();
		assertEquals("onSdkLoginCB(0)", lastCall());
		assertEquals("ana", ExJniHelper.getAccount());
		assertFalse(ExJniHelper.getSessionID().isEmpty());

		// The SDK's name for the next sign-in is used up by the first login, so this one fails
		// with code 1.
		ExJniHelper.onShowSDKLogin();
		idle();
		assertEquals("onSdkLoginCB(1)", lastCall());
	}

	@Test
	public void payAnswersUnpaidUnlessPaid() {
		ExJniHelper.setSdkPrivateStr("order-7");
		// The price reaches the pay order as the string "6", and the text set beforehand comes
		// back as callBackData.
		ExJniHelper.onShowSDKPay(6);
		idle();
		assertEquals("onSdkPayCB(1)", lastCall());
		assertEquals("6", FqhxSDKManager.sLastPay.amount);
		assertEquals(activity.getString(R.string.app_name), FqhxSDKManager.sLastPay.gameName);
		assertEquals("order-7", FqhxSDKManager.sLastPay.callBackData);

		FqhxSDKManager.answerPaid(true);
		ExJniHelper.onShowSDKPay(6);
		idle();
		assertEquals("onSdkPayCB(0)", lastCall());
	}

	@Test
	public void restartStartsANewActivity() {
		ExJniHelper.onRestart();
		idle();
		assertTrue(activity.isFinishing());
		// The activity is driven through destroy before looking, so a start made at any point up
		// to onDestroy is seen.
		controller.pause().stop().destroy();
		Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(LolActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void exitFinishesForGood() {
		ExJniHelper.onGameExit();
		idle();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	@Test
	public void delDownloadSoDeletesLibrariesAndQuits() throws Exception {
		File so = new File(activity.getFilesDir(), "libgame.so");
		File so1 = new File(activity.getFilesDir(), "libgame1.so");
		// Both library names exist although only libgame1.so is recorded; both must be deleted and
		// Config reset to "" and 0.
		assertTrue(so.createNewFile() && so1.createNewFile());
		Config.newInstance(activity).putSoName("libgame1.so");
		Config.newInstance(activity).putVersion(2);
		ExJniHelper.delDownloadSo();
		idle();
		assertFalse(so.exists() || so1.exists());
		assertEquals("", Config.newInstance(activity).getSoName());
		assertEquals(0, Config.newInstance(activity).getVersion());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceFacts() {
		assertEquals("1.0", ExJniHelper.getVersionName());
		assertEquals(1, ExJniHelper.getVersionCode());
		// The download path is the external storage root plus the package name.
		assertEquals(Environment.getExternalStorageDirectory() + File.separator + "zxh.poxiao.lol",
				ExJniHelper.getDownloadPath());
	}

	@Test
	public void shakeReachesGameOnlyWhileListening() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// Readings are 100 ms apart, above the 70 ms gap. rest starts a baseline, gentle (speed
		// about 62) and the next rest only move it, and strong (about 3754) fires once and clears
		// the baseline. With the listener still registered, the later rest would start a fresh
		// baseline and the last strong would fire again, so the empty results at 4 and 5 show that
		// stopShake took effect.
		float[] rest = {0f, 0f, 9.8f};
		float[] gentle = {0.5f, 0.3f, 9.6f};
		float[] strong = {25f, -20f, -9.8f};
		float[][] readings = {rest, gentle, rest, strong, rest, strong};
		boolean[] listening = {true, true, true, true, false, false};
		// Starts at 1 s so no timestamp converts to 0 ms, which would look like a missing
		// baseline.
		long nanos = 1000000000L;
		ExJniHelper.startShake();
		for (int i = 0; i < readings.length; i++) {
			if (i == 4) {
				ExJniHelper.stopShake();
			}
			int before = NativeGame.calls.size();
			nanos += 100000000L;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(readings[i]).setTimestamp(nanos).build());
			// Compares array identity, so only the strong array counts.
			boolean shaken = listening[i] && readings[i] == strong;
			assertEquals(shaken ? "[onShakeCB()]" : "[]",
					NativeGame.calls.subList(before, NativeGame.calls.size()).toString());
		}
	}
}
