/*
 * Common base for main-page message rows, carrying the unread count that the fragment adds up into
 * the page total.
 */
package com.allabex.gcbcz.unit.message.main;

/**
 * 消息主页中用于中转的基类
 */
public class BaseMainMessage {
    public int unread_count;//消息列表所需
}
