/*
 * Checks for a new app version through UmengUpdateAgent, asks the user, then downloads the APK to
 * external storage and opens the installer. init must run first, because it stores the Context
 * that every dialog uses and registers the listener that leads to updateDialog. Accepting the
 * prompt checks storage and free space, then showDownloadDialog starts downloadApkThread. That
 * thread writes the shared progress field and posts codes to mHandler, which moves the bar,
 * installs the file or shows showStopDialog. The cancel button sets cancelUpdate, which the
 * download loop reads, and when VERSION_UPDATE reports a forced update each cancel or stop button
 * kills the process.
 */
package com.allabex.gcbcz.model.networkpacket;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.dialog.ToastDialog;
import com.allabex.gcbcz.util.XString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 友盟版本升级
 */
public class UmengUpdate {

    Context mContext;

    /**
     * Last response that reported an update; downloadApkThread reads its path as the download URL.
     */
    UpdateResponse updateInfo;

    private Dialog mDownloadDialog;
    /* 下载包安装路径 */
    private String mSavePath;

    /**
     * Percent written by the download thread just before each DOWNLOAD message and read by
     * mHandler when it handles that message.
     */
    private int progress;

    /**
     * Message codes posted by downloadApkThread and dispatched in mHandler.
     */
    private static final int DOWNLOAD = 1;

    private static final int DOWNLOAD_FINISH = 2;

    // 没SD卡
    private static final int DOWNLOAD_SDCARD_NO = 3;
    // 空间不足
    private static final int DOWNLOAD_SDCARD_NO_ENOUGH = 4;
    // 下载失败
    private static final int DOWNLOAD_FAILED = 5;

    /* 进度条 */
    private ProgressBar mProgress;

    /**
     * Set to true by the download dialog's cancel button; the download loop checks it after
     * writing each chunk and stops.
     */
    private boolean cancelUpdate = false;

