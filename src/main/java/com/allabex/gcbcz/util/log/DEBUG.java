package com.allabex.gcbcz.util.log;

/**
 * 调试信息类.<br>
 * 将信息输出部分单独抽出来.<br>
 */
public class DEBUG
{
	// 调试模式
	public final static boolean DEVELOP_MODE = true;
	// API调试
	public final static boolean API_DEBUG = false;
	// weak network mode
	public final static boolean NETWORK_WEAK_MODE = false;
	/**
	 * This is the only non-final flag, so its value can change at runtime.
	 */
	public static boolean NETWORK_DEBUG = true;
}
