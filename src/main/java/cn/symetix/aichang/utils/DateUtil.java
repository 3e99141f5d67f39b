/*
 * Formats times as text. Calendar fields become zero-padded date or clock strings with a
 * caller-chosen separator. Past timestamps become relative Chinese labels (just now, N minutes,
 * hours or days ago), falling back to absolute dates from shared static SimpleDateFormat
 * instances. The relative methods take epoch seconds and multiply by 1000 before formatting, while
 * getZhongWenTime and getTime(long, String) take milliseconds.
 */
package cn.symetix.aichang.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * The shared formatters take the default locale and time zone when the class loads.
	 */
	@SuppressLint("SimpleDateFormat")
	private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@SuppressLint("SimpleDateFormat")
	private static DateFormat dfMonth = new SimpleDateFormat("MM-dd HH:mm");
	@SuppressLint("SimpleDateFormat")
	private static DateFormat dfHour = new SimpleDateFormat("HH:mm");
	@SuppressLint("SimpleDateFormat")
	private static DateFormat dfYear = new SimpleDateFormat("yyyy");
	@SuppressLint("SimpleDateFormat")
	private static DateFormat dfDay = new SimpleDateFormat("yy-MM-dd");
	private static DateFormat dfDay2 = new SimpleDateFormat("yyyy-MM-dd");

	public static  String getDate(Calendar cal,String str){
		// Calendar months are 0-based, hence +1; MONTH 2 and day 5 with "/" yield year/03/05.
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		StringBuffer sb = new StringBuffer();
		sb.append(cal.get(Calendar.YEAR)).append(str);
		if(month<10){
			sb.append(0);
		}
		sb.append(month).append(str);
		if(day<10){
			sb.append(0);
		}
		return sb.append(day).toString();
	}
	/**
	 * Always includes milliseconds: 9:05:07 and 42 ms with ":" give 09:05:07:042.
	 */
	public static String getTimeWithMillSec(Calendar cal,String str){
		return getTime(cal, true, str);
	}
	public static String getTime(Calendar cal,boolean mills,String str){
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int millSec = cal.get(Calendar.MILLISECOND);
		StringBuffer sb = new StringBuffer();
		if (hour < 10) {
			sb.append(0);
		}
		sb.append(hour).append(str);
		if (minute < 10) {
			sb.append(0);
		}
		sb.append(minute).append(str);
		if (second < 10) {
			sb.append(0);
		}
		sb.append(second);

		if(mills){
			sb.append(str);
			// Milliseconds are padded to three digits, so 7 becomes 007 and 42 becomes 042.
			if (millSec < 10) {
				sb.append("00");
			} else if (millSec < 100) {
				sb.append("0");
			}
			sb.append(millSec);
		}
		return sb.toString();
	}
	
	public static String convertTimeTime(long lastTime) {
		// lastTime is epoch seconds. The difference is cast to int and then divided by 60 into
		// whole minutes, so 119 s gives 1. A future lastTime gives a negative distance and lands
		// in the first branch.
		long now = System.currentTimeMillis() / 1000;
		int distance = (int) (now - lastTime) / 60;
		if (distance < 1) {
			return "刚刚";
		} else if (distance < 60) {
			return String.format("%1$s分钟前", String.valueOf(Math.abs(distance)));
		} else {
			// Past an hour, the full yyyy-MM-dd HH:mm form is used; multiplying seconds by 1000
			// gives the millis the formatter expects.
			return df.format(lastTime * 1000);
		}
	}
	public static String converDayTime(long lastTime) {
		long now = System.currentTimeMillis() / 1000;
		int distance = (int) (now - lastTime) / 60;
		if (distance < 1) {
			return "刚刚";
		} else if (distance >= 1 && distance < 60) {
			return String.format("%1$s分钟前", String.valueOf(distance));
		} else {
			// The same-day check compares the yy-MM-dd parts of now and lastTime; on a match only
			// HH:mm follows the "today" prefix, as in 今天 14:30.
			String[] curdays = dfDay.format(System.currentTimeMillis()).split("-");
			String[] days = dfDay.format(lastTime * 1000).split("-");
			if (curdays.length > 2 && days.length > 2 && curdays[0].equals(days[0])
					&& curdays[1].equals(days[1]) && curdays[2].equals(days[2])) {
				return String.format("今天 %1$s", dfHour.format(lastTime * 1000));
			} else {
				return df.format(lastTime * 1000);
			}
		}
	}
	public static String converTime(long mills) {
		long now = System.currentTimeMillis() / 1000;
		int distance = (int) (now - mills) / 60;
		if (distance < 1) {
			return "刚刚";
		} else if (distance >= 1 && distance < 60) {
			return String.format("%1$s分钟前", String.valueOf(distance));
		} else if (distance >= 60 && distance < 60 * 24) {
			return String.format("%1$s小时前", String.valueOf(distance / 60));
		} else if (distance >= 60 * 24 && distance < 60 * 24 * 6) {
			return String.format("%1$s天前", String.valueOf(distance / 60 / 24));
		} else {
			// Despite its name, mills is treated as seconds here. days holds year, month and day,
			// and the year is dropped when it equals the current year, giving 03月05日.
			String[] days = dfDay2.format(mills * 1000).split("-");
			String now_year=""+Calendar.getInstance().get(Calendar.YEAR);
			if(now_year.equalsIgnoreCase(days[0])){
				return days[1]+"月"+days[2]+"日";
			}
			return days[0]+"年"+days[1]+"月"+days[2]+"日";
		}
	}
	/**中文时间显示**/
	public static String getZhongWenTime(long mills){
		// Takes milliseconds directly, unlike converTime, and always includes the year.
		String[] days = dfDay2.format(mills).split("-");
		return days[0]+"年"+days[1]+"月"+days[2]+"日";
	}
	public static String getTime(long mills,String pattern){
		// A new SimpleDateFormat is built per call, so any pattern works; an invalid pattern
		// throws IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date(mills));
	}
}
