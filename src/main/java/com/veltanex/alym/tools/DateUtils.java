/*
 * Formats dates and millisecond timestamps as strings with SimpleDateFormat patterns, and builds a
 * relative "time ago" text from string resources. Each method makes its own formatter per call, so
 * no formatter state is shared between calls or threads.
 */
package com.veltanex.alym.tools;

import android.content.Context;
import android.text.format.Time;

import com.veltanex.alym.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String getFormatDateStr(Date date, String format) {

		// A null or empty pattern falls back to the date-only yyyy-MM-dd pattern.
		if (format == null || "".equals(format)) {
			format = "yyyy-MM-dd";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);

	}

	public static String getFormatDateStr(Date date) {
		return getFormatDateStr(date, null);
	}

	public static String format(Date value) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A null date yields an empty string instead of being formatted.
		if (value != null) {

			return dateFormatter.format(value);
		}
		return "";
	}

	/**
	 * 时间戳转换为时间字符串
	 * @param time 时间戳
	 * @return 时间
	 */
	public static String getDateTime(Long time){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The boxed Long is unboxed here, so a null time throws NullPointerException.
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}


	/**
	 * @return yyyy-MM-dd
	 */
	public static String formatDate(Date value) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		if (value != null) {

			return dateFormatter.format(value);
		}
		return "";
	}

	/**
	 * 时间戳转化指定格式的数据
	 *
	 * 规则：<br>
	 * * 7天以上(含7天) 显示格式为yyyy-MM-dd HH:mm:ss<br>
	 * * 3～7天 显示为4天前<br>2～3天 显时为2天前7:45<br>
	 * * 1天 昨天7:45<br>* 0～1天(今天) 显示为2小时前（24小时以上为1天)<br>
	 * * 1小时以上 显示为1小时前<br>* 30分钟以上 显示为半小时前<br>
	 * * 1分钟以上 显示为20分钟前<br>
	 *
	 * @param timestamp
	 * @return 时间串
	 */
	public static String formatDynamicDate(Context context, long timestamp) {
		// These millisecond thresholds fit in int: the largest, DAY_7, is 604,800,000.
		final int SEC = 1000;
		final int MIN_1 = 60 * SEC;
		final int MIN_30 = 30 * MIN_1;
		final int HOUR_1 = 60 * MIN_1;
		final int DAY = 24 * HOUR_1;
		final int DAY_2 = 2 * DAY;
		final int DAY_3 = 3 * 24 * HOUR_1;
		final int DAY_7 = 7 * 24 * HOUR_1;

		Time oldTime = new Time();
		oldTime.set(timestamp);

		long now = System.currentTimeMillis();
		// Absolute difference, so a timestamp in the future is bucketed exactly like one the same
		// distance in the past.
		long msInterval = Math.abs(now - timestamp);

		String result = null;
		// Buckets are tested from largest to smallest, so the first threshold reached wins; e.g.
		// 90 minutes fails every day check, passes HOUR_1 and yields 1 from integer division.
		if (msInterval >= DAY_7) {
			result = DateUtils.getDate(timestamp);
		} else if (msInterval >= DAY_3) {
			result = context.getResources().getString(R.string.time_fmt_4days);
		} else if (msInterval >= DAY_2) {
			String fmt = context.getResources().getString(R.string.time_fmt_2days);
			// The hour and minute come from oldTime, the timestamp's own clock time in the default
			// time zone, not from the interval.
			result = String.format(fmt, oldTime.hour, oldTime.minute);
		} else if (msInterval >= DAY) {
			String fmt = context.getResources().getString(R.string.time_fmt_1days);
			result = String.format(fmt, oldTime.hour, oldTime.minute);
		} else if (msInterval >= HOUR_1) {
			int time = (int) (msInterval / HOUR_1);
			String fmt = context.getResources().getString(R.string.time_fmt_hour);
			result = String.format(fmt, time);
		} else if (msInterval >= MIN_30) {
			result = context.getResources().getString(R.string.time_fmt_hour_half);
		} else if (msInterval >= MIN_1) {
			int time = (int) (msInterval / MIN_1);
			String fmt = context.getResources().getString(R.string.time_fmt_minute);
			result = String.format(fmt, time);
		} else {
			result = context.getResources().getString(R.string.time_fmt_now);
		}
		return result;
	}

	public static String getDate(long time) {
		// Locale is fixed to CHINA so the output does not follow the device locale.
		SimpleDateFormat localDateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date date = new Date(time);
		return localDateFmt.format(date);
	}
	public static String getCurrentDate(long time) {
		SimpleDateFormat localDateFmt = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
		Date date = new Date(time);
		return localDateFmt.format(date);
	}
	public static String getReqCurrentDate(long time) {
		SimpleDateFormat localDateFmt = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
		Date date = new Date(time);
		return localDateFmt.format(date);
	}

}
