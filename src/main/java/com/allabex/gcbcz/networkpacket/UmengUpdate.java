/*
 * Runs the in-app update flow. init configures UmengUpdateAgent and starts a check; its listener
 * stores the response in updateInfo and shows a confirm dialog, but only for status 0. Confirming
 * checks that external storage is mounted and has more than 10 MB free. It then shows a progress
 * dialog and starts a background thread that downloads updateInfo.path to download/gcbcz.apk on
 * external storage. The thread and the UI share the fields progress and cancelUpdate and talk
 * through mHandler messages, which move the bar and finally launch the package installer. Whenever
 * App.Instance.VERSION_UPDATE reports a forced update, declining, cancelling or hitting a storage
 * error kills the process.
 */
package com.allabex.gcbcz.networkpacket;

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

public class UmengUpdate {
    /**
     * Percentage written by the download thread and read by mHandler each time a DOWNLOAD message
     * arrives, so the bar always shows the latest value written.
     */
    private int progress;
    /**
     * Assigned in showDownloadDialog before the download thread starts, because mHandler calls
     * setProgress on it for every DOWNLOAD message.
     */
    private ProgressBar mProgress;
    /**
     * Dismissed by the download thread at the end of run, whether the download finished, was
     * cancelled or hit a caught exception.
     */
    private Dialog mDownloadDialog;
    /* 下载包安装路径 */
    private String mSavePath;
    /**
     * Values of Message.what understood by mHandler.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_SDCARD_NO = 3;
    private static final int DOWNLOAD_SDCARD_NO_ENOUGH = 4;
    /* 是否取消更新 */
    private boolean cancelUpdate = false;
    /**
     * Set by init; updateDialog, the handler dialogs and installApk all need it, so init must run
     * first.
     */
    Context mContext;
    /**
     * Saved by the update listener; the download thread reads its path field as the APK URL.
     */
    UpdateResponse updateInfo;

