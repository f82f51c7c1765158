/*
 * Wraps a map from image slot number to ImageData and can flatten it into six path strings for
 * slots 1 to 6.
 */
package com.allabex.gcbcz.model.eventpacket;

import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.ImageData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//上传图片结果
public class ImageResult extends BasePacket {
    public HashMap<Integer, ImageData> result;
    public ImageResult(HashMap<Integer, ImageData> result){
        this.result = result;
    }

    public ImageResult(){
    }

    /**
     * Clears uri on every ImageData in r's map and then shares that same map, so r is changed too;
     * r.result must not be null.
     */
    public ImageResult(ImageResult r){
        Set<Map.Entry<Integer, ImageData>> set = r.result.entrySet();
        for (Map.Entry<Integer, ImageData> e : set){
            e.getValue().uri = null;
        }
        this.result = r.result;
    }

    /**
     * Returns null when result is null; otherwise index i holds the path for key i+1, or "" if
     * that key is absent, so {1:a, 3:c} gives [a, "", c, "", "", ""] and keys above 6 are ignored.
     */
    public String[] getPaths(){
        String paths[] = result == null ? null : new String[6];
        if (paths == null) return null;
        if (this.result.get(1) != null) paths[0] = this.result.get(1).path;
        else paths[0] = "";
        if (this.result.get(2) != null) paths[1] = this.result.get(2).path;
        else paths[1] = "";
        if (this.result.get(3) != null) paths[2] = this.result.get(3).path;
        else paths[2] = "";
        if (this.result.get(4) != null) paths[3] = this.result.get(4).path;
        else paths[3] = "";
        if (this.result.get(5) != null) paths[4] = this.result.get(5).path;
        else paths[4] = "";
        if (this.result.get(6) != null) paths[5] = this.result.get(6).path;
        else paths[5] = "";
        return paths;
    }
}
