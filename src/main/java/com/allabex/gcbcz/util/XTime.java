/*
 * Formats timestamps given in epoch seconds for display. Ages under a day become relative text in
 * seconds, minutes or hours; older times become a date. The today and yesterday checks compare
 * formatted calendar strings against App.GetTimeSecond(). Strings in "yyyy-MM-dd HH:mm:ss" are
 * parsed to seconds and sent through the same long-based methods. Each formatter is built per
 * call, so the JVM's default time zone and locale apply.
 */
package com.allabex.gcbcz.util;

import com.allabex.gcbcz.app.App;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XTime
{
	// 获取距当前时间有多长.
	public static String timeForShowBefore(long sendTime, boolean hasDetial)
	{
		String resultStr;
		long curTime = App.GetTimeSecond();
		// Distance is negative when sendTime is in the future. Such values, and 0, fall into the
		// first branch and show as "1 秒前".
		long distance = curTime - sendTime;
		if (distance < 60)
		{
			// 距当前不到一分钟
			if (distance == 0) ++distance;
			if (distance < 0) distance = 1;
			resultStr = distance + " 秒前";
		}
		else if (distance >= 60 && distance < 60 * 60)
		{
			// 不到一时
			int sec = (int) (distance / 60);
			// The variable holds whole minutes, truncated: a distance of 150 s gives 150/60 = 2.
			resultStr = sec + " 分钟前";
		}
		else if (distance >= (60 * 60) && distance < (60 * 60 * 24))
		{
			// 不到一天,是几时前
			int hour = (int) (distance / (60 * 60));
			// Truncated hours: a distance of 7300 s gives 7300/3600 = 2.
			resultStr = hour + " 小时前";
		}
		else
		{
			// 大于一天
			SimpleDateFormat time;
			// 显示具体时间吗?
			if (hasDetial)
			{
				// 显示
				time = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			}
			else
			{
				time = new SimpleDateFormat("yyyy/MM/dd");
			}
			// sendTime is in seconds but Date takes milliseconds, hence the factor of 1000.
			Date d = new Date(sendTime * 1000);
			resultStr = time.format(d);
		}
		return resultStr;
	}

	public static String timeForShow(long sendTime)
	{
		SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date d = new Date(sendTime * 1000);
		String timeString = time.format(d);
		// The first 10 characters of the 16-character "yyyy/MM/dd HH:mm" string are the date.
		// substring(10) keeps " HH:mm", including its leading space.
		if (isToDay(sendTime)) timeString = timeString.substring(10, timeString.length());
		else if (isYesterday(sendTime)) timeString = "昨天 " + timeString.substring(10, timeString.length());
		return timeString;
	}

	public static String timeForShowBefore(String pass, boolean hasDetial)
	{
		String resultStr;
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			Date d = time.parse(pass);
			// The parsed milliseconds are converted to seconds before delegating to the long
			// overload.
			resultStr = timeForShowBefore(d.getTime() / 1000, hasDetial);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// When parsing fails, the raw string goes to XString.GetDate instead.
			resultStr = XString.GetDate(pass);
		}
		return resultStr;
	}

	/**
	 * 
	 * @description 计算对比时间,给出是否是昨日
	 * @param time
	 *        以秒为单位的long
	 * @return boolean 是否是昨日的时间
	 */
	public static boolean isYesterday(long time)
	{
		long curTime = App.GetTimeSecond();
		long distance;
		if (curTime > time) distance = curTime - time;
		else distance = time - curTime;
		// The distance is taken as an absolute value, so times on either side of now are tested.
		if (distance == 0) return true;
		if (distance <= 172800)// 小于2天内
		{
			SimpleDateFormat time2 = new SimpleDateFormat("yyyy/MM/dd");
			// 与昨天的完整日期对比,跨月时也成立
			String yesterdayTime = time2.format((curTime - 86400) * 1000);
			String tmpTime = time2.format(time * 1000);
			if (yesterdayTime.equals(tmpTime)) return true;
		}
		return false;
	}

	/**
	 * 
	 * @description 计算对比时间,给出是否是Today
	 * @param time
	 *        以秒为单位的long
	 * @return boolean 是否是Today的时间
	 */
	public static boolean isToDay(long time)
	{
		long curTime = App.GetTimeSecond();
		long distance;
		if (curTime > time) distance = curTime - time;
		else distance = time - curTime;
		if (distance == 0) return true;
		if (distance <= 86400)// 小于1天内
		{
			SimpleDateFormat time2 = new SimpleDateFormat("yyyy/MM/dd");
			String todayTime = time2.format(curTime * 1000);
			// Within ±86400 s, two instants are at most one calendar day apart. So comparing only
			// the day-of-month after index 8 is enough to tell whether they share a date.
			String tmpT = todayTime.substring(8, todayTime.length());
			String tmpTime = time2.format(time * 1000);
			String tmpP = tmpTime.substring(8, tmpTime.length());
			if (tmpP.equals(tmpT)) return true;
		}
		return false;
	}

	public static String getYear(String src)
	{
		String result = "";
		if (XString.IsEmpty(src)) return result;
		// An empty source returns "". Strings of up to four characters are used whole; longer ones
		// are cut to their first four.
		if (src.length() <= 4) result = src + "年";
		else result = src.substring(0, 4) + "年";
		return result;
	}

	public static long getSecond(String src)
	{
		long mScoreTime = 0;
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			Date d = time.parse(src);
			mScoreTime = d.getTime() / 1000;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns 0 when src does not match "yyyy-MM-dd HH:mm:ss".
		return mScoreTime;
	}

	/**
	 * Unlike the other methods, ms is in milliseconds.
	 */
	public static String getFormatTime(long ms)
	{
		String result = "";
		try
		{
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = new Date(ms);
			result = time.format(d);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static String getFormatYMD(String src)
	{
		String result = "";
		try
		{
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = time.parse(src);
			SimpleDateFormat newtime = new SimpleDateFormat("yyyy-MM-dd");
			// Drops the time part. Returns "" if src fails to parse.
			result = newtime.format(date);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
}
