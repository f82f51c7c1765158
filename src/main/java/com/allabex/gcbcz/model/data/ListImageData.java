package com.allabex.gcbcz.model.data;

import com.allabex.gcbcz.model.base.BasePacket;

public class ListImageData extends BasePacket {
    public ImageData[] datas;
}
