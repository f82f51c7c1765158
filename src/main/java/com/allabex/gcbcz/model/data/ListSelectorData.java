package com.allabex.gcbcz.model.data;

import com.allabex.gcbcz.model.base.BasePacket;

public class ListSelectorData extends BasePacket {
    public SelectorData[] data;
}
