/*
 * Downloads and installs an app update. showUpdateDialog shows the version and release notes, and
 * its confirm button opens the progress dialog through showDownloadDialog, which starts the
 * download on a worker thread. The worker streams the APK to a fixed path on external storage. It
 * stores the percentage in a shared field and posts messages to the Handler, which updates the
 * progress views on the main thread and calls installApk when the download ends. installApk
 * installs the file only if it has this app's package name and the same signing certificates.
 */
package com.jalmetro.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.entity.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UpdateManagerUtil {

	/**
	 * Progress dialog, null until showDownloadDialog runs; kept as a field so the cancel button
	 * and the download thread can both dismiss it.
	 */
	Dialog dia;
	/**
	 * Progress views assigned in showDownloadDialog; the Handler's progress message uses them, so
	 * that method must run before any download.
	 */
	private ProgressBar progressBar;
	private TextView tvJindu;
	private TextView tvBaifenbi;


	/**
	 * Version data stored by showUpdateDialog; the download thread reads its URL, so it must be
	 * set before downloadApk runs.
	 */
	private VersionInfo info = null;
	private Context mContext;
	/**
	 * Set by the cancel button on the main thread and checked by the download loop after each
	 * chunk is written.
	 */
	private boolean isInterceptDownload = false;
	/**
	 * Percentage computed by the download thread and read by the Handler when it receives message
	 * 1.
	 */
	private int progress = 0 ;

	/**
	 * The field initializers also build the Handler, which binds to the looper of the thread that
	 * runs this constructor, so construct on the UI thread.
	 */
	public UpdateManagerUtil(Context context) {
		mContext = context;
	}

	public void showUpdateDialog(VersionInfo info) {
		this.info = info;
		View view = View.inflate(mContext, R.layout.update_apk, null);		
		TextView tvVersionCode = (TextView)view.findViewById(R.id.tv_version_code);
		Button btn_quXiaoWf = (Button)view.findViewById(R.id.btn_quXiaoWf);
		Button btn_quedingWf = (Button)view.findViewById(R.id.btn_quedingWf);

		LinearLayout llMessage = (LinearLayout)view.findViewById(R.id.ll_message);

		// Notes are split on single spaces and each piece gets its own line, so "Fix login" shows
		// as two lines.
		if(info.getMark() != null){
			String[] marks = info.getMark().split(" ");
			for(int i = 0;i < marks.length;i ++){
				TextView tv = new TextView(mContext);
				tv.setTextColor(mContext.getResources().getColor(R.color.black));
				int fontSize = (int)mContext.getResources().getDimension(R.dimen.font_size_18);
				tv.setTextSize(18);
				tv.setText(marks[i]);
				llMessage.addView(tv);
			}
		}

		if(info.getAppVersion() !=null){
			// A version of "2.1" shows as "V2.1".
			tvVersionCode.setText("V" + info.getAppVersion());
		}

		final Dialog dialog = new Dialog(mContext, R.style.TipDialog);
		setDialogWidth(dialog);			
		dialog.setContentView(view);
		dialog.show();

		// Cancel only closes the prompt; confirm closes it and moves on to the progress dialog and
		// download.
		btn_quXiaoWf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_quedingWf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
	}

	public void showDownloadDialog(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		progressBar = (ProgressBar)view.findViewById(R.id.pb_update_progress);
		Button btnQuxiao = (Button)view.findViewById(R.id.btn_quxiao);
		tvJindu = (TextView) view.findViewById(R.id.tv_jindu);
		tvBaifenbi = (TextView) view.findViewById(R.id.tv_baifenbi);

		dia = new Dialog(mContext, R.style.TipDialog);
		setDialogWidth(dia);
		dia.setContentView(view);
		dia.show();

		btnQuxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dia.dismiss();
				isInterceptDownload = true;
			}
		});

		// The download starts as soon as the dialog is shown.
		downloadApk();
	}

	private void setDialogWidth(Dialog dialog){
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp =  win.getAttributes();
		// Width is 80% of the display width stored in MyPreference, so 1080 gives 864.
		lp.width = (int) (MyPreference.getInstance(mContext).getDisplayWidth() * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	public void downloadApk(){
		Thread downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}

	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			// Without mounted external storage there is nowhere to write the APK, so the worker
			// only posts a notice to the main thread.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				//sd卡不可用，提示框须在主线程显示
				handler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("提示");
						builder.setMessage("当前设备无SD卡，数据无法下载");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();						
							}
						});
						builder.show();
					}
				});
			}else{

				//sd卡可用
				HttpURLConnection conn = null;
				InputStream inputStream = null;
				FileOutputStream fos = null;
				// This path matches the one installApk rebuilds, so both must change together.
				String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/updateApkFile/Jalmetro.apk";
				try {

					//连接服务器
					URL url = new URL(info.getUrl());
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();

					//获取文件大小
					int length = conn.getContentLength();

					//获取文件输入流
					inputStream = conn.getInputStream();

					//下载文件路径
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/updateApkFile/");
					if(!file.exists()){
						// mkdir creates only the last directory level, under the storage root.
						file.mkdir();
					}
					File apkFile = new File(apkPath);
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					do {								
						int numRead = inputStream.read(buf);
						count += numRead;

						//计算进度 发给handler
						progress =(int)(((float)count / length) * 100);
						handler.sendEmptyMessage(1);

						//下载完成
						if (numRead <= 0) {
							if(dia != null){
								dia.dismiss();
							}
							handler.sendEmptyMessage(0);
							break;
						}

						// Only reached with a positive count, so exactly the bytes just read are
						// written.
						fos.write(buf, 0, numRead);
					}while (!isInterceptDownload);
				} catch (MalformedURLException e) {
					LogFactory.createLog().d("MalformedURLException");
					if(dia != null){
						dia.dismiss();
					}
					e.printStackTrace();
				} catch (IOException e) {
					LogFactory.createLog().d("IOException");
					if(dia != null){
						dia.dismiss();
					}
					e.printStackTrace();
					// 下载失败：提示并删除不完整的文件
					new File(apkPath).delete();
					ToastUtil.showMessage(mContext, "下载失败");
				} finally {
					// Streams and connection are released whether the download finished, failed or
					// was cancelled.
					try {
						if (fos != null) fos.close();
						if (inputStream != null) inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) conn.disconnect();
				}
			}
		}		
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 refreshes the progress views; message 0 means the file is complete.
			switch (msg.what) {
			case 1:
				progressBar.setProgress(progress);
				tvJindu.setText(progress + "%");
				tvBaifenbi.setText(progress + "/100");
				break;
			case 0:
				progressBar.setVisibility(View.INVISIBLE);
				// Falls through into default, which only breaks.
				installApk();
			default:
				break;
			}
		};
	};

	//安装apk
	private void installApk(){
		// Runs on the main thread after message 0 and does nothing if the file is missing.
		LogFactory.createLog().d("install apk-----------");
		File apkfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/updateApkFile/Jalmetro.apk");
		if (apkfile.exists()) {
			// A file that fails the signature check is deleted and not offered for install.
			if (!isSignedLikeThisApp(apkfile)) {
				LogFactory.createLog().d("apk signature mismatch");
				apkfile.delete();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK lets the install screen start when mContext is not an
			// Activity.
			intent.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//跳出 当前屏幕
			mContext.startActivity(intent);
		}
	}

	/**
	 * Returns true only when the archive parses, names this app's package, and has the same set of
	 * signing certificates as the installed app. Missing signature data on either side, an unknown
	 * package or an empty own set all return false.
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !mContext.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (ownInfo.signatures == null) {
				return false;
			}
			Set<Signature> own = new HashSet<Signature>(Arrays.asList(ownInfo.signatures));
			Set<Signature> downloaded = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			// Comparing sets ignores order, so certificates {A,B} and {B,A} match, while {A} and
			// {A,B} do not.
			return !own.isEmpty() && own.equals(downloaded);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
