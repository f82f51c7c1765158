/*
 * Base activity for the app's screens. On creation it caches the screen size in App, takes an id
 * from XID for GetUniqueId, tints the status bar and calls the push agent's onAppStart. Over the
 * lifecycle it closes the keyboard on start, tracks pause state in OnPaused, records itself as the
 * last activity on resume and unregisters from XBus on destroy. Subclasses also get shared
 * helpers: setting titles, filtering search text, calling a number, dimming the window, checking
 * network and camera, clearing cookies, login-gated navigation and runtime permission requests.
 */
package com.allabex.gcbcz.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.HasUniqueId;
import com.umeng.message.PushAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.manager.ConfigManager;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.SystemBarTintManager;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XID;
import com.allabex.gcbcz.util.XKeyboard;
import com.allabex.gcbcz.util.XString;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XActivity extends AppCompatActivity implements HasUniqueId {

    private static final String TAG = XActivity.class.getSimpleName();

    /**
     * Static, so every instance shares one pattern, compiled on the first StringFilter call.
     */
    static Pattern SEARCH_STRING_FILTER;
    public int loadingPage;
    public int UID;
    public XActivity Parent;
    public ActionBar AB;
    protected  SystemBarTintManager tintManager;
    /**
     * Set to true in onPause and PauseActivity, and back to false in onResume, so it reads true
     * while the screen is not in the foreground.
     */
    public boolean OnPaused = false;
    public AtomicBoolean isRefresh = new AtomicBoolean(false);

    /**
     * Used for every permission group below, so a result callback sees 124 whichever group was
     * requested.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Day_Theme);
        // The display size is measured only while App.DISPLAY_WIDTH is still 0, so the first
        // activity created fills the shared values and later ones reuse them.
        if (App.DISPLAY_WIDTH==0){
            App.DISPLAY_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
            App.DISPLAY_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
        }
            // The id is kept for the whole life of the activity and returned by GetUniqueId.
            UID = XID.Get();
            Parent = this;

        // The translucent-status flag is cleared from KitKat on, so the tint manager below colours
        // a plain status bar.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            statusBarTintColorChange(R.color.status_bar);
        PushAgent.getInstance(this).onAppStart();//友盟统计
    }
    /**
     * Needs tintManager, which is created in onCreate. Subclasses call this after super.onCreate
     * to swap in another colour resource.
     */
    protected void statusBarTintColorChange(int resourceId){
        tintManager.setStatusBarTintResource(resourceId);
    }
    //    关闭  虚拟键盘
    @Override
    protected void onStart() {
        super.onStart();
        CloseKeyboard();
    }

    //关闭键盘
    public void CloseKeyboard() {
        XKeyboard.Close(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any App loading dialog whenever the activity leaves the screen, so a dialog
        // never outlives its screen.
        App.CancelLoadingDialog();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the app's most recent one on each resume.
        App.Instance.setLastActivity(this);
        OnPaused = false;
    }

    /**
     * Does nothing while AB is null, and this class never assigns AB, so a subclass must set it
     * first. A null title is also ignored. SetActionBarSubTitle below follows the same rule.
     */
    public void SetActionBarTitle(final String src){
        if (AB!=null&&src!=null){
            AB.setTitle(src);
        }
    }

    public void SetActionBarSubTitle(final String src){
        if (AB!=null&&src!=null){
            AB.setSubtitle(src);
        }
    }

    public void PauseActivity() {
        OnPaused = true;
    }


    /**
     * Removes every character in the class below, both ASCII and full-width punctuation plus
     * newline, carriage return, tab and backslash, then trims. For example, "a,b！ c\n" becomes "ab
     * c". A null str throws from matcher.
     */
    public static String StringFilter(String str) {

        if (SEARCH_STRING_FILTER == null) {
            String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&amp;*（）——+|{}【】‘；：”“’。，、？＆¿¡\\n\\r\\t\\\\'‘]";
            SEARCH_STRING_FILTER = Pattern.compile(regEx);
        }
        Matcher matcher = SEARCH_STRING_FILTER.matcher(str);
        return matcher.replaceAll("").trim();
    }

    @Override
    protected void onPause() {
        OnPaused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from XBus before the super call and drops the self reference held in Parent.
        XBus.Unregister(this);
        Parent = null;
        super.onDestroy();

    }


    /***
     * 拨打电话
     *
     * @param num
     */
    public void CallPhone(String num) {
        // Places the call directly only when CALL_PHONE is usable. If the permission is missing,
        // or starting ACTION_CALL throws, it falls back to dialPhone, which only opens the dialer
        // with the number filled in.
        if (canCallPhone()){
            try {
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                dialPhone(num);
            }
        }else{
            dialPhone(num);
        }
    }
    /**
     * Any failure to start the dialer is printed and swallowed, so the call request ends quietly.
     */
    private void dialPhone(String num){
        try {
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Call400() {
        CallPhone(ConfigManager.getPhone400());
    }



    /**
     * 通过设置Window的FLAG_DIM_BEHIND，就可以让Window后面的内容变暗
     * 此方法用于改变背景的透明度，从而达到“后面的内容变暗”的效果
     *
     * @param bgAlpha
     *            屏幕透明度0.0~1.0 1表示完全不透明
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // The dim flag is added on every call and not removed here, so passing 1.0 restores full
        // opacity but leaves the flag set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }


    @Override
    public int GetUniqueId() {
        return UID;
    }

    /**
     * The anonymous class name is the enclosing class name followed by '$' and a suffix. Cutting
     * at the last '$' leaves "com.allabex.gcbcz.base.XActivity". Because the method is
     * static, that is the result even when called through a subclass.
     */
    public static String GetClassName() {
        String clazzName = new Object() {
            public String getClassName() {
                String clazzName = this.getClass().getName();
                return clazzName.substring(0, clazzName.lastIndexOf('$'));
            }
        }.getClassName();
        return clazzName;
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it returns
     * that network's isAvailable value.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }



    //清除cookies
    public static void ClearCookies(Context context) {
        // From API 22 the asynchronous removeAllCookies is followed by flush to persist the
        // removal. Older versions wrap the legacy removal calls in a CookieSyncManager sync.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1){
            Log.d("cifer","Using ClearCookies code for API >="+String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        } else {
            Log.d("cifer","Using ClearCookies code for API <"+String.valueOf(Build.VERSION_CODES.LOLLIPOP));
            android.webkit.CookieSyncManager cookieSyncMngr=android.webkit.CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            android.webkit.CookieManager cookieManager=android.webkit.CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public void startActivityWithLogin(Class aCls){
        if (aCls!=null){
            Intent intent;
            // A missing session or a session id below 1 counts as logged out, and the login screen
            // opens instead of aCls. A null aCls starts nothing.
            if (App.SESSION==null||App.SESSION.id<1){
                intent=new Intent(XActivity.this,ActivityLogin_.class);
            }else{
                intent = new Intent(XActivity.this, aCls);
            }
            startActivity(intent);
        }
    }
    public void startActivityWithLogin(Intent intent){
        Intent i;
        // Same login rule as above. When logged out, the given intent and its extras are dropped
        // in favour of the login screen.
        if (App.SESSION==null||App.SESSION.id<1){
             i=new Intent(XActivity.this,ActivityLogin_.class);
        }else{
             i = intent;
        }
        startActivity(i);
    }
    public boolean hasCamera() {
        PackageManager pckMgr = getPackageManager();
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // True when at least one installed activity handles the image-capture intent as a default
        // action.
        List<ResolveInfo> list = pckMgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return  (list.size()>0);
    }



//    多权限动态请求开始

    /**
     * 定位权限
     */
    public void permissionsGPSCheck() {
        // Each check method builds a list of only the still-missing permissions and hands it to
        // requestPer. Below API 23 they do nothing, because permissions are granted at install.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<String>();
             addPermission(permissions,Manifest.permission.ACCESS_FINE_LOCATION);
            requestPer(permissions);
        }
    }
    /**
     * 照相机
     */
    public void permissionsCameraCheck() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<String>();
            addPermission(permissions,Manifest.permission.CAMERA);
            requestPer(permissions);
        }
    }

    /**
     *1 电话权限
     *打电话权限 需要两个权限。。
     *
     */
    public void permissionsPhoneCheck(){
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<String>();
            addPermission(permissions, Manifest.permission.READ_PHONE_STATE);
            addPermission(permissions,Manifest.permission.CALL_PHONE);
            requestPer(permissions);
        }
    }
    /**
     * Below API 23 this is always true. From 23 on it reflects the current CALL_PHONE grant.
     */
    public boolean canCallPhone(){
      return  Build.VERSION.SDK_INT >= 23 ? (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED):true;
    }

    /**
     * 2
     */
    public void permissionsStorageCheck(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
            requestPer(permissions);
        }
    }

    /**
     *3
     * 短信权限
     */
    public void permissionsSMSCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            addPermission(permissions, Manifest.permission.RECEIVE_SMS);
            addPermission(permissions, Manifest.permission.READ_SMS);
            requestPer(permissions);
        }

    }


    /**
     * 4
     * 主界面请求的权限
     */
    public void permissionsMainCheck() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
            addPermission(permissions, Manifest.permission.READ_PHONE_STATE);
            addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
            requestPer(permissions);
        }
    }
    /**
     * 全部权限
     */
    public void permissionsCheckAll() {
        // Asks for the union of all the groups above in a single system dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
            addPermission(permissions, Manifest.permission.CAMERA);
            addPermission(permissions, Manifest.permission.READ_PHONE_STATE);
            addPermission(permissions, Manifest.permission.CALL_PHONE);
            addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
            addPermission(permissions, Manifest.permission.RECEIVE_SMS);
            addPermission(permissions, Manifest.permission.READ_SMS);
            requestPer(permissions);
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Adds the permission to the list only if it is not granted. It returns false when it is
        // missing and no rationale should be shown, and true otherwise.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPer(List<String> permissionsList) {
        // An empty list means everything is already granted, so no dialog is shown.
        if (permissionsList.size() > 0) {
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

 public  void  getPhoneNum(){
        // Runs only while App.PHONE_NUM is empty. A missing READ_PHONE_STATE grant surfaces as a
        // SecurityException and a toast asking the user to grant it.
        if( XString.IsEmpty(App.PHONE_NUM)) {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                String num = tm.getLine1Number();
                if (!XString.IsEmpty(num)) {
                    // Drops the first three characters and keeps the rest only if exactly 11
                    // remain. For example, a 14-character line number keeps its last 11, while a
                    // 13-character one resets PHONE_NUM to null.
                    App.PHONE_NUM = num.substring(3);
                    if (App.PHONE_NUM.length()!=11){
                        App.PHONE_NUM=null;
                    }
                }
            } catch (SecurityException e1){
                e1.printStackTrace();
                XUI.Toast("请去设置获取权限");
            }catch(Exception e){
                e.printStackTrace();
            }
        }

 }
 //    多权限动态请求结束

}
