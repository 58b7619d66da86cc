/*
 * Offers, downloads and installs an app update. A WHAT_UPLOAD message carrying a URL shows a
 * confirm dialog; confirming opens a progress dialog and starts a worker thread that streams the
 * URL into update.apk on external storage. The worker shares DownProcess and interceptFlag with
 * the UI side and posts progress messages no more often than every 150 ms; handleMessage applies
 * them to the progress bar on this handler's looper thread. A finished, uncancelled download is
 * installed only if its package name and signature set match the running app; otherwise the file
 * is deleted and an error toast is shown.
 */
package com.ralmelio.car.handlers;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ralmelio.android.utils.LogHelper;
import com.ralmelio.car.R;
import com.ralmelio.car.utlis.Constant;
import com.ralmelio.car.utlis.DialogHelper;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

public class ClientDownloadHandler extends Handler {

	/**
	 * This holds the confirm dialog first; ShowDownload then replaces it with the progress dialog.
	 */
	private Dialog downloadDialog;

	public final int WHAT_UPLOAD = 5;
	public final int MessageTypeUploadProcess = 6;
	public final int MessageTypeUploadDownOver = 7;
	public final int MessageTypeUploadDownError = 8;
	private String TAG = ClientDownloadHandler.class.getSimpleName();
	Boolean IsLog = Constant.App.ISLOG;
	/**
	 * It is volatile because the cancel button sets it on the UI thread while the download thread
	 * reads it on every loop pass.
	 */
	private volatile boolean interceptFlag = false; // 用户取消下载
	ProgressBar mProgress;
	/**
	 * The download thread writes this percentage (0 to 100) and handleMessage reads it when a
	 * progress message arrives.
	 */
	int DownProcess = 0;
	private Context context;

	public ClientDownloadHandler(Context ctx) {
		context = ctx;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 更新上传
		case WHAT_UPLOAD: {
			// msg.obj must be non-null; its string form is used as the download URL.
			ShowUpload(msg.obj.toString());
		}
			break;
		// 下载中
		case MessageTypeUploadProcess:
			// mProgress is only assigned in ShowDownload, and progress messages are only sent by
			// the thread it starts.
			mProgress.setProgress(DownProcess);
			break;
		// 下载完成
		case MessageTypeUploadDownOver:
			mProgress.setProgress(100);
			downloadDialog.dismiss();
			break;
		// 下载失败
		case MessageTypeUploadDownError:
			Utility.showToast(context, "更新失败！请稍后再试！");
			downloadDialog.dismiss();
			break;
		default:
			break;
		}
	}

	public void ShowUpload(final String downloadUrl) {

		downloadDialog = DialogHelper.showAlertDialog(context,
				context.getString(R.string.version_update_title), context
						.getString(R.string.uploadinfo), true, context
						.getString(R.string.button_positive),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downloadDialog.dismiss();
						// 显示下载
						ShowDownload(downloadUrl);
					}
				}, context.getString(R.string.button_negative), null);
	}

	private void ShowDownload(final String downloadUrl) {

		LayoutInflater li = LayoutInflater.from(context);

		View v = li.inflate(R.layout.progress, null);

		mProgress = (ProgressBar) v.findViewById(R.id.progress);

		downloadDialog = DialogHelper.showAlertDialog(context,
				context.getString(R.string.version_update_title), null, false,
				context.getString(R.string.button_negative),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downloadDialog.dismiss();

						// The loop stops after its current read returns. The partial file is kept
						// and no further message is sent.
						interceptFlag = true;
					}
				}, null, null, v);

		new Thread() {

			public void run() {

				try {
					if (IsLog)
						LogHelper.e(TAG, downloadUrl);

					// The single-element array acts as an out parameter for the stream. The
					// returned length is treated as the total size, and progress is only computed
					// when it is positive.
					InputStream istream[] = new InputStream[1];

					long len = Utility.getResponseContentStream(downloadUrl,
							istream);

					InputStream is = istream[0];

					String apkPath = Environment
							.getExternalStorageDirectory()
							+ File.separator + "update.apk";

					File file = FileHelper.openFile(apkPath);

					// The file is deleted and reopened so that the append-mode stream below starts
					// from an empty file rather than adding to an old download.
					if (file.exists())
						file.delete();

					file = FileHelper.openFile(apkPath);

					FileOutputStream fos = new FileOutputStream(file, true);

					byte[] buf = new byte[5 * 1024];

					long cnt = 0, nanoCnt = 0, nano = System.nanoTime();

					while (true) {

						int bytes = is.read(buf);

						if (bytes == -1 || interceptFlag)
							break;

						fos.write(buf, 0, bytes);

						fos.flush();

						cnt += bytes;
						// 150 * 1000 * 1000 ns is 150 ms, which limits the message rate. For
						// example, 2,560,000 of 5,120,000 bytes gives DownProcess = 50.
						if ((nanoCnt = System.nanoTime()) - nano > 150 * 1000 * 1000) {
							nano = nanoCnt;

							if (len > 0)
								DownProcess = (int) (cnt * 100 / len);

							sendEmptyMessage(MessageTypeUploadProcess);

						}
					}

					fos.close();

					if (!interceptFlag) {
						if (isSignedAsThisApp(apkPath)) {
							sendEmptyMessage(MessageTypeUploadDownOver);

							// Install is called from the worker thread after the done message has
							// been queued.
							Utility.InstallApk(context, apkPath);
						} else {
							file.delete();
							sendEmptyMessage(MessageTypeUploadDownError);
						}
					}

				} catch (Exception e) {
					LogHelper.e(TAG, e);
					sendEmptyMessage(MessageTypeUploadDownError);
				}
			}
		}.start();

	}

	/**
	 * Returns true only when the archive parses, has at least one signature and has this app's
	 * package name, and its signature set equals the installed one. Comparing as sets ignores
	 * order and duplicates. Any exception gives false.
	 */
	private boolean isSignedAsThisApp(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
				return false;
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			LogHelper.e(TAG, e);
			return false;
		}
	}

}
