/*
 * Shows and edits the signed-in user's profile. Once views are bound it requests the profile, and
 * an event-bus subscriber fills the labels and stores the result as the session. Avatar changes go
 * through a bottom popup that launches the camera or gallery through CropHelper; onActivityResult
 * hands the result back to CropHelper, whose XCropHandler calls handleImage to show and upload the
 * image. A chosen area id and the uploaded avatar URL stay pending until modifyUserProfile posts
 * them, which happens after an upload and again in onStop. The needRefresh flag makes onStart
 * reload the profile after a plain startActivity, such as opening the edit screens.
 */
package com.allabex.gcbcz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.android.volley.http.ApiRequestFile;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.cropimage.BitmapUtil;
import com.allabex.gcbcz.cropimage.CropHandler;
import com.allabex.gcbcz.cropimage.CropHelper;
import com.allabex.gcbcz.cropimage.CropParams;
import com.allabex.gcbcz.dialog.RetryDialog;
import com.allabex.gcbcz.io.XFile;
import com.allabex.gcbcz.io.XGlide;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.model.networkpacket.AreaTree;
import com.allabex.gcbcz.model.networkpacket.AvatarUrl;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.ui.WheelSelector;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_user_info)
public class ActivityUserInfo extends XActivity {
    /**
     * Also used as the page name reported to MobclickAgent in onPause and onResume.
     */
    private static final String TAG = ActivityUserInfo.class.getSimpleName();

    /**
     * Also passed as the request tag, both for the first load and for the retry issued from the
     * error dialog.
     */
    private static final String GET_PROFILE_URL = "https://api.app.example/home/get-profile";
    private static final String UPLOAD_IMAGE_URL = "https://api.app.example/home/avatar/upload";

