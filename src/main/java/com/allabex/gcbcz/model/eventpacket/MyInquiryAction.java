/*
 * Pairs one of the action codes 1 to 7 with the BaseInquiry it applies to; the constructor checks
 * neither, so any int or a null inquiry is stored as given.
 */
package com.allabex.gcbcz.model.eventpacket;

import com.allabex.gcbcz.model.networkpacket.BaseInquiry;

public class MyInquiryAction{
    public static final int DELETE=1;
    public static final int EDIT=2;
    public static final int SHARE=3;
    public static final int REFRESH=4;
    public static final int CANCEL=5;
    public static final int PLATFORM_FINISH =6;
    public static final int OFFLINE_FINISH =7;
    public int Action;
    public BaseInquiry data;
    public MyInquiryAction(int action,BaseInquiry data){
        Action =action;this.data=data;
    }
}
