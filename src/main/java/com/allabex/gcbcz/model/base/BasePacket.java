package com.allabex.gcbcz.model.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

/**
 * Base of the JSON models: fastjson maps the public fields by name, as ApiRequest does for server
 * answers.
 */
public class BasePacket {

    /**
     * null when the text is empty or not JSON of that class. Absent string fields become "".
     */
    public static <T> T DecodeJson(String json, Class<T> cls) {
        try {
            return JSON.parseObject(json, cls, Feature.InitStringFieldAsEmpty);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same for UTF-8 bytes, as the push channel reads them.
     */
    public static <T> T DecodeJson(byte[] json, Class<T> cls) {
        try {
            return JSON.parseObject(json, cls, Feature.InitStringFieldAsEmpty);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String EncodeJsonString(Object o) {
        return JSON.toJSONString(o);
    }

    public String ToJsonString() {
        return EncodeJsonString(this);
    }
}
