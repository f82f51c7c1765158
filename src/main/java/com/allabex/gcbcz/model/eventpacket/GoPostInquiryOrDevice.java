/*
 * Carries a type code, INQUIRY (1) or DEVICE (2), stored without any validation.
 */
package com.allabex.gcbcz.model.eventpacket;

public class GoPostInquiryOrDevice{
    public static final int INQUIRY=1;
    public static final int DEVICE=2;
    public int Type;
    public GoPostInquiryOrDevice(int type){
        Type=type;
    }
}
