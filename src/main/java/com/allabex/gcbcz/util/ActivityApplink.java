/*
 * Handles an incoming link: it reads the url query parameter of the launch Intent's data and opens
 * device detail or inquiry detail with an int id cut from that value. It falls back to the main
 * screen when the data, the parameter, a keyword match or a parsable id is missing. finish() runs
 * on every path, so this activity does not stay in the back stack.
 */
package com.allabex.gcbcz.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.util.log.MLog;

/**
 * 外部url跳转页面
 */
public class ActivityApplink extends Activity {
    private static final String TAG = ActivityApplink.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            uri.toString();
            MLog.e(TAG, "url: " + uri);
            String scheme = uri.getScheme();
            MLog.e(TAG, "scheme: " + scheme);
            String host = uri.getHost();
            MLog.e(TAG, "host: " + host);
            String data = uri.getQueryParameter("url");
            MLog.e(TAG, "url: " + data);
            if (TextUtils.isEmpty(data)) {
                startMain();
            } else {
                Intent intent = new Intent();

                try {
                    // "rent" is tested first, so a value containing both words goes to device
                    // detail; the id is the text from index 6 to the end.
                    if (data.contains("rent")) {
                        int id = Integer.parseInt(data.substring(6, data.length()));
                        intent.putExtra("device_id", id);
                        intent.setClass(this, ActivityDeviceDetail_.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (data.contains("tenant")) {
                        // The id here is the text from index 8 to the end, and it is still passed
                        // under the device_id key.
                        int id = Integer.parseInt(data.substring(8, data.length()));
                        intent.putExtra("device_id", id);
                        intent.setClass(this, ActivityInquiryDetail_.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        startMain();
                    }
                } catch (NumberFormatException e) {
                    startMain();
                } catch (IndexOutOfBoundsException e) {
                    startMain();
                }
            }
        } else {
            startMain();
        }
        finish();
    }

    private void startMain() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityMain_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
