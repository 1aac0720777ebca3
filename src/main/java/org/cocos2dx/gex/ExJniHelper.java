/*
 * Static bridge between the native game code and this Android activity. Native code calls the
 * static methods to store strings such as the update URL, goods ID and login data, and to post
 * numbered Messages to the handler the activity registers. The activity reads those stored strings
 * back while it handles the messages, and the native methods carry results the other way. init
 * must run first, because initHandler and initShakeListener do nothing until an activity is
 * stored. The class also reads device and package details and builds and clears the download
 * directory.
 */
package org.cocos2dx.gex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

public class ExJniHelper {
	
	/**
	 * Set by init and cleared by exit; the device, version and path methods all read it and assume
	 * it is set.
	 */
	private static Activity sActivity = null;
	private static ShakeListener sShakeListener = null;
	private static Handler 	sHandler = null; 
	private static String sUpdateUrl = "";  //更新文件的下载地址
	private static String sUpdateMess = ""; //更新文件的提示信息
	private static String sGoodsID = "";  //商品ID
	private static String sPrivateStr = "";		//sdk回调的私密串
	private static String sSessionID = ""; 
	private static String sAccount = ""; 	//账号
	private static String sPassword = ""; 	//密码
	private static String sPhoneNum = ""; 	//电话号码
	private static String sRoleData = ""; 	//角色数据
	private static String sApendDownloadPath = ""; //需要下载文件根目录拼接的结尾字符串
	
	public static void init(Activity act) {
		sActivity = act;
	}

	/**
	 * After this the posting and shake methods have nothing to call, so init, initHandler and
	 * initShakeListener must run again first.
	 */
	public static void exit() {
		sActivity = null;
		sShakeListener = null;
		sHandler = null;
	}
	
	/*---------------------Handler消息相关------------*/
	//消息处理
	public static void initHandler(Handler handler) {
		// The handler is ignored while init has not run, so the order is init, then initHandler.
		if(sActivity != null) {
			sHandler = handler;
		}
	}
	
	//得到消息处理
	public static Handler getHandler() {
		return sHandler;
	}
	
	//设置更新的URL
	public static void setUpdateUrl(String url) {
		sUpdateUrl = url;
	}
	
	//获取更新的URL
	public static String getUpdateUrl() {
		return sUpdateUrl;
	}
	
	//设置更新的提示语
	public static void setUpdateMess(String mess) {
		sUpdateMess = mess;
	}
	
	//获取更新的提示语
	public static String getUpdateMess() {
		return sUpdateMess;
	}
	
	//设置当前商品ID
	public static void setSdkGoodsID(String goodsId) {
		sGoodsID = goodsId;
	}
	
	//获取当前商品ID
	public static String getSdkGoodsID () {
		return sGoodsID;
	}
	
	//弹出SDK的登录界面
	public static void onShowSDKLogin() {
		// Each posting method builds a fresh Message carrying only a code; the code is the whole
		// contract with the activity's switch, here 1000 for the SDK login screen.
		Message msg = new Message();
		msg.what = 1000;
		sHandler.sendMessage(msg);
	}
	
	//SDK重启
	public static void onRestart() {
		Message msg = new Message();
		msg.what = 998;
		sHandler.sendMessage(msg);
	}
	
	//SDK退出
	public static void onGameExit() {
		Message msg = new Message();
		msg.what = 999;
		sHandler.sendMessage(msg);
	}
	
	//弹出SDK的支付界面
	public static void onShowSDKPay(int money) {
		// The amount travels in arg1, and the activity copies it into both amount and price, so 6
		// becomes "6" for each.
		Message msg = new Message();
		msg.what = 1001;
		msg.arg1 = money;
		sHandler.sendMessage(msg);
	}
	
	//弹窗资源更新的dialog
	public static void onShowUpdate() {
		// The handler reads the stored URL and message, so setUpdateUrl and setUpdateMess should
		// be called before this.
		Message msg = new Message();
		msg.what = 1002;
		sHandler.sendMessage(msg);
	}
    
	//删除下载的SO
	public static void delDownloadSo() {
		Message msg = new Message();
		msg.what = 997;
		sHandler.sendMessage(msg);
	}
	
	/*---------------------Shake相关------------*/
	public static void initShakeListener(ShakeListener.OnShakeListener listener) {
		// A new listener replaces any earlier one and is stopped at once, so detection begins only
		// when startShake is called.
		if(sActivity != null) {
			sShakeListener = new ShakeListener(sActivity);
			sShakeListener.stop();
			sShakeListener.setOnShakeListener(listener);
		}
	}
	
	//开始摇晃的检测
	public static void startShake() {
		sShakeListener.start();
	}
	
	//停止摇晃的检测
	public static void stopShake() {
		sShakeListener.stop();
	}
	
