/*
 * Abstract, serializable base for one chat message: IDs, timestamps in several forms, status,
 * media type, content, direction, forwarding flag and an SMS sender IP, each reached through a
 * plain getter and setter with no checks or conversion. The constant groups below name values for
 * direction, status, media type and forwarding, but the setters accept any int.
 */
package com.allabex.gcbcz.model.networkpacket;

import java.io.Serializable;
import java.util.Date;

//消息基类
public abstract class BaseMessageModel implements Serializable {
    /**
     * Direction codes 0 to 2 overlap numerically with the status and media codes, so a stored int
     * only has meaning together with the field it sits in.
     */
    public final static int MSGDIRECTION_SEND = 0;          //发送
    public final static int MSGDIRECTION_RECEIVE = 1;       //接收
    public final static int MSGDIRECTION_BROADCAST = 2;     //广播
    /**
     * Send-status codes 0 to 5 and 100 to 101 and receive codes 1002 to 1005 are all distinct
     * numbers, so one int can hold any of them without ambiguity.
     */
    public final static int MSG_SENDSTATUS_SENDING = 100;   //消息的当前状态发送中
    public final static int MSG_SENDSTATUS_SENDFAILED = 101;//发送失败
    public final static int MSG_SENDSTATUS_CLOUD_MSG = 0;   //云端消息
    public final static int MSG_SENDSTATUS_READYTOSEND = 1; //准备发送
    public final static int MSG_SENDSTATUS_SENDED = 2;      //已发送
    public final static int MSG_SENDSTATUS_RECEIVED = 3;    //已到达服务器
    public final static int MSG_SENDSTATUS_READED = 4;      //已读（发送消息状态）
    public final static int MSG_SENDSTATUS_UNREAD = 5;      //未读（接收消息状态)
    public final static int MSG_RECVSTATUS_READED_NEED_REPORT = 1002;//直接显示通知对方已读
    public final static int MSG_RECVSTATUS_READED_NO_REPORT = 1003;//已读，但不通知对方已读
    public final static int MSG_RECVSTATUS_UNREAD_NEED_REPORT = 1004;//未读需要活动标记已读
    public final static int MSG_RECVSTATUS_UNREAD_NO_REPORT = 1005;//未读，但不需要主动标记已读
    /**
     * Media codes are not consecutive: 9, 10, 13, 15 and 16 are declared out of order, 11, 12 and
     * 14 have no name, and HISTORY_STAMP uses -1, below UNKNOWN at 0.
     */
    public final static int MSGMEDIA_TYPE_UNKNOWN = 0;
    public final static int MSGMEDIA_TYPE_TEXT = 1;         //纯文本
    public final static int MSGMEDIA_TYPE_IMAGE = 2;        //图片
    public final static int MSGMEDIA_TYPE_AUDIO = 3;        //语音
    public final static int MSGMEDIA_TYPE_VIDEO = 4;        //视频
    public final static int MSGMEDIA_TYPE_EMOJI = 5;        //表情
    public final static int MSGMEDIA_TYPE_POS = 6;          //位置
    public final static int MSGMEDIA_TYPE_VCARD = 7;        //名片
    public final static int MSGMEDIA_TYPE_FILE = 8;         //文件
    public final static int MSGMEDIA_TYPE_SMS = 10;         //短信
    public final static int MSGMEDIA_TYPE_TEXT_EX = 16;     //图文混排
    public final static int MSGMEDIA_TYPE_STAMP = 13;       //时间劵
    public final static int MSGMEDIA_TYPE_TEMP_STAMP = 15;       //时间劵 临时给客户消息用到
    public final static int MSGMEDIA_TYPE_SYSTEMEVENT = 9;  //系统事件
    public final static int MSGMEDIA_TYPE_HISTORY_STAMP = -1;
    public final static int MSG_FWD_TYPE_NO = 0;            //禁止转发
    public final static int MSG_FWD_TYPE_YES = 1;           //允许转发
    /**
     * A fixed serialVersionUID keeps this class's serialized form readable across builds as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = 1120828974302881490L;
    private String msgId;                                   //消息的ID
    private String msgSequence;                             //消息序列号
    private String msgTime;                                 //消息时间戳
    private int msgStatus;                                  //消息的当前状态
    private int msgMediaType;                               //消息类型区分
    private String msgContent;                              //消息内容
    private String msgContentEx;                            //消息扩展内容
    private int msgDirection;                               //消息方向
    private int fwd;                                        //允许转发，禁止转发
    private Date date;                                      //消息的Date类型时间戳
    private String strDate;                                 //消息的日期字符串
    private String strTime;                                 //消息的时间字符串
    private String smsSendIP;                               //短信发送者的IP地址


    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String messageId) {
        this.msgId = messageId;
    }

    public String getMsgSequence() {
        return msgSequence;
    }

    public void setMsgSequence(String msgSequence) {
        this.msgSequence = msgSequence;
    }

    public String getMsgTime() {
        return msgTime;
    }

    /**
     * Setting msgTime leaves date, strDate and strTime untouched; the four time fields are
     * independent, so callers must keep them in step.
     */
    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    /**
     * Stores any int, including codes outside the MSG_SENDSTATUS_ and MSG_RECVSTATUS_ groups.
     */
    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getMsgMediaType() {
        return msgMediaType;
    }

    /**
     * No check against the MSGMEDIA_TYPE_ codes; an unnamed value such as 11 is kept as given.
     */
    public void setMsgMediaType(int mediaType) {
        this.msgMediaType = mediaType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String content) {
        this.msgContent = content;
    }

    public String getMsgContentEx() {
        return msgContentEx;
    }

    public void setMsgContentEx(String contentEx) {
        this.msgContentEx = contentEx;
    }

    public int getMsgDirection() {
        return msgDirection;
    }

    /**
     * Accepts any int, not only the three MSGDIRECTION_ codes.
     */
    public void setMsgDirection(int direction) {
        this.msgDirection = direction;
    }

    public int getFwd() {
        return fwd;
    }

    /**
     * MSG_FWD_TYPE_NO is 0, the int default, so a new instance holds MSG_FWD_TYPE_NO until set to
     * 1.
     */
    public void setFwd(int fwd) {
        this.fwd = fwd;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Stores the Date reference itself, so later changes to that Date object show through getDate.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getSmsSendIP() {
        return smsSendIP;
    }

    /**
     * Kept as a plain string with no address parsing or format check.
     */
    public void setSmsSendIP(String smsSendIP) {
        this.smsSendIP = smsSendIP;
    }

}
