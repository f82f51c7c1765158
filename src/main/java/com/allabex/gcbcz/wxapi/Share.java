package com.allabex.gcbcz.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.allabex.gcbcz.model.data.MyShare;

/**
 * Shares a title, its text and its link through Android's own share sheet.
 */
public class Share {

    public void init_center(Activity activity, MyShare share) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
        StringBuilder text = new StringBuilder();
        // Parts the caller left empty are skipped.
        for (String part : new String[]{share.getTitle(), share.getShareContent(), share.getTargetUrl()}) {
            if (part != null && part.length() > 0) text.append(text.length() > 0 ? "\n" : "").append(part);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, share.getTitle()));
    }
}
