/*
 * Game activity that picks which native game library to load, hosts the engine, and relays between
 * the payment SDK and native code. onCreate clears stale downloaded resources and libraries, loads
 * a downloaded library or the bundled one, then registers the handler and shake listener with
 * ExJniHelper. Native requests arrive as numbered messages in MyHandler, which drives the SDK and
 * the update manager. SDK results come back through mPayCallBack, are posted to the same handler
 * and are passed to native callbacks there.
 */
package zxh.poxiao.lol;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.fqhx.paysdk.callback.AllCallback;
import com.fqhx.paysdk.entry.InstanceEntry;
import com.fqhx.paysdk.entry.LoginResult;
import com.fqhx.paysdk.entry.PayEntry;
import com.fqhx.paysdk.entry.PaybackResult;
import com.fqhx.paysdk.entry.QuerybackResult;
import com.fqhx.paysdk.main.FqhxSDKManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.cocos2dx.gex.ExJniHelper;
import org.cocos2dx.gex.ShakeListener;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class LolActivity extends Cocos2dxActivity {
	public static final String URL_CALLBACK_GAME_SERVICES = "http://203.0.113.10:10114/px_yy";
	private FqhxSDKManager payManager;
	private Context mContext = null;
	/**
	 * Set only by message 998; onDestroy then starts a fresh instance.
	 */
	private boolean mIsRestart = false;
	private UpdateManager mUpdateManager;
	
	static {
		System.loadLibrary("PatchDroid");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// Must precede initHandler and initShakeListener, which do nothing until an activity is
		// stored.
		ExJniHelper.init(this);
		
		ExJniHelper.setApendDownloadPath(getPackageName());	//设置下载根路径的后缀
		mUpdateManager = new UpdateManager(this);
		
		String path = getFilesDir().getAbsolutePath();
		
		String unZipSoName = mUpdateManager.getUnZipSoFileName();
		int soVersion = Config.newInstance(mContext).getVersion();
		int downVersion = mUpdateManager.getDownVersion();
		int iniVersion = getIniVersion();
		System.out.println("apk版本：" + iniVersion + "更新资源版本：" + downVersion + "so内版本：" + soVersion);
		//so版本与下载的res版本不一致，或者 ini中的res版本不低于已下载的res版本时
		if(soVersion != downVersion || (iniVersion >= downVersion && downVersion != 0)) {
			//删除所有之前下载的资源和之前的so文件
			ExJniHelper.delAllFile(mUpdateManager.getUnZipPath());
			deleteAllSo();
		}
			
		File unZipSo = new File(unZipSoName);
		// An unzipped library left by an update is copied into place before the stored name is
		// read.
		if(unZipSo.exists())
			mUpdateManager.copySoFile();
						
		String soFileName = Config.newInstance(LolActivity.this).getSoName();
		// An empty stored name, or a name whose file is gone, falls back to the bundled library;
		// all loading happens before super.onCreate.
		if(!soFileName.equals("")) {  
			String oldSoName = path + File.separator + soFileName;
			File out = new File(oldSoName);
			if(out.exists()) {
				System.load(out.getAbsolutePath());
			} else {
				System.loadLibrary("game");
			}
		} else {
			System.loadLibrary("game");
		}
		
		super.onCreate(savedInstanceState);
		
		ExJniHelper.initShakeListener(new MyShakeListener()); 
		// MyHandler is created here on the thread running onCreate, so every message, including
		// SDK results, is handled on that thread.
		ExJniHelper.initHandler(new MyHandler());
		
		// 设置屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		payManager = FqhxSDKManager.newInstance(this, new InstanceEntry(null));
		payManager.init(this, null, mPayCallBack);
	}

	public int getIniVersion() {
		int version = 0;
    	String json = getFromAssets("ini.dat");
    	// Tolerates a trailing comma before the closing brace; a missing file gives "", which
    	// fails to parse, and any parse error or missing key yields 0.
    	json = json.replace(",}", "}");
    	try {
			JSONObject jo = new JSONObject(json);
			version = jo.getInt("resVersion");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return version;
    }
    
	public String getFromAssets(String fileName) {
		AssetManager assetManager = getResources().getAssets();
		String res = "";
		InputStream in = null ;  
		BufferedReader reader = null;
		try {
			in = assetManager.open(fileName);
			 reader = new BufferedReader(new InputStreamReader(in));
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			res = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// 998 restarts because the flag makes onDestroy launch a new instance; 997 deletes the
			// libraries and finishes without a restart.
			case 998:
				mIsRestart = true;
				finish();
				break;
			case 999:
				payManager.exit(LolActivity.this);
				break;
			case 997:
				deleteAllSo();
				finish();
				break;
			case 2000:
				//登录回调
				ExJniHelper.onSdkLoginCB(msg.arg1);
				break;
			case 2001:
				//充值回调
				ExJniHelper.onSdkPayCB(msg.arg1);
				
				break;
			case 2002:
				ExJniHelper.onSdkInitCB();		
				break;
			case 1002:  //更新dialog
				mUpdateManager.setDownLoadUrl(ExJniHelper.getUpdateUrl());
				mUpdateManager.setUpdateMess(ExJniHelper.getUpdateMess());
				mUpdateManager.checkUpdateInfo();
				break;
			case 1000:  //登录界面
				payManager.login(LolActivity.this, null, mPayCallBack);
				break;
			case 1001:	//充值界面
				PayEntry payEntry = new PayEntry();
				// The native amount is used as both amount and price with a count of one, and the
				// native private string rides along as callback data.
				payEntry.setAmount(msg.arg1 + "");
				payEntry.setPrice(msg.arg1 + "");
				payEntry.setCount("1");
				payEntry.setDecs("钻石");
				payEntry.setGameName(LolActivity.this.getString(R.string.app_name));
				payEntry.setCallBackData(ExJniHelper.getSdkPrivateStr());	//cpp 私密串
				payEntry.setUrl(URL_CALLBACK_GAME_SERVICES);
				payManager.pay(LolActivity.this, payEntry, mPayCallBack);
				break;
			}
		}
	}
    
	AllCallback mPayCallBack = new AllCallback() {

		@Override
		public void onQuery(boolean isSuccess, QuerybackResult result) {
		}

		@Override
		public void onPay(boolean isSuccess, PaybackResult result) {
			//成功 return msg.arg1 = 0;   失败 return 1
			Message msg1 = new Message();
			msg1.what = 2001;
			// Results are posted rather than passed directly, so the native callback runs on the
			// handler's thread; 0 means success and 1 means failure.
			if(isSuccess) {
				msg1.arg1 = 0;
			} else {
				msg1.arg1 = 1;
			}
			ExJniHelper.getHandler().sendMessage(msg1);
		}

		@Override
		public void onLogin(boolean isSuccess, LoginResult result) {
			//成功 return msg.arg1 = 0;   失败 return 1
			Message msg = new Message();
			msg.what = 2000;
			
			if(isSuccess) {
				msg.arg1 = 0;
			} else {
				msg.arg1 = 1;
			}
			
			//设置玩家的用户ID号
			ExJniHelper.setAccount(result.getUserNick());
			ExJniHelper.setSessionID(result.getToken());  //用于服务器的二次验证

			ExJniHelper.getHandler().sendMessage(msg);
		}

		@Override
		public void onInit(boolean isSuccess) {
			// Only a successful init is reported to native code.
			if(isSuccess) {
				Message msg = new Message();
				msg.what = 2002;
		        ExJniHelper.getHandler().sendMessage(msg);
			}
		}
	};
	
	private void deleteAllSo() {
		String path = getFilesDir().getAbsolutePath();
		String oldSoName = path + File.separator + "libgame.so";
		File out = new File(oldSoName);
		if(out.exists())
			out.delete();
		oldSoName = path + File.separator + "libgame1.so";
		File out1 = new File(oldSoName);
		if(out1.exists())
			out1.delete();
		
		// Clearing the name and setting version 0 makes the next start load the bundled library.
		Config.newInstance(mContext).putSoName("");
		Config.newInstance(mContext).putVersion(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		payManager.exit(this);
		// The SDK exits on every destroy; only a 998 restart relaunches the activity.
		if(mIsRestart) {
			Intent intent = new Intent(getApplicationContext(), LolActivity.class); 
	        startActivity(intent); 
		}
	}

	private class MyShakeListener implements ShakeListener.OnShakeListener {
		@Override
		public void onShake() {
			ExJniHelper.onShakeCB();
		}	
	}
}
