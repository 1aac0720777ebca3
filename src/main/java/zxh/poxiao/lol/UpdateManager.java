/*
 * Drives the resource update. checkUpdateInfo asks the player; on accept, a progress dialog shows
 * while a worker thread downloads the zip from the URL given to setDownLoadUrl. The thread unpacks
 * it into the download root, deletes it and stores the version from the unpacked ini.dat in
 * Config. The result reaches the game on the main thread as ExJniHelper.onDownLoadCB(0) on success
 * or (1) on failure; cancelling calls onUpdateCancelCB instead. copySoFile separately copies an
 * unpacked libgame.so into the app's files directory under whichever of the two names Config does
 * not record, then records that name.
 */
package zxh.poxiao.lol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.gex.ExJniHelper;
import org.json.JSONException;
import org.json.JSONObject;

//资源更新：提示、下载、解压，以及启动时拷贝更新包中的so
public class UpdateManager {
	/**
	 * copySoFile alternates between these two names.
	 */
	private static final String SO_NAME = "libgame.so";
	private static final String SO_NAME_1 = "libgame1.so";

	private Context mContext;
	private String mDownLoadUrl = "";
	private String mUpdateMess = "";
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;
	/**
	 * Bound to the main looper, so the worker thread can post dialog, progress and callback work
	 * to the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	//更新包解压的目录，即下载根路径
	public String getUnZipPath() {
		return ExJniHelper.getDownloadPath();
	}

	//解压出来的so的完整路径
	public String getUnZipSoFileName() {
		return getUnZipPath() + File.separator + SO_NAME;
	}

	//已下载资源的版本，没有时为0
	public int getDownVersion() {
		File ini = new File(getUnZipPath(), "ini.dat");
		// A missing ini.dat reads as version 0.
		if(!ini.exists()) {
			return 0;
		}
		int version = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(ini)));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			// Strips a trailing comma before the closing brace, turning {"resVersion":2,} into
			// {"resVersion":2}; only the exact ",}" is replaced. A read or parse error leaves
			// version at 0, the same as a missing file.
			version = new JSONObject(sb.toString().replace(",}", "}")).getInt("resVersion");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void setDownLoadUrl(String url) {
		mDownLoadUrl = url;
	}

	public void setUpdateMess(String mess) {
		mUpdateMess = mess;
	}

	//弹出更新提示
	public void checkUpdateInfo() {
		// Not cancelable, so the dialog closes only through one of its two buttons, and each
		// button reports to the game.
		new AlertDialog.Builder(mContext)
			.setMessage(mUpdateMess)
			.setCancelable(false)
			.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showDownloadDialog();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ExJniHelper.onUpdateCancelCB();
				}
			})
			.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = v.findViewById(R.id.progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
			.setTitle("正在下载")
			.setView(v)
			.setCancelable(false)
			.show();
		// The download runs off the main thread, because Android rejects network access on the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The game sees 0 for success and 1 for any failure.
				final int code = downloadAndUnZip() ? 0 : 1;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDownloadDialog.dismiss();
						ExJniHelper.onDownLoadCB(code);
					}
				});
			}
		}).start();
	}

	//下载更新包，解压到下载根路径，记录更新的资源版本
	private boolean downloadAndUnZip() {
		String path = getUnZipPath();
		File zip = new File(path, "update.zip");
		try {
			new File(path).mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(mDownLoadUrl).openConnection();
			// Any status but 200 fails without writing anything; a missing path on the server
			// gives 1 this way.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			// getContentLength is -1 when the server sends no length, and then writeFile shows no
			// progress.
			writeFile(conn.getInputStream(), zip, conn.getContentLength());
			ZipFile zipFile = new ZipFile(zip);
			try {
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// Entry names resolve under the download root, so res/map.txt becomes
					// <root>/res/map.txt.
					File out = new File(path, entry.getName());
					if(entry.isDirectory()) {
						out.mkdirs();
					} else {
						// Creates parent folders even when no directory entry for them comes
						// first.
						out.getParentFile().mkdirs();
						writeFile(zipFile.getInputStream(entry), out, 0);
					}
				}
			} finally {
				zipFile.close();
			}
			// Deleted only after the ZipFile is closed.
			zip.delete();
			// Reads the ini.dat just unpacked, so the recorded version is the package's own;
			// without one in the zip, any older ini.dat or 0 is used.
			Config.newInstance(mContext).putVersion(getDownVersion());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partial or unreadable zip before reporting failure.
			zip.delete();
			return false;
		}
	}

	//把流写入文件，length大于0时显示进度
	private void writeFile(InputStream in, File file, int length) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long count = 0;
			int shown = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				count += n;
				// Posts only when the whole percent rises. With length 1,000,000, the first 8192
				// bytes give 0 and post nothing, and 16384 bytes give 1 and post 1, so there are
				// at most 100 posts. count is a long so that count*100 cannot overflow for large
				// files.
				if(length > 0 && count * 100 / length > shown) {
					final int progress = (int) (count * 100 / length);
					shown = progress;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// mProgress is touched only when length > 0, which only the download
							// passes; unzipping and copySoFile can run without the dialog ever
							// built.
							mProgress.setProgress(progress);
						}
					});
				}
			}
		} finally {
			// Closes both streams, including the caller's input.
			out.close();
			in.close();
		}
	}

	//把解压出来的so拷贝到files目录，与正在使用的so名字错开
	public void copySoFile() {
		Config config = Config.newInstance(mContext);
		// A recorded "libgame.so" gives libgame1.so; anything else, "" included, gives libgame.so.
		String soName = config.getSoName().equals(SO_NAME) ? SO_NAME_1 : SO_NAME;
		File unZipSo = new File(getUnZipSoFileName());
		try {
			writeFile(new FileInputStream(unZipSo), new File(mContext.getFilesDir(), soName), 0);
			// The name is recorded, and the unpacked file removed, only after the copy succeeded;
			// a missing unpacked file throws FileNotFoundException and leaves Config unchanged.
			config.putSoName(soName);
			unZipSo.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