    @ViewById(R.id.real_user_name)
    TextView realName;
    @ViewById(R.id.user_name_nick)
    TextView userName;
    @ViewById(R.id.user_telephone_num)
    TextView phoneNum;
    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.root_view)
    RelativeLayout root;
    @ViewById(R.id.user_location_addr)
    TextView location;
    @ViewById(R.id.sexuality)
    TextView sexuality;
    @ViewById(R.id.user_icon_res)
    ImageView userIcon;

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    /**
     * The null check covers calls made before view injection has bound Title.
     */
    public void SetBarTitle(CharSequence Title) {
        if (this.Title != null) {
            this.Title.setText(Title);
        }
    }

    /**
     * Stays null until the first successful profile response. The edit handlers and
     * modifyUserProfile check for null before using it.
     */
    UserProfile userProfile;
    WheelSelector areaSelector;
    /**
     * Set from the upload response and cleared once modifyUserProfile has sent it.
     */
    String userAvatarUrl;
    /**
     * A value of 0 means no pending area change; modifyUserProfile resets it to 0 after posting.
     */
    int area_id = 0;
    /**
     * EventBus matches events by raw class, so both subscribers receive every VolleyResponse; this
     * id, together with UID, picks out the right response.
     */
    public static final int REQUEST_GET_PROFILE = 1;
    public static final int REQUEST_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionsCameraCheck();
    }

    @AfterViews
    void afterLayoutReady() {
        SetBarTitle(L.S(R.string.user_info_title));
        // Must exist before the popup buttons can reach takePhoto or choosePhoto, which write into
        // it.
        mCropParams = new CropParams(App.Instance);

        xCropHandler = new XCropHandler(this);
        // Without a session the screen closes before any request is sent.
        if (App.SESSION == null) {
            finish();
            return;
        }
        RefreshData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is limited to the started state, so responses that arrive while the screen
        // is stopped are not delivered here.
        XBus.Register(this);
        if (App.SESSION != null) {
            // The avatar is read from the session, which requestGetProfile replaces, so the next
            // onStart shows the refreshed avatar_url.
            XGlide.LoadAvatar(App.SESSION.avatar_url, userIcon);
        } else {
            userIcon.setImageResource(R.drawable.ic_head);
        }
        // True only after a plain startActivity, so returning from the edit or password screens
        // reloads the profile; the flag is then reset.
        if (needRefresh.get()) {
            RefreshData();
            needRefresh.set(false);
        }
    }

    /**
     * The loading dialog shown here is closed in requestGetProfile, whether the response succeeded
     * or failed.
     */
    void RefreshData() {
        Log.e("xht", "get user profile:" + GET_PROFILE_URL);
        ApiRequest.GET(this, GET_PROFILE_URL, UserProfile.class)
                .TagAndCancel(GET_PROFILE_URL)
                .RequestId(REQUEST_GET_PROFILE)
                .Run();
        App.ShowLoadingDialog(this);
    }

    /**
     * Runs only after userProfile has been set. A gender other than the two handled values leaves
     * the label as it was.
     */
    void afterDataReady() {
        setText(realName, userProfile.real_name);
        userName.setText(userProfile.username);
        phoneNum.setText(userProfile.phone);
        if (userProfile.gender.equals("male")) {
            setText(sexuality, "男");
        } else if (userProfile.gender.equals("female")) {
            setText(sexuality, "女");
        }

        AreaTree areaTree = userProfile.GetAreaTree();
        if (areaTree != null) {
            // Resolves the province, city and county ids against the area selector data; an empty
            // result keeps the existing label text.
            String area = SelectorData.GetText(App.Instance.getRM().getAreaSelect(), areaTree.province_id, areaTree.city_id, areaTree.county_id);
            if (!XString.IsEmpty(area)) {
                setText(location, area);
            }
        }
    }

    @Click(R.id.modify_user_profile)
    void resetPassClick() {
        // startActivity is overridden below, so this also sets needRefresh and the profile reloads
        // on return.
        Intent intent = new Intent(this, ActivityModifyPassword_.class);
        startActivity(intent);
    }

    @Click(R.id.modify_user_info)
    void modifyUserIcon() {
        // The popup is built once and reused; the button listeners read the pw field when clicked,
        // so it is assigned by then.
        if (pw == null) {
            final View view = getLayoutInflater().inflate(R.layout.pop_modify_user_icon, null, false);
            Button takePic = (Button) view.findViewById(R.id.take_pic);
            Button choose = (Button) view.findViewById(R.id.choose_from_alum);
            takePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    pw.dismiss();
                }
            });

            choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePhoto();
                    pw.dismiss();
                }
            });

            Button cancel = (Button) view.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pw != null) {
                        pw.dismiss();
                    }
                }
            });

            pw = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pw.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // An ACTION_UP above the top of pop_layout, in popup view coordinates,
                    // dismisses the popup. For example, with a top of 200, a release at y=150
                    // dismisses and one at 250 does not. Returning false lets the touch continue
                    // to normal handling.
                    int height = view.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            pw.dismiss();
                        }
                    }
                    return false;
                }
            });
        }

        ColorDrawable cd = new ColorDrawable(0x000000);
        pw.setBackgroundDrawable(cd);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window while the popup is shown; the dismiss listener restores alpha
        // to 1.
        params.alpha = 0.4f;
        getWindow().setAttributes(params);

        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw.update();
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and only leaves the screen when no popup is showing.
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    PopupWindow pw;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results, launched with codes 128 and 127 or through handleIntent, all
        // go to CropHelper, which reports back through xCropHandler.
        CropHelper.handleResult(xCropHandler,  requestCode, resultCode, data);
    }


    @Click(R.id.modify_real_name)
    void modifyRealName() {
        if (userProfile == null) {
            XUI.Toast("获取身份信息失败，请下次再试");
            return;
        }
        Intent intent = new Intent(this, ActivityModifyUser_.class);
        // The edit screen receives the current profile as JSON plus a mode number: 1 here for the
        // real name, 2 for sexuality below.
        intent.putExtra("modify_user_info", 1);
        intent.putExtra("user_profile", userProfile.ToJsonString());
        startActivity(intent);
    }

    @Click(R.id.modify_sexuality)
    void modifySexuality() {
        if (userProfile == null) {
            XUI.Toast("获取身份信息失败，请下次再试");
            return;
        }
        Intent intent = new Intent(this, ActivityModifyUser_.class);
        intent.putExtra("user_profile", userProfile.ToJsonString());
        intent.putExtra("modify_user_info", 2);
        startActivity(intent);
    }

    @Click(R.id.modify_location)
    void selectLocation() {
        try {
            if (areaSelector == null) {
                // Built once with three wheel levels. A level id of 0 means that level was not
                // chosen, so the deepest nonzero id becomes area_id and the label joins the chosen
                // names with "/". For example, ids (11, 1101, 0) set area_id to 1101 and show
                // "value0/value1". A repeated selection of the same id leaves the label untouched.
                areaSelector = new WheelSelector(this, App.Instance.getRM().getAreaSelect(), 3, new WheelSelector.onSelectListener() {
                    @Override
                    public void onSelect(int level0, String value0, int level1, String value1, int level2, String value2) {
                        if (level1 == 0) { //province
                            if (area_id != level0) {
                                area_id = level0;
                                ActivityUserInfo.this.setText(location, value0);
                            }
                            return;
                        } else if (level2 == 0) { //city
                            if (area_id != level1) {
                                area_id = level1;
                                ActivityUserInfo.this.setText(location, value0 + "/" + value1);
                            }
                            return;
                        } else { //area
                            if (area_id != level2) {
                                area_id = level2;
                                ActivityUserInfo.this.setText(location, value0 + "/" + value1 + "/" + value2);
                            }
                        }
                    }
                });
            }
            areaSelector.Show(root);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels filled from profile data or selections get this fixed text color along with their
     * text.
     */
    private void setText(TextView textView, String src) {
        textView.setTextColor(Color.parseColor("#585858"));
        textView.setText(src);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestGetProfile(VolleyResponse<UserProfile> response) {
        if (response.RequesterId == UID && response.RequestId == REQUEST_GET_PROFILE) {
            App.CancelLoadingDialog();
            if (response.Error != null) {
                // No retry dialog is shown while paused. Permission-denied and offline errors show
                // nothing; any other error offers a retry.
                if (!OnPaused) {
                    try {
                        switch (response.Error.ErrorCode) {
                            case ApiRequest.PERMISSION_DENIED:
                            case ApiRequest.USER_OFFLINE_STATE:
                                break;
                            default: {
                                RetryDialog dialog = new RetryDialog(this);
                                dialog.SetCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                // Cancelling or dismissing the dialog closes the screen; confirm
                                // repeats the same profile request with a new loading dialog.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                                dialog.SetConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ApiRequest.GET(ActivityUserInfo.this, GET_PROFILE_URL, UserProfile.class)
                                                .TagAndCancel(GET_PROFILE_URL)
                                                .RequestId(REQUEST_GET_PROFILE)
                                                .Run();
                                        App.ShowLoadingDialog(ActivityUserInfo.this);
                                    }
                                });
                                dialog.show();
                            }
                            break;
                        }
                    }catch (Exception e){
                    }
                }
            } else {
                // A successful response becomes both this screen's profile and the app session
                // before the labels are filled.
                userProfile = response.Result;
				App.SESSION = userProfile;
				UserProfile.SetSession(App.SESSION);
                afterDataReady();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestImage(VolleyResponse<AvatarUrl> response) {
        // The loading dialog from handleImage is closed here. On success the returned URL is
        // queued and posted right away through modifyUserProfile.
        if (response.RequesterId == UID && response.RequestId == REQUEST_IMAGE) {

            App.CancelLoadingDialog();
            if (response.Error != null) {
                XUI.Toast("上传头像失败");
            } else {
                XUI.Toast("上传头像成功");
                AvatarUrl result = response.Result;
                userAvatarUrl = result.avatar_url;
                modifyUserProfile();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        XBus.Unregister(this);
        // Posts any pending area change on leaving. Its response is not handled, because the POST
        // carries no RequestId and the bus is already unregistered.
        modifyUserProfile();
    }

    /**
     * Sends only changed fields. area_id is included when it is positive and differs from the
     * profile's value, and avatar_url when it is non-empty. An empty map sends nothing. After a
     * send, both pending values are cleared, so the onStop call following an upload does not post
     * the avatar again.
     */
    void modifyUserProfile() {
        if (userProfile != null) {
            String urlModifyProfile = "https://api.app.example/home/update-profile";
            Map<String, String> data = new HashMap<>();
            if (area_id != userProfile.area_id) {
                if (area_id > 0){
                    data.put("area_id", "" + area_id);
                }
            }
            if (!XString.IsEmpty(userAvatarUrl)) {
                data.put("avatar_url", userAvatarUrl);
            }
            if (!data.isEmpty()) {
                ApiRequest.POST(ActivityUserInfo.this, urlModifyProfile, String.class)
                        .TagAndCancel(urlModifyProfile)
                        .With(data)
                        .Run();
                userAvatarUrl = null;
                area_id = 0;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Static, and holds the activity only through a WeakReference, so whatever keeps the handler
     * does not keep the activity alive; every callback does nothing once the activity has been
     * collected.
     */
    public static class XCropHandler implements CropHandler {
        public WeakReference<ActivityUserInfo> activityUserInfoWeakReference;

        public XCropHandler(ActivityUserInfo activityUserInfo) {
            this.activityUserInfoWeakReference = new WeakReference<ActivityUserInfo>(activityUserInfo);
        }

        /**
         * 返回的就是裁剪后的结果图片
         */
        @Override
        public void onPhotoCropped(Uri uri) {
            // Cropped and compressed results both lead to the same display and upload path.
            ActivityUserInfo activityUserInfo = getActivity();
            if (activityUserInfo != null) activityUserInfo.handleImage(uri);
        }

        @Override
        public void onCompressed(Uri uri) {
            ActivityUserInfo activityUserInfo = getActivity();
            if (activityUserInfo != null) activityUserInfo.handleImage(uri);
        }

        @Override
        public void onCancel() {
        }

        /**
         * 发生错误时的回调
         */
        @Override
        public void onFailed(String msg) {
        }

        /**
         * 返回外部图库/照相机的Intent
         */
        @Override
        public void handleIntent(Intent intent, int code) {
            // Launching through the activity's override clears needRefresh, so returning from the
            // camera or gallery does not reload the profile.
            ActivityUserInfo activityUserInfo = getActivity();
            if (activityUserInfo != null) activityUserInfo.startActivityForResult(intent, code);
        }

        @Override
        public CropParams getCropParams() {
            ActivityUserInfo activityUserInfo = getActivity();
            // Returns null once the activity has been collected.
            return activityUserInfo == null ? null : activityUserInfo.mCropParams;
        }

        private ActivityUserInfo getActivity() {
            return activityUserInfoWeakReference == null ? null : activityUserInfoWeakReference.get();
        }
    }

    @UiThread
    public void handleImage(Uri resultUri) {
        userIcon.setImageBitmap(BitmapUtil.decodeUriAsBitmap(App.Instance, resultUri));

        App.ShowLoadingDialog(this);
        String imagePath = XFile.GetRealPathFromURI(resultUri);
        File imageFile = new File(imagePath);
        ApiRequestFile requestFile = new ApiRequestFile(imageFile);
        ApiRequest.POST(this, UPLOAD_IMAGE_URL, AvatarUrl.class)
                .RequestId(REQUEST_IMAGE)
                .With(requestFile)
                .TagAndCancel(UPLOAD_IMAGE_URL)
                .Run();
    }

    private CropParams mCropParams;
    XCropHandler xCropHandler;

    private void takePhoto() {
        try {
            // Turns on cropping and compression and gives the camera an output URI. Any exception,
            // including a failure to create the file, is only printed and no camera is launched.
            mCropParams.enable = true;
            mCropParams.compress = true;

            File f = createImageFile();
            mCropParams.uri = Uri.fromFile(f);
            Intent intent = CropHelper.buildCameraIntent(mCropParams);
            startActivityForResult(intent, 128);
        } catch (Exception q) {
            q.printStackTrace();
        }
    }

    /**
     * The name is JPEG_ plus a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile adds a
     * unique part and the .jpg suffix inside the public pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
            storageDir.createNewFile();
        }
        File image = File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );

        return image;
    }

    private void choosePhoto() {
        // Uses the same crop settings as takePhoto but sets no output file URI here.
        mCropParams.enable = true;
        mCropParams.compress = true;
        Intent intent = CropHelper.buildGalleryIntent(mCropParams);
        startActivityForResult(intent, 127);
    }

    @Override
    protected void onDestroy() {
        // Clears CropHelper's cache directory when the screen is destroyed.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    /**
     * Set by startActivity and cleared by startActivityForResult, so only a return from a plain
     * screen launch reloads the profile in onStart.
     */
    AtomicBoolean needRefresh = new AtomicBoolean(false);

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        needRefresh.set(false);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        needRefresh.set(true);
    }
}
