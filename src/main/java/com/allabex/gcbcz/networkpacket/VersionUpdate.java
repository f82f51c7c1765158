/*
 * Decides from a server version record whether the running app must update. IsBig compares the
 * first three numeric dot parts. NeedUpdate requires a newer top-level version plus at least one
 * newer entry flagged force_update, and ForceUpdate further requires the top-level force_update
 * flag.
 */
package com.allabex.gcbcz.networkpacket;

import android.util.Log;

import com.allabex.gcbcz.app.KeyGenerator;
import com.allabex.gcbcz.networkpacket.base.BasePacket;
import com.allabex.gcbcz.util.XString;

public class VersionUpdate extends BasePacket {
    public String version ;
	public String alert_text;
	public boolean force_update;
    public VersionUpChild[] version_list;


    /**
     * For example, with current 1.2.3, version 1.3.0 and a list entry 1.2.5 with force_update
     * true, the result is true. If that entry's force_update is false, the result is false.
     */
    public boolean NeedUpdate(){
        String nowVersion = KeyGenerator.version();
        if(!IsBig(nowVersion,version)) return false;
        if(version_list == null || version_list.length < 1) return false;
        for (VersionUpChild s : version_list){
            if(!IsBig(nowVersion,s.version))continue;
                if(s.force_update) return true;
        }
        return false;
    }

    public boolean ForceUpdate(){
        if(!NeedUpdate()) return false;
        return force_update;
    }

    /**
     * True only when comVerssion is strictly newer. 1.2.3 against 1.10.0 compares 10 with 2
     * numerically and gives true. Equal versions, or either string having fewer than three parts,
     * give false, and parts past the third are ignored.
     */
    public static boolean IsBig(String nowVersion, String comVerssion){
        String[]  nowVs =  nowVersion.split("\\.");
        if(nowVs.length < 3) return false;
        for (String s : nowVs){
            Log.e("VersionUpdate", ">>>>>>>>>>:"+s);
        }
        String[]  newVs =  comVerssion.split("\\.");
        if(newVs.length < 3) return false;

        for (String s :newVs){
            Log.e("VersionUpdate", ">>>>>>>>>>:"+s);
        }
        int tmpO = XString.ToInt(nowVs[0]);
        int tmpN = XString.ToInt(newVs[0]);
        if(tmpN > tmpO){return true;}
        if(tmpN < tmpO){return false;}
        tmpO = XString.ToInt(nowVs[1]);
        tmpN = XString.ToInt(newVs[1]);
        if(tmpN > tmpO){return true;}
        if(tmpN < tmpO){return false;}
        tmpO = XString.ToInt(nowVs[2]);
        tmpN = XString.ToInt(newVs[2]);
        if(tmpN > tmpO){return true;}
        return false;
    }
}
