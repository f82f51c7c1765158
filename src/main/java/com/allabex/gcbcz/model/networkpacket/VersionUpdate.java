/*
 * Decides from a server version response whether the installed app must update. NeedUpdate first
 * requires the top-level version to be newer than KeyGenerator.version(). It then looks for a
 * newer version_list entry that is marked force_update. ForceUpdate additionally requires the
 * response's own force_update flag. IsBig supplies the three-part numeric comparison that both
 * use.
 */
package com.allabex.gcbcz.model.networkpacket;

import android.util.Log;

import com.allabex.gcbcz.app.KeyGenerator;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.util.XString;

public class VersionUpdate extends BasePacket {
    public String           version;
    public boolean          force_update;
    public VersionUpChild[] version_list;
    public String           alert_text;

    public boolean ForceUpdate() {
        if (!NeedUpdate()) {
            return false;
        }
        return force_update;
    }

    /**
     * Returns true only for forced entries, so a newer release whose list holds no newer forced
     * entry yields false, as does an empty or missing list.
     */
    public boolean NeedUpdate() {
        String nowVersion = KeyGenerator.version();
        if (!IsBig(nowVersion, version)) {
            return false;
        }
        if (version_list == null || version_list.length < 1) {
            return false;
        }
        for (VersionUpChild versionUp : version_list) {
            if (IsBig(nowVersion, versionUp.version)) {
                if (versionUp.force_update) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when comVerssion is strictly higher. It compares major, then minor, then patch as
     * integers: "1.2.9" against "1.3.0" gives true, because minor 3 is greater than 2. Equal
     * versions give false, either string having fewer than three dot-separated parts gives false,
     * and any parts after the third are ignored.
     */
    public static boolean IsBig(String nowVersion, String comVerssion) {
        String[] nowVs = nowVersion.split("\\.");
        if (nowVs.length >= 3) {
            for (String v : nowVs) {
                Log.e("xht", ">>>>>>>>>>:" + v);
            }
        } else {
            return false;
        }
        String[] newVs = comVerssion.split("\\.");
        if (newVs.length >= 3) {
            for (String v : newVs) {
                Log.e("xht", ">>>>>>>>>>:" + v);
            }
        } else {
            return false;
        }
        int tmpO = XString.ToInt(nowVs[0]);
        int tmpN = XString.ToInt(newVs[0]);
        if (tmpN > tmpO) {
            return true;
        }
        if (tmpN < tmpO) {
            return false;
        }
        tmpO = XString.ToInt(nowVs[1]);
        tmpN = XString.ToInt(newVs[1]);
        if (tmpN > tmpO) {
            return true;
        }
        if (tmpN < tmpO) {
            return false;
        }
        tmpO = XString.ToInt(nowVs[2]);
        tmpN = XString.ToInt(newVs[2]);
        if (tmpN > tmpO) {
            return true;
        }
        return false;
    }
}
