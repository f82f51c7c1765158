/*
 * Entry in the main message list with a title, time, body and a msg_dir category that picks its
 * icon; the constants name the msg_dir values.
 */
package com.allabex.gcbcz.unit.message.model;

import android.widget.ImageView;

import com.allabex.gcbcz.manager.IconManager;
import com.allabex.gcbcz.unit.message.main.BaseMainMessage;

public class MainMessage extends BaseMainMessage {

    public static final String SYSTEM           = "system";
    public static final String SUBSCRIBE        = "subscribe";
    public static final String RECOMMEND_RENT   = "recommend_rent";
    public static final String FAVORITE         = "favorite";
    public static final String BROWSE           = "browse";

    public String              title;
    public String              add_time;
    public String              msg_dir;
    public String              body;

    /**
     * Loads the icon for msg_dir through IconManager; browse and any other unmatched value get the
     * system icon. msg_dir must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public void loadMainMessageIcon(ImageView mainIcon) {
        switch (msg_dir) {
            case SYSTEM:
                IconManager.loadMessageSystem(mainIcon);
                break;
            case SUBSCRIBE:
                IconManager.loadMessageSubscribe(mainIcon);
                break;
            case RECOMMEND_RENT:
                IconManager.loadMessageRecommend_rent(mainIcon);
                break;
            case FAVORITE:
                IconManager.loadMessageFavorite(mainIcon);
                break;
            default:
                IconManager.loadMessageSystem(mainIcon);
                break;
        }
    }

}
