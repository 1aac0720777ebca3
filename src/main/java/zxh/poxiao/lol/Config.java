/*
 * Process-wide singleton over the private "values" preferences, recording the loaded library file
 * name and its version; the first Context passed to newInstance fixes the preferences for the
 * process.
 */
package zxh.poxiao.lol;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
	private static final String TAG = "Config";
	
	private SharedPreferences setting;
	private static Config config = null;

	public static Config newInstance(Context context) {
		// Locks on the constant string so concurrent first calls create one instance.
		synchronized (TAG) {
			if (config == null) {
				config = new Config(context);
			}
		}
		return config;
	}
	
	private Config(Context context) {
		setting = context.getSharedPreferences("values",
				Context.MODE_PRIVATE);
	}
	
	public void putSoName(String name) {
		SharedPreferences.Editor edit = setting.edit();
		edit.putString("so",name);
		// commit writes synchronously, so the value is stored before the caller continues.
		edit.commit();
	}
	
	public void putVersion(int version) {
		SharedPreferences.Editor edit = setting.edit();
		edit.putInt("version",version);
		edit.commit();
	}
	
	public String getSoName() {
		return setting.getString("so","");
	}
	
	public int getVersion() {
		return setting.getInt("version",0);
	}
}