	/*---------------------SDK Java 回调 C++------------*/
	public static native void onSdkInitCB();  //SDK初始化的回调
	public static native void onSdkLoginCB(int code); //登录的回调
	public static native void onSdkPayCB(int code);    //充值的回调
	public static native void onShakeCB();   //摇晃回调
	public static native void onUpdateCancelCB();  //点击取消的回调
	public static native void onDownLoadCB(int code); //下载回调
	

	public static void setSdkPrivateStr(String privateStr) {
		sPrivateStr = privateStr;
	}
	
	public static String getSdkPrivateStr() {
		return sPrivateStr;
	}
	
	/*---------------------SDK登录数据------------*/
	public static void setSessionID(String sessionID) {
		sSessionID = sessionID;
	}
	
	public static String getSessionID() {
		return sSessionID;
	}

	public static void setAccount(String account) {
		sAccount = account;
	}
	
	public static String getAccount() {
		return sAccount;
	}
	
	public static void setPassword(String password) {
		sPassword = password;
	}
	
	public static String getPassword() {
		return sPassword;
	}
	
	public static void setPhoneNum(String phoneNum) {
		sPhoneNum = phoneNum;
	}
	
	public static String getPhoneNum() {
		return sPhoneNum;
	}
	
	//角色的数据
	public static void setRoleData(String roleData) {
		// Stores the data and also posts it as msg.obj with code 1003.
		sRoleData = roleData;
		Message msg = new Message();
		msg.what = 1003;
		msg.obj = roleData;
		sHandler.sendMessage(msg);
	}
	
	public static String getRoleData() {
		return sRoleData;
	}
	
	// 电话机型号, 例如：HUAWEI_C8813Q_TD
	public static String getPhoneModel() {
		// Appending to an empty string turns a null model into "null" rather than null.
		String id = "";
		id += Build.MODEL;
		return id;
	}
	
	//手机网卡硬件地址的获取
	public static String getPhoneMac() {
		WifiManager wifi = (WifiManager) sActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
    //获得APP应用的VersionName
    public static String getVersionName(){
        PackageManager packageManager = null;
        PackageInfo packageInfo = null;
        String version = "";
        try {
            packageManager = sActivity.getPackageManager();
            packageInfo = packageManager.getPackageInfo(sActivity.getPackageName(), 0);
            version = packageInfo.versionName;
            // TextUtils.isEmpty also covers a null versionName, so callers get "" instead of null;
            // a lookup failure also leaves "".
            if(TextUtils.isEmpty(version)) {
            	version = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return version;
    }
    
    //获得APP应用的VersionCode
    public static int getVersionCode(){
        PackageManager packageManager = null;
        PackageInfo packageInfo = null;
        int versionCode = 0;
        try {
            packageManager = sActivity.getPackageManager();
            packageInfo = packageManager.getPackageInfo(sActivity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
    	return versionCode;
    }
    
    //获取IMEI
	public static String getIMEI() {
		String id = "";
		try {
			TelephonyManager tm = (TelephonyManager) sActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Appending to "" turns a null device ID into "null"; any exception leaves "".
			id += tm.getDeviceId();
		} catch (Exception e) {

		}
		return id;
	}
	
	// ANDROID_ID
	public static String getAndroidID() {
		String id = "";
		try {
			id += Settings.System.getString(
					sActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {

		}
		return id;
	}
	
	/*-------------------------下载资源的根目录设置相关---------------*/
	public static void setApendDownloadPath(String path) {
		sApendDownloadPath = path;
	}
	
	//获取下载路径的根目录  /mnt/sdcard/gameName/  类似这种路径
	public static String getDownloadPath() {
		String sdPath;
		// External storage is used only when its state is exactly MEDIA_MOUNTED, otherwise the
		// app's private files directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist) {
			sdPath = Environment.getExternalStorageDirectory().toString();
		} else {
			sdPath = sActivity.getFilesDir().toString();
		}
		// One separator joins the base and the suffix: with a card at /mnt/sdcard and the suffix
		// set to the package name, the result is /mnt/sdcard/<package>.
		String strPath = sdPath + File.separator + sApendDownloadPath;
		
		System.out.println("下载根路径：" + strPath);
		
		return strPath;
	}
	
	//删除文件夹
	// param folderPath 文件夹完整绝对路径
	public static void delFolder(String folderPath) {
		try {
			// Contents go first, because File.delete removes a directory only when it is empty;
			// exceptions are printed and swallowed.
			delAllFile(folderPath); // 删除完里面所有内容
			java.io.File myFilePath = new java.io.File(folderPath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 删除指定文件夹下所有文件
	// @param path 文件夹完整绝对路径
	public static void delAllFile(String path) {
		java.io.File file = new java.io.File(path);
		// A missing path or a plain file is left untouched.
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();
		for (int i = 0; i < tempList.length; i++) {
			java.io.File temp;
			// Avoids a doubled separator when the caller's path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new java.io.File(path + tempList[i]);
			} else {
				temp = new java.io.File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Subdirectories are emptied by recursion, then removed through delFolder.
				delAllFile(path + "/" + tempList[i]); // 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]); // 再删除空文件夹
			}
		}
	}

}
