/*
 * Inquiry notice with capitalized fields: id, update time, title and read flag.
 */
package com.allabex.gcbcz.model.networkpacket;

public class InquiryNotification {
    public int Id;
    public String UpdateTime;
    public String Title;
    public boolean Read;
}
