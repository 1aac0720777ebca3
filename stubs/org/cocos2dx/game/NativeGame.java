// Stand-in for the native game (libgame.so), which is not rebuilt here: a Robolectric shadow of
// ExJniHelper's native callbacks. It prints each callback the game receives and keeps them in
// order for the console and the tests.
package org.cocos2dx.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.gex.ExJniHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ExJniHelper.class, isInAndroidSdk = false)
public class NativeGame {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void receive(String call) {
		System.out.println("game <- " + call);
		calls.add(call);
	}

	@Implementation
	protected static void onSdkInitCB() {
		receive("onSdkInitCB()");
	}

	@Implementation
	protected static void onSdkLoginCB(int code) {
		receive("onSdkLoginCB(" + code + ")");
	}

	@Implementation
	protected static void onSdkPayCB(int code) {
		receive("onSdkPayCB(" + code + ")");
	}

	@Implementation
	protected static void onShakeCB() {
		receive("onShakeCB()");
	}

	@Implementation
	protected static void onUpdateCancelCB() {
		receive("onUpdateCancelCB()");
	}

	@Implementation
	protected static void onDownLoadCB(int code) {
		receive("onDownLoadCB(" + code + ")");
	}
}
