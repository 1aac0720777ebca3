// The start: a console that stands in for the device and the native game. It runs under
// Robolectric (the Android host here), sets the device up (external storage mounted, an
// accelerometer), builds LolActivity through create, start and resume, then reads lines from
// standard input, each a call the native game makes or a touch of the player, and idles the
// main looper after each. A finished activity is destroyed; a LolActivity it started (restart)
// takes its place. It ends at the end of input, or when the game has finished for good.
package org.cocos2dx.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;

import com.fqhx.paysdk.main.FqhxSDKManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.gex.ExJniHelper;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import zxh.poxiao.lol.LolActivity;

@RunWith(RobolectricTestRunner.class)
public class Console {
	private ActivityController<LolActivity> controller;
	private Sensor accelerometer;
	private long sensorNanos = 1000000000L;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Console.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		start(new Intent(app, LolActivity.class));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (controller != null && (line = in.readLine()) != null) {
			if (line.trim().isEmpty()) {
				continue;
			}
			command(line.trim().split("\\s+", 3));
			idle();
			if (controller.get().isFinishing()) {
				controller.pause().stop().destroy();
				System.out.println("activity finished");
				Intent next = shadowOf(app).getNextStartedActivity();
				controller = null;
				if (next != null) {
					start(next);
				}
			}
		}
	}

	private void start(Intent intent) throws IOException {
		System.out.println("starting " + intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(LolActivity.class, intent).setup();
		idle();
		// a game library that System.load loaded from a file shows in this process's map
		Files.lines(Paths.get("/proc/self/maps")).filter(map -> map.contains("/libgame"))
				.map(map -> map.substring(map.indexOf('/'))).distinct()
				.forEach(path -> System.out.println("game library loaded: " + path));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void command(String[] words) throws InterruptedException {
		String name = words[0];
		if (name.equals("login")) {
			FqhxSDKManager.signInNextAs(words.length > 1 ? words[1] : null);
			ExJniHelper.onShowSDKLogin();
			idle();
			System.out.println("account: " + ExJniHelper.getAccount() + ", session id: " + ExJniHelper.getSessionID());
		} else if (name.equals("pay") && words.length > 1) {
			if (words.length > 2) {
				ExJniHelper.setSdkPrivateStr(words[2]);
			}
			ExJniHelper.onShowSDKPay(Integer.parseInt(words[1]));
		} else if (name.equals("update") && words.length > 2) {
			ExJniHelper.setUpdateUrl(words[1]);
			ExJniHelper.setUpdateMess(words[2].replaceAll("^\"|\"$", ""));
			ExJniHelper.onShowUpdate();
		} else if (name.equals("download")) {
			int before = NativeGame.calls.size();
			if (click(DialogInterface.BUTTON_POSITIVE)) {
				// wait for the download to end
				while (!NativeGame.calls.subList(before, NativeGame.calls.size()).toString().contains("onDownLoadCB")) {
					Thread.sleep(20);
					idle();
				}
			}
		} else if (name.equals("cancel")) {
			click(DialogInterface.BUTTON_NEGATIVE);
		} else if (name.equals("shakeon")) {
			ExJniHelper.startShake();
		} else if (name.equals("shakeoff")) {
			ExJniHelper.stopShake();
		} else if (name.equals("shake")) {
			SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
			// A real accelerometer reports without pause at the rate asked for; here each shake
			// command delivers just these two readings, 100 ms apart, and only to listeners
			// registered at that moment.
			float[][] readings = {{0f, 0f, 9.8f}, {25f, -20f, -9.8f}};
			for (float[] values : readings) {
				sensorNanos += 100000000L;
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(accelerometer).setValues(values).setTimestamp(sensorNanos).build());
			}
		} else if (name.equals("restart")) {
			ExJniHelper.onRestart();
		} else if (name.equals("exit")) {
			ExJniHelper.onGameExit();
		} else if (name.equals("delso")) {
			ExJniHelper.delDownloadSo();
		} else if (name.equals("info")) {
			System.out.println("model: " + ExJniHelper.getPhoneModel() + ", MAC: " + ExJniHelper.getPhoneMac()
					+ ", version: " + ExJniHelper.getVersionName() + " (" + ExJniHelper.getVersionCode() + ")"
					+ ", IMEI: " + ExJniHelper.getIMEI() + ", Android id: " + ExJniHelper.getAndroidID());
			System.out.println("download path: " + ExJniHelper.getDownloadPath());
			System.out.println("account: " + ExJniHelper.getAccount() + ", session id: " + ExJniHelper.getSessionID()
					+ ", password: " + ExJniHelper.getPassword() + ", phone: " + ExJniHelper.getPhoneNum()
					+ ", goods id: " + ExJniHelper.getSdkGoodsID() + ", role data: " + ExJniHelper.getRoleData());
		} else {
			System.out.println("unknown command: " + String.join(" ", words));
		}
	}

	// presses a button of the dialog on screen
	private boolean click(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			System.out.println("no dialog on screen");
			return false;
		}
		dialog.getButton(which).performClick();
		return true;
	}
}
