/*
 * Status codes plus a status field; LACK has the same value as RESUBMIT, so a status of 2 matches
 * both constants.
 */
package com.allabex.gcbcz.model.networkpacket;

public class BaseStatus {
    public static final int SUCCESS = 1;
    public static final int FAILED = 0;
    public static final int RESUBMIT = 2;
    public static final int LACK = 2; // 缺少信息

    public int status;
}
