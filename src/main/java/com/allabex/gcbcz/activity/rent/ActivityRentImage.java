/*
 * Lets the user fill up to six numbered photo slots, each from the camera or the gallery, and
 * uploads each chosen picture before showing it in its slot. The map imageResult, keyed by slot
 * number, is the shared state: onCreate seeds it from JSON in the launching intent,
 * afterLayoutReady draws it, upload responses add to it and deleteImage removes from it. A slot
 * tap records the slot in index and opens a chooser popup; the picked or captured file comes back
 * through onActivityResult, is downscaled and passed to addImage, and the response arrives on the
 * bus while the activity is started. Leaving through confirm posts the map on XBus wrapped in an
 * ImageResult and finishes.
 */
package com.allabex.gcbcz.activity.rent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.android.volley.http.ApiRequestFile;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.cropimage.CropFileUtils;
import com.allabex.gcbcz.dialog.BackDialog;
import com.allabex.gcbcz.io.XFile;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.ImageData;
import com.allabex.gcbcz.model.eventpacket.ImageResult;
import com.allabex.gcbcz.model.networkpacket.ImageUrl;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XImage;
import com.allabex.gcbcz.util.XString;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_rent_image)
public class ActivityRentImage extends XActivity {
    /**
     * Page name reported to the analytics agent in onPause and onResume.
     */
    public final String TAG = GetClassName();
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    public static final int SELECT_PHOTO = 101;
    public static final int CAMERA_PHOTO = 102;

    @ViewById(R.id.image1) public ImageView image1;
    @ViewById(R.id.delete1) public ImageView delete1;

    @ViewById(R.id.image2) public ImageView image2;
    @ViewById(R.id.delete2) public ImageView delete2;

    @ViewById(R.id.image3) public ImageView image3;
    @ViewById(R.id.delete3) public ImageView delete3;

    @ViewById(R.id.image4) public ImageView image4;
    @ViewById(R.id.delete4) public ImageView delete4;

    @ViewById(R.id.image5) public ImageView image5;
    @ViewById(R.id.delete5) public ImageView delete5;

    @ViewById(R.id.image6) public ImageView image6;
    @ViewById(R.id.delete6) public ImageView delete6;

    /**
     * The toolbar back button, and the system back key when no popup is open, also end here, so
     * the current slot map is posted whichever way the screen is left.
     */
    @Click(R.id.confirm)
    public void confirm() {
        XBus.Post(new ImageResult(imageResult));
        finish();
    }

    /**
     * Each slot tap passes its slot number, 1 to 6, which is the key the picture will be stored
     * under in imageResult.
     */
    @Click(R.id.image1)
    public void takeImage1() {
        showTakeImage(1);
    }

    @Click(R.id.image2)
    public void takeImage2() {
        showTakeImage(2);
    }

    @Click(R.id.image3)
    public void takeImage3() {
        showTakeImage(3);
    }

    @Click(R.id.image4)
    public void takeImage4() {
        showTakeImage(4);
    }

    @Click(R.id.image5)
    public void takeImage5() {
        showTakeImage(5);
    }

    @Click(R.id.image6)
    public void takeImage6() {
        showTakeImage(6);
    }

    /**
     * Each delete tap passes its slot number; deleteImage does nothing for a slot that has no
     * entry.
     */
    @Click(R.id.delete1)
    public void delete1Click() {
        deleteImage(1);
    }

    @Click(R.id.delete2)
    public void delete2Click() {
        deleteImage(2);
    }

    @Click(R.id.delete3)
    public void delete3Click() {
        deleteImage(3);
    }

    @Click(R.id.delete4)
    public void delete4Click() {
        deleteImage(4);
    }

    @Click(R.id.delete5)
    public void delete5Click() {
        deleteImage(5);
    }