    public void init(Context context) {
        mContext = context;
        // Allows updates on any network and turns on delta updates.
        UmengUpdateAgent.setUpdateOnlyWifi(false);//设置是否仅wifi网络更新：
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.setDeltaUpdate(true);//设置是否增量更新：
        //关闭自动更新：
        UmengUpdateAgent.setUpdateAutoPopup(false);

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                // Only status 0 keeps the response and prompts; every other status is ignored
                // without any message.
                switch (updateStatus) {
                    case 0:
                        // Stored on the outer instance because downloadApkThread reads
                        // updateInfo.path later, on its own thread.
                        UmengUpdate.this.updateInfo = updateInfo;
                        updateDialog(updateInfo);
                        break;
                    default:
                        break;
                }
            }
        });
        // Starts the check; the result arrives later through the listener registered above.
        UmengUpdateAgent.update(context);
    }

    /*
     * 显示更新dialog
     */
    public void updateDialog(final UpdateResponse updateInfo) {
        // Builds the prompt that offers the update, with a confirm button and a postpone button.
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件更新");

        // The server's HTML alert text is used only when VERSION_UPDATE exists, NeedUpdate is true
        // and alert_text is non-empty; otherwise a fixed prompt is shown.
        if (App.Instance.VERSION_UPDATE != null && App.Instance.VERSION_UPDATE.NeedUpdate() && !XString.IsEmpty(App.Instance.VERSION_UPDATE.alert_text)) {
            builder.setMessage(Html.fromHtml(App.Instance.VERSION_UPDATE.alert_text));
        } else {
            builder.setMessage("检测到新版本，立即更新吗");
        }
        builder.setPositiveButton("更新", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Mount state is checked first, then free space. Either failure shows a
                // ToastDialog whose button kills the process for a forced update and otherwise
                // just closes the notice.
                if (isSdcard()) {
                    if (isavail()) {
                        // Only this path reaches the download, since showDownloadDialog ends by
                        // starting the thread.
                        showDownloadDialog();
                    } else {
                        final Dialog dialogNO_ENOUGH = new Dialog(UmengUpdate.this.mContext, R.style.task_dialog);
                        dialogNO_ENOUGH.setCancelable(false);
                        dialogNO_ENOUGH.setCanceledOnTouchOutside(false);
                        View.OnClickListener ListenerNO_ENOUGH = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ForceUpdate is evaluated at click time, so the current
                                // VERSION_UPDATE decides whether the app exits.
                                if (App.Instance.VERSION_UPDATE != null && App.Instance.VERSION_UPDATE.ForceUpdate()) {
                                    android.os.Process.killProcess(android.os.Process.myPid()); //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                                }
                                dialogNO_ENOUGH.dismiss();
                            }
                        };
                        ToastDialog.showDialog(UmengUpdate.this.mContext, dialogNO_ENOUGH, "SDCard剩余大小不足下载，请整理SDCard后升级", ListenerNO_ENOUGH);
                    }
                } else {
                    final Dialog dialogNOsdcard = new Dialog(UmengUpdate.this.mContext, R.style.task_dialog);
                    dialogNOsdcard.setCancelable(false);
                    dialogNOsdcard.setCanceledOnTouchOutside(false);
                    View.OnClickListener Listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (App.Instance.VERSION_UPDATE != null && App.Instance.VERSION_UPDATE.ForceUpdate()) {
                                android.os.Process.killProcess(android.os.Process.myPid()); //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                            }
                            dialogNOsdcard.dismiss();
                        }
                    };
                    ToastDialog.showDialog(UmengUpdate.this.mContext, dialogNOsdcard, "没有SDCard，请安装SDCard后升级", Listener);
                }
            }
        });

        // For a forced update the postpone button ends the process, so such an update cannot be
        // deferred.
        builder.setNegativeButton("稍后", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (App.Instance.VERSION_UPDATE != null && App.Instance.VERSION_UPDATE.ForceUpdate()) {
                    android.os.Process.killProcess(android.os.Process.myPid()); //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                }
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        // Neither back nor an outside touch can close the prompt, so the user must press one of
        // the two buttons.
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the search key; every other key keeps its default
                // handling.
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        noticeDialog.show();
    }

    /**
     * Runs the download off the calling thread; progress and completion come back through
     * mHandler.
     */
    private void downloadApk() {
        new downloadApkThread().start();
    }

    /*
     * 下载apk
     */

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            // Mount state is checked again here because it can change after the dialog check; when
            // unmounted, DOWNLOAD_SDCARD_NO is posted instead.
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/";
                    // The APK goes into a "download" folder directly under the external storage
                    // root.
                    mSavePath = sdpath + "download";
                    URL url = new URL(updateInfo.path);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        // mkdir creates only this last folder, relying on the storage root already
                        // existing.
                        file.mkdir();
                    }
                    // A fixed file name means each download overwrites the previous one.
                    File apkFile = new File(mSavePath, "gcbcz.apk");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    // Running total of bytes read, used to work out the percentage.
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        int numread = is.read(buf);
                        // The percentage is computed in float before truncating; for example,
                        // count 1,024,000 of length 2,048,000 gives 0.5 × 100 = 50.
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // read returns -1 at end of stream. This posts DOWNLOAD_FINISH with the
                        // file path as obj, which the handler passes to installApk.
                        if (numread <= 0) {
                            // 下载完成
                            Message msg = mHandler.obtainMessage(DOWNLOAD_FINISH, apkFile.toString());
                            mHandler.sendMessage(msg);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    // Reached after completion or after cancelUpdate stops the loop at the end of
                    // an iteration.
                    fos.close();
                    is.close();
                } else {
                    // mHandler turns this into the no-storage notice.
                    mHandler.sendEmptyMessage(DOWNLOAD_SDCARD_NO);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // After a caught exception, control falls through to the dismiss call, so the
                // progress dialog closes and no install starts.
                e.printStackTrace();
            }
            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    }

    /*
    * 安装apk
    * */
    private void installApk(String filename) {
        // Returns silently when the file is absent, so nothing opens.
        File apkfile = new File(filename);
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A new-task flag is required when starting an activity from a context that is not an
        // Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(android.content.Intent.ACTION_VIEW);
        // A file URI plus the APK MIME type routes the intent to the system package installer.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates this object, so that
     * thread needs a Looper, and every case below runs on it.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // DOWNLOAD carries no data; the handler reads the shared progress field instead.
            switch (msg.what) {
                // 正在下载
                case DOWNLOAD:
                    // 设置进度条
                    mProgress.setProgress(progress);
                    break;
                // msg.obj holds the APK path string set by the download thread.
                case DOWNLOAD_FINISH:
                    // 安装文件
                    installApk((String) msg.obj);

                    break;
                // Same kill-or-dismiss notice that updateDialog shows when storage is missing.
                case DOWNLOAD_SDCARD_NO:
                    final Dialog dialog = new Dialog(UmengUpdate.this.mContext, R.style.task_dialog);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    View.OnClickListener Listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (App.Instance.VERSION_UPDATE != null && App.Instance.VERSION_UPDATE.ForceUpdate()) {
                                android.os.Process.killProcess(android.os.Process.myPid()); //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                            }
                            dialog.dismiss();
                        }
                    };
                    ToastDialog.showDialog(UmengUpdate.this.mContext, dialog, "没有SDCard，请安装SDCard后升级", Listener);
                    break;
                // Insufficient-space notice, with the same forced-update exit on its button.
                case DOWNLOAD_SDCARD_NO_ENOUGH:
                    final Dialog dialogNO_ENOUGH = new Dialog(UmengUpdate.this.mContext, R.style.task_dialog);
                    dialogNO_ENOUGH.setCancelable(false);
                    dialogNO_ENOUGH.setCanceledOnTouchOutside(false);
                    View.OnClickListener ListenerNO_ENOUGH = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (App.Instance.VERSION_UPDATE != null && App.Instance.VERSION_UPDATE.ForceUpdate()) {
                                android.os.Process.killProcess(android.os.Process.myPid()); //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                            }
                            dialogNO_ENOUGH.dismiss();
                        }
                    };
                    ToastDialog.showDialog(UmengUpdate.this.mContext, dialogNO_ENOUGH, "SDCard剩余大小不足下载，请整理SDCard后升级", ListenerNO_ENOUGH);
                    break;
                default:
                    break;
            }
        }
    };

    /*
  * 显示下载对话框
  * */
    private void showDownloadDialog() {
        // Builds the progress dialog and then starts the download.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        // Cancelling sets cancelUpdate, which the loop sees only after its current chunk is
        // written; a forced update also kills the process.
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelUpdate = true;
                if (App.Instance.VERSION_UPDATE != null && App.Instance.VERSION_UPDATE.ForceUpdate()) {
                    android.os.Process.killProcess(android.os.Process.myPid()); //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                }
            }
        });
        // Both mDownloadDialog and mProgress are assigned before downloadApk runs, because the
        // thread dismisses one and the handler updates the other.
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.setCancelable(false);
        // 下载文件
        downloadApk();
    }

    /**
     * Free space is available blocks times block size, divided by 1024 twice in long arithmetic,
     * so it is truncated to whole MB. It must be strictly greater than 10. For example, 5,000
     * blocks of 4,096 bytes give 20,480,000 bytes, which is 19 MB, so the result is true; 10.9 MB
     * truncates to 10 and gives false. The method also returns false when storage is not mounted.
     */
    public boolean isavail() {
        boolean isexists = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // 获取block的SIZE
            long blockSize = stat.getBlockSize();
            // 可使用的Block的数量
            long availableBlocks = stat.getAvailableBlocks();
            // 剩余空间
            long maxCount = availableBlocks * blockSize;
            // 换算成M
            double avial = maxCount / 1024 / 1024;
            // 需要的空间
            String capacity = "10";

            double apkcapacity = Double.parseDouble(capacity);
            if (avial > apkcapacity) {
                isexists = true;
            } else {
                isexists = false;
            }
        }
        return isexists;
    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED.
     */
    public boolean isSdcard() {
        boolean isexists = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            isexists = true;
        } else {
            isexists = false;
        }
        return isexists;
    }
}
