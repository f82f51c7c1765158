package com.allabex.gcbcz.eventpacket;

import com.allabex.gcbcz.networkpacket.BaseInquiry;

public class MyInquiryAction {

    public static final int DELETE = 1;
    public static final int EDIT = 2;
    public static final int SHARE = 3;
    public static final int REFRESH = 4;
    public static final int CLOSE = 5;

    public int Action;
    public BaseInquiry data;

    public MyInquiryAction(int action, BaseInquiry data) {
        this.Action = action;
        this.data = data;
    }
}