    @Click(R.id.delete6)
    public void delete6Click() {
        deleteImage(6);
    }

    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.bar_title)
    public TextView barTitle;

    /**
     * Local file of the current pick: set by createImageFile before the camera starts or from the
     * gallery Uri on return, then replaced by the path of the downscaled copy.
     */
    private String mCurrentPhotoPath;

    /**
     * Sent as the upload request's Extra and read back from the response, so the response handler
     * knows which slot and which local Uri to show even if index has changed since the upload
     * started.
     */
    public static class ImageRequestExtra {
        public int index;
        public Uri imageUri;

        public ImageRequestExtra(int index, Uri imageUri) {
            this.index = index;
            this.imageUri = imageUri;
        }
    }

    /**
     * A slot with no entry here keeps its placeholder drawable and hidden delete icon.
     */
    private HashMap<Integer, ImageData> imageResult = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "image_soure" extra, when present, holds an ImageResult as JSON whose result map
        // replaces this one; if decoding throws, the map stays empty and the exception is only
        // printed.
        String images = getIntent().getStringExtra("image_soure");
        try {
            if (!XString.IsEmpty(images)) {
                ImageResult imageSource = BasePacket.DecodeJson(images, ImageResult.class);
                imageResult = imageSource.result;
                Log.d("xht"," 1:"+imageResult.get(1).url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation only when the slot has data; on OK the slot gets back its placeholder,
     * its delete icon is hidden and its entry is removed.
     */
    void deleteImage(final int pos) {
        if (imageResult.get(pos) != null) {
            final BackDialog deleteDialog = new BackDialog(Parent);
            deleteDialog.SetContent("您确定删除这张图片吗？");
            deleteDialog.SetOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (pos) {
                        case 1:
                            image1.setImageResource(R.drawable.ic_release_45);
                            XView.Hide(delete1);
                            break;
                        case 2:
                            image2.setImageResource(R.drawable.ic_release_side);
                            XView.Hide(delete2);
                            break;
                        case 3:
                            image3.setImageResource(R.drawable.ic_release_before);
                            XView.Hide(delete3);
                            break;
                        case 4:
                            image4.setImageResource(R.drawable.ic_release_behind);
                            XView.Hide(delete4);
                            break;
                        case 5:
                            image5.setImageResource(R.drawable.ic_release_construction_drawing);
                            XView.Hide(delete5);
                            break;
                        case 6:
                            image6.setImageResource(R.drawable.ic_release_construction_drawing);
                            XView.Hide(delete6);
                            break;
                    }
                    // Removing the entry is what drops the slot from the map posted by confirm;
                    // the view changes above are only visual.
                    ImageData data = imageResult.remove(pos);
                    ImageData after = imageResult.get(pos);
                    Log.e("xht", "after remove" + (after == null));
                    deleteDialog.cancel();
                }
            });
            deleteDialog.show();
        }
    }

    @Click(R.id.back)
    void backClick() {
        confirm();
    }

    /**
     * Runs after the views are injected, which is after onCreate has loaded the map. Without a
     * session the screen closes at once. Glide.clear cancels any earlier load on a view before the
     * stored URL is loaded into it.
     */
    @AfterViews
    void afterLayoutReady() {
        if (App.SESSION == null) {
            finish();
            return;
        }
        barTitle.setText(getString(R.string.send_inquire_toolbar_title));
        if (imageResult.size() > 0) {
            if (imageResult.get(1) != null) {
                Glide.clear(image1);
                Glide.with(this).load(imageResult.get(1).url).into(image1);
                XView.Show(delete1);
            }
            if (imageResult.get(2) != null) {
                Glide.clear(image2);
                Glide.with(this).load(imageResult.get(2).url).into(image2);
                XView.Show(delete2);
            }
            if (imageResult.get(3) != null) {
                Glide.clear(image3);
                Glide.with(this).load(imageResult.get(3).url).into(image3);
                XView.Show(delete3);
            }
            if (imageResult.get(4) != null) {
                Glide.clear(image4);
                Glide.with(this).load(imageResult.get(4).url).into(image4);
                XView.Show(delete4);
            }
            if (imageResult.get(5) != null) {
                Glide.clear(image5);
                Glide.with(this).load(imageResult.get(5).url).into(image5);
                XView.Show(delete5);
            }
            if (imageResult.get(6) != null) {
                Glide.clear(image6);
                Glide.with(this).load(imageResult.get(6).url).into(image6);
                XView.Show(delete6);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers for upload responses while started; onStop unregisters, so a response posted
        // while the activity is stopped does not reach requestPostImage.
        XBus.Register(this);
    }

    /**
     * Slot chosen by the latest tap. addImage reads it only after the picker returns, so it ties
     * the upload to the slot that opened the chooser.
     */
    private int index;

    /**
     * The popup and its listeners are built on the first call and reused afterwards. Each showing
     * dims the activity window to alpha 0.4, and the dismiss listener restores it to 1.
     */
    private void showTakeImage(int pos) {
        index = pos;
        if (pw == null) {
            final View view = this.getLayoutInflater().inflate(R.layout.pop_modify_user_icon, null, false);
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
            pw = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                    .WRAP_CONTENT);
            // On ACTION_UP above the top of pop_layout, the popup closes; returning false lets the
            // popup still handle the touch itself.
            pw.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
        ColorDrawable cd = new ColorDrawable(0);
        pw.setBackgroundDrawable(cd);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.showAtLocation(toolbar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw.update();
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Null until the first showTakeImage call, which is why onBackPressed checks it.
     */
    PopupWindow pw;

    /**
     * With the popup open, back only closes it; a second back posts the result and finishes.
     */
    @Override
    public void onBackPressed() {
        if (pw != null && pw.isShowing())
            pw.dismiss();
        else {
            confirm();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            switch (requestCode) {
                case SELECT_PHOTO:
                    if (resultCode == RESULT_OK) {
                        Uri uri = intent.getData();
                        mCurrentPhotoPath = CropFileUtils.getSmartFilePath(App.Instance, uri);
                    } else {
                        mCurrentPhotoPath = null;
                        return;
                    }
                    break;
                case CAMERA_PHOTO:
                    if (resultCode == RESULT_OK) {
                        Log.e("xht", "mCurrentPhotoPath" + mCurrentPhotoPath);
                        XImage.galleryAddPic(this, mCurrentPhotoPath);
                    } else {
                        XImage.deleteTempFile(mCurrentPhotoPath);
                        return;
                    }
                    break;
            }
            Uri selectedUri = null;
            // Downscales the image and writes it back over the same path for camera shots, or to a
            // new cache file for picked photos. If that write fails, the Uri from the result intent
            // is used instead; it can be null for camera results.
            String targetPath = mCurrentPhotoPath;
            if (requestCode == SELECT_PHOTO) {
                targetPath = File.createTempFile("JPEG_", ".jpg", getCacheDir()).getAbsolutePath();
            }
            Bitmap imageBitmap = XImage.getSmallBitmap(mCurrentPhotoPath);
            if (XImage.writeImage2File(imageBitmap, targetPath)) {
                mCurrentPhotoPath = targetPath;
                selectedUri = Uri.fromFile(new File(mCurrentPhotoPath));
            } else {
                if (intent != null) {
                    selectedUri = intent.getData();
                }
            }
            // Upload starts only when the chosen Uri reports a non-zero size and exists.
            long size = XFile.GetSizeFromUri(this, selectedUri);
            if (size != 0) {
                if (XFile.Exists(this, selectedUri)) {
                    addImage(mCurrentPhotoPath, selectedUri);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * An empty path means nothing is sent. The request is tagged with its URL and carries the slot
     * and Uri in an ImageRequestExtra. The loading dialog stays up until requestPostImage receives
     * this activity's response.
     */
    void addImage(String path, Uri uri) {
        if (!XString.IsEmpty(path)) {
            File file = new File(path);
            String url = "https://api.rental-app.example/rent/image/upload";
            ApiRequestFile apiRequestFile = new ApiRequestFile(file);
            ApiRequest.POST(this, url, ImageUrl.class).With(apiRequestFile).TagAndCancel(url).Extra(new
                    ImageRequestExtra(index, uri)).Run();
            App.ShowLoadingDialog(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        XBus.Unregister(this);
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
     * The camera writes straight into the file made by createImageFile, whose path is already in
     * mCurrentPhotoPath when the result comes back; if the file cannot be created, the camera is
     * not started.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
            startActivityForResult(takePictureIntent, CAMERA_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts any image type; onActivityResult turns the returned content Uri into a file path.
     */
    private void choosePhoto() {
        Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, SELECT_PHOTO);
    }

    /**
     * Names the file "JPEG_", then the time as yyyyMMdd_HHmmss, then "_", a generated suffix and
     * ".jpg", in the public Pictures directory. As a side effect it sets mCurrentPhotoPath, which
     * the camera result relies on.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
            storageDir.createNewFile();
        }

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        Log.e("xht", "mCurrentPhotoPath: " + mCurrentPhotoPath);
        return image;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPostImage(VolleyResponse<ImageUrl> response) {
        if (response.RequesterId == UID) {
            App.CancelLoadingDialog();
            if (response.Error != null) {
                XUI.Toast("图片传送失败");
            } else {
                ImageRequestExtra imageRequestExtra = (ImageRequestExtra) response.Extra;
                imageResult.put(imageRequestExtra.index, new ImageData(imageRequestExtra.imageUri, response
                        .Result));

                ImageView showImage = null;
                switch (imageRequestExtra.index) {
                    case 1:
                        showImage = image1;
                        XView.Show(delete1);
                        break;
                    case 2:
                        showImage = image2;
                        XView.Show(delete2);
                        break;
                    case 3:
                        showImage = image3;
                        XView.Show(delete3);
                        break;
                    case 4:
                        showImage = image4;
                        XView.Show(delete4);
                        break;
                    case 5:
                        showImage = image5;
                        XView.Show(delete5);
                        break;
                    case 6:
                        showImage = image6;
                        XView.Show(delete6);
                        break;
                }
                if (showImage != null) {
                    Glide.clear(showImage);
                    Glide.with(this).load(imageRequestExtra.imageUri).into(showImage);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "on onDestroy");
    }
}