    /**
     * Sets the agent options before update(mContext) runs: checks are allowed off Wi-Fi, delta
     * updates are on, and the agent's own popup is off, so only updateDialog is shown.
     */
    public void init(Context mContext) {

        this.mContext = mContext;

        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.setDeltaUpdate(true);
        UmengUpdateAgent.setUpdateAutoPopup(false);

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        // Must be stored before the prompt opens, since a download started from
                        // that prompt reads this field.
                        UmengUpdate.this.updateInfo = updateInfo;
                        updateDialog(updateInfo);
                        break;
                    default:
                        break;
                }
            }
        });

        // Starts the check; the result arrives later in the listener registered above.
        UmengUpdateAgent.update(mContext);

    }

    // 升级选择
    public void updateDialog(UpdateResponse updateInfo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("软件更新");
        // Shows the server's alert text as HTML only when VERSION_UPDATE exists, says an update is
        // needed and has non-empty text; otherwise a fixed prompt is used.
        if (App.Instance.VERSION_UPDATE != null
                && App.Instance.VERSION_UPDATE.NeedUpdate()
                && !XString.IsEmpty(App.Instance.VERSION_UPDATE.alert_text)) {
            builder.setMessage(Html.fromHtml(App.Instance.VERSION_UPDATE.alert_text));
        } else {
            builder.setMessage("检测到新版本，立即更新吗");
        }

        // Accept closes the prompt, then requires mounted storage and more than 10 MB free before
        // downloading; each failed check shows a stop dialog instead.
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 判断sdcard
                if (isSdcard()) {
                    //空间
                    if (isavail()) {
                        // 显示下载框
                        showDownloadDialog();
                    } else {
                        showStopDialog("SDCard剩余大小不足下载，请整理SDCard后升级");
                    }
                } else {
                    showStopDialog("没有SDCard，请安装SDCard后升级");

                }

            }
        });

        // Later kills the whole process when the update is forced; otherwise it only closes the
        // prompt.
        builder.setNegativeButton("稍后", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (App.Instance.VERSION_UPDATE != null
                        && App.Instance.VERSION_UPDATE.ForceUpdate()) {
                    android.os.Process.killProcess(android.os.Process
                            .myPid());
                }
                dialog.dismiss();

            }
        });

        Dialog noticeDialog = builder.create();
        // Back, touches outside the dialog and cancel are all blocked, so the user must pick one
        // of the two buttons.
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Returning true consumes only the search key so it cannot dismiss the prompt;
                // back is already blocked by setCancelable(false).
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }

        });
        noticeDialog.show();
    }

    /**
     * Runs the download off the calling thread and reports back only through mHandler messages and
     * the shared progress field.
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/";
                    // The target folder is download under the external storage root; the file is
                    // always gcbcz.apk, and FileOutputStream overwrites any earlier copy.
                    mSavePath = sdpath + "download";
                    URL url = new URL(updateInfo.path);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    // Connects before calling getContentLength, whose byte total is the divisor
                    // for progress.
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        // mkdir creates only this one folder level under the storage root.
                        file.mkdir();
                    }

                    File apkFile = new File(mSavePath, "gcbcz.apk");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // Reads up to 1024 bytes; at end of stream numread is -1.
                        int numread = is.read(buf);
                        // Running byte total; for example, 512000 bytes of a 1024000-byte length
                        // gives progress (int)(0.5 * 100) = 50.
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // A read of zero or fewer bytes ends the download: the file path goes to
                        // mHandler as DOWNLOAD_FINISH, which installs it.
                        if (numread <= 0) {
                            // 下载完成
                            Message msg = mHandler.obtainMessage(DOWNLOAD_FINISH,
                                    apkFile.toString());
                            mHandler.sendMessage(msg);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    // Reached both after a finished download and after cancelUpdate stops the
                    // loop.
                    fos.close();
                    is.close();
                } else {
                    // Storage was not mounted when the thread ran, so the handler shows the
                    // no-card stop dialog.
                    mHandler.sendEmptyMessage(DOWNLOAD_SDCARD_NO);
                }
            } catch (MalformedURLException e) {
                // A bad URL is only logged; no failure message is posted.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Deletes the partly written APK, then posts DOWNLOAD_FAILED so the user sees the
                // network error dialog.
                new File(mSavePath, "gcbcz.apk").delete();
                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            }
            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    }

    /**
     * 安装APK
     */
    private void installApk(String filename) {
        File apkfile = new File(filename); // 在下载的时候，要传过来  
        // Does nothing if the file is missing.
        if (apkfile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
            // Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            mContext.startActivity(i);
        }
    }

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        //下载框界面  
        View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
        //进度条  
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 取消更新  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only sets the flag; the thread stops after its current chunk and then
                // dismisses nothing more than this already closed dialog.
                dialog.dismiss();
                // 设置取消状态  
                cancelUpdate = true;
                //强制升级时按取消，直接退出程序.
                if (App.Instance.VERSION_UPDATE != null
                        && App.Instance.VERSION_UPDATE.ForceUpdate()) {
                    android.os.Process.killProcess(android.os.Process
                            .myPid());
                }
            }
        });
        // mProgress is assigned before the download starts below, since the first DOWNLOAD message
        // calls setProgress on it.
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        //屏蔽点击空白处取消事件
        mDownloadDialog.setCanceledOnTouchOutside(false);
        // Like the prompt, this dialog closes only through its cancel button or when the download
        // thread dismisses it.
        mDownloadDialog.setCancelable(false);
        // 下载APK  
        downloadApk();
    }

    /**
     * 开启新线程下载  
     */
    private void downloadApk() {
        // Starts the worker and returns at once; results come back through mHandler.
        downloadApkThread downloadApk = new downloadApkThread();
        downloadApk.start();
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates this object; dialogs and the progress bar are touched only there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reads the progress field when the message is handled, which may already be newer
                // than when the message was sent.
                case DOWNLOAD:
                    // 设置进度条位置  
                    mProgress.setProgress(progress);
                    break;
                // msg.obj is the APK path string that the thread attached.
                case DOWNLOAD_FINISH:
                    // 安装文件  
                    installApk((String) msg.obj);
                    break;
                case DOWNLOAD_SDCARD_NO:
                    showStopDialog("没有SDCard，请安装SDCard后升级");
                    break;
                case DOWNLOAD_SDCARD_NO_ENOUGH:
                    showStopDialog("SDCard剩余大小不足下载，请整理SDCard后升级");
                    break;
                case DOWNLOAD_FAILED:
                    showStopDialog("下载失败，请检查网络后重试");
                    break;
            }
        }
    };

    /**
     * Tells why the update can't go on. Its button ends the app when the update is forced.
     */
    private void showStopDialog(String text) {
        // Uses the task_dialog style and blocks cancel so that only the supplied button closes it.
        final Dialog dialog = new Dialog(mContext, R.style.task_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View.OnClickListener Listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (App.Instance.VERSION_UPDATE != null
                        && App.Instance.VERSION_UPDATE.ForceUpdate()) {
                    android.os.Process.killProcess(android.os.Process
                            .myPid());
                }
                dialog.dismiss();
            }
        };
        ToastDialog.showDialog(mContext, dialog, text, Listener);
    }

    // 判断SDCard的空间大小  
    public boolean isavail() {
        // Stays false when storage is not mounted.
        boolean isavail = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            long blocksize = (long) sf.getBlockSize();
            long availaBlocks = sf.getAvailableBlocks();
            // Free space in whole MB is computed with long division before it becomes a double;
            // 2560 blocks of 4096 bytes gives exactly 10, which fails the strict greater-than test
            // against 10.
            double SDFree = (availaBlocks * blocksize / 1024 / 1024);
            // Required free space in MB, parsed from a string.
            String apkcapacity = "10";
            double apkCap = Double.parseDouble(apkcapacity);
            isavail = SDFree > apkCap ? true : false;
        }
        return isavail;
    }

    // 判断SDCard是否存在
    public boolean isSdcard() {
        // True only for MEDIA_MOUNTED; a read-only mount reports a different state and counts as
        // no card.
        boolean isSdcard = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            isSdcard = true;
        }
        return isSdcard;
    }
}
