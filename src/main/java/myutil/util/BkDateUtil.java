/*
 * Static helpers that turn epoch milliseconds, Date and Calendar values into month boundaries, day
 * counts, comparisons and Chinese-labelled display strings, all in the device's default time zone.
 * Several methods decode a yyyyMMdd int, which generateDateDayMillisecond produces. Date-to-text
 * output goes through date2String(Date, String), and the betweenDates overloads all end in the
 * Date-plus-Calendars version. Month-boundary methods change the Calendar passed in, so callers
 * who need it unchanged must pass a copy.
 */
package myutil.util;

import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BkDateUtil {

	/**
	 * Fixed lengths in milliseconds. A month is always 30 days and a year 365 days, so values
	 * built from them ignore real month lengths and leap years.
	 */
	public static final long TimeInterval_Minute = 60 * 1000;
	public static final long TimeInterval_Hour = 60 * TimeInterval_Minute;
	public static final long TimeInterval_Second = 1 * 1000;
	public static final long TimeInterval_Day = 24 * TimeInterval_Hour;
	public static final long TimeInterval_Month = 30 * TimeInterval_Day;
	public static final long TimeInterval_Year = 365 * TimeInterval_Day;

	// 当月的第一天0:00:00时间戳的毫秒，精确到秒，毫秒部分为0
	public static long getFirstDayOfMonth(Calendar cal)
	{
		if(cal==null) cal = Calendar.getInstance();
		// Changes the caller's Calendar. set(y,m,d,h,min,s) does not clear the millisecond field,
		// which is why the result is cut down to whole seconds below.
		cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),1,0,0,0);
		long tm = cal.getTimeInMillis();
		return (tm/TimeInterval_Second)*TimeInterval_Second; 
	}
	// 下一个月的第一天0:00:00时间戳的毫秒，精确到秒，毫秒部分为0
	public static long getFirstDayOfNextMonth(Calendar cal)
	{
		if(cal==null) cal = Calendar.getInstance();
		// A lenient Calendar rolls month index 12 over, so December gives 1 January of the next
		// year.
		cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,1,0,0,0);
		long tm = cal.getTimeInMillis();
		return (tm/TimeInterval_Second)*TimeInterval_Second; 
	}

	/**
	 * 获取月的开始日期, 时分秒都是0
	 * 
	 * @param cal
	 * @return
	 */
	public static Date getFirstDateOfMonth(Calendar cal) {
		if(cal==null) cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),1,0,0,0);
		long tm = cal.getTimeInMillis();
		tm = (tm/TimeInterval_Second)*TimeInterval_Second;
		return new Date(tm);
	}

	/**
	 * Gives the last millisecond of the Calendar's current month: one millisecond before the first
	 * instant of the next month, for example 31 Jan 23:59:59.999.
	 */
	public static Date getLastDateOfNextMonth(Calendar cal) {
		if(cal==null) cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,1,0,0,0);
		long tm = cal.getTimeInMillis();
		tm = (tm/TimeInterval_Second)*TimeInterval_Second;
		return new Date(tm-1);
	}

	/**
	 * 获取下一个月月的开始日期, 时分秒都是0
	 * 
	 * @param cal
	 * @return
	 */
	public static Date getFirstDateOfNextMonth(Calendar cal) {
		if(cal==null) cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,1,0,0,0);
		long tm = cal.getTimeInMillis();
		tm = (tm/TimeInterval_Second)*TimeInterval_Second;
		return new Date(tm);
	}

	/**
	 * 获取相对于当前月偏移monthOff值的月的开始日期, 时分秒都是0
	 * 
	 * @param cal
	 * @return
	 */
	public static Date getFirstDateOfMonthOff(Calendar cal, int monthOff) {
		if(cal==null) cal = Calendar.getInstance();
		// monthOff may be negative or larger than 12, because the lenient Calendar carries the
		// extra months into the year field.
		cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+monthOff,1,0,0,0);
		// Makes the Calendar recompute its fields from the new instant, so later reads of this
		// Calendar see the normalised date.
		cal.setTimeInMillis(cal.getTimeInMillis());
		long tm = cal.getTimeInMillis();
		tm = (tm/TimeInterval_Second)*TimeInterval_Second;
		return new Date(tm);
	}
	
	/**
	 * Returns the distance from now in seconds whatever the direction. A timestamp 1500 ms in the
	 * past or in the future both give 1.5.
	 */
	public static double timeIntervalSinceNow(long timestamp) {
		long t_interval = System.currentTimeMillis() - timestamp;
		if(t_interval < 0)
			t_interval = -t_interval;
		return t_interval/1000.0;
	}

    // string to date
    public static Date string2Date(String d, String format) {
        // The formatter is built outside the try block, so only failures from parse come back as
        // null.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date curDate = null;
        try {
            curDate = dateFormat.parse(d);
        } catch (Exception e) {
        }
        return curDate;
    }


	/**
	 * 获取今天的字符串
	 * 
	 * @return
	 */
	public static String getTodayStr() {
		return getTodayStr("yyyy-MM-dd");
	}

	/**
	 * 获取今天的字符串
	 * 
	 * @param sformat
	 * @return
	 */
	public static String getTodayStr(String sformat) {
		return date2String(System.currentTimeMillis(), sformat);
	}

	/**
	 * Compares local year, month and day, so 23:59 and 00:01 of the next day give false.
	 */
	public static boolean isOneDay(long time1, long time2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTimeInMillis(time1);
		cal2.setTimeInMillis(time2);
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
				&& (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
				&& (cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE));
	}
	
	/**
	 * Decodes a yyyyMMdd int: 20150423 gives year 2015, month index 3 (April) and day 23. The time
	 * of day stays at the current clock time because only the date fields are set.
	 */
	public static long getMillisFromInt(int n) {
		Calendar cal = Calendar.getInstance();
		cal.set(n/10000, (n/100)%100-1, n%100);
		return cal.getTimeInMillis();
	}

	/**
	 * Packs a date into a yyyyMMdd int with a 1-based month: (2015, 4, 23) gives 20150423.
	 * getMillisFromInt and date2String(int, String) decode this form.
	 */
	public static int generateDateDayMillisecond(int y, int m, int d) {
		return y * 10000 + m * 100 + d;
	}

	// "5天08:01:22"
	public static String time2hms(long t) {
		if (t <= 0)
			return "";
		// Splits whole seconds into parts: 90061000 ms is 90061 s, which gives 1 day, 1 h, 1 min
		// and 1 s, printed as "1天01:01:01". The day prefix appears only when there is at least one
		// full day.
		long s = t / 1000;
		long ss = s % 60;
		long mm = s / 60 % 60;
		long hh = s / 60 / 60 % 24;
		long dd = s / 60 / 60 / 24;
		StringBuilder sb = new StringBuilder();
		if (dd > 0) {
			sb.append(dd + "天");
		}
		sb.append(String.format(Locale.getDefault(), "%02d:%02d:%02d", hh, mm,
				ss));
		return sb.toString();
	}

	/**
	 * 时间距今的月数按格式转换为字符串, 格式参数为 年数 月数
	 *
	 * @param d
	 * @return
	 */
	public static String date2MonthString(long d, String monthFormat) {
		int month = date2MonthInt(d);
		// The format gets the years and the months left over: 27 months gives 2 and 3.
		return String.format(monthFormat, month / 12, month % 12);
	}

	/**
	 * 时间转换为月数 以自然月为单位，少于一个月算一个月
	 *
	 * @param d
	 * @return
	 */
	public static int date2MonthInt(long d) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTimeInMillis(d);

		// Field differences between now and d. A later day of the month adds a whole month, and an
		// earlier one takes nothing away. d on 10 Jan with now on 20 Mar gives 2+1=3. d on 20 Jan
		// with now on 10 Mar gives 2. A future d gives a negative or zero count.
		int m = cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);
		int y = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
		int day = cal2.get(Calendar.DATE) - cal1.get(Calendar.DATE);
		return (y * 12 + m + (day > 0 ? 1 : 0));
	}

	/**
	 * 15年4月23日
	 * 
	 * @param d
	 * @return
	 */
	public static String date2StringShort(long d) {
		return date2String(d, "yy年M月d日");
	}

	public static String date2String(long d, String sformat) {
		// Zero and negative values give an empty string, unlike date2String(long), which formats
		// negative values.
		return d > 0 ? date2String(new Date(d), sformat) : "";
	}

	public static String date2String(int d, String sformat) {
		if (d > 0) {
			Calendar cal = Calendar.getInstance();
			// Same yyyyMMdd decoding as getMillisFromInt, so the formatted instant keeps the
			// current time of day.
			cal.set(d / 10000, d / 100 % 100 - 1, d % 100);
			return date2String(cal.getTimeInMillis(), sformat);
		}
		return "";
	}

	public static String date2String(Date d, String sformat) {
		if (d != null) {
			// Locale.CHINA fixes month and weekday names whatever the device locale is.
			DateFormat format1 = new SimpleDateFormat(sformat, Locale.CHINA);
			return format1.format(d);
		}
		return "";
	}

	public static String date2String(Date d) {
		return date2String(d, "yyyy-MM-dd");
	}

	public static String time2String(long d) {
		return d > 0 ? time2String(new Time(d)) : "";
	}

	//比较两个时间戳的大小，用于list排序
	public static int compareTimestampDesc(long l1,long l2)
	{
		// Returns constants instead of l2-l1, so the int result cannot overflow. A larger l1 sorts
		// first, which gives newest-first order.
		if(l1==l2)
		{
			return 0;
		}
		else if(l1>l2)
		{
			return -1;
		}
		else
		{
			return 1;
		}
	}

	public static String time2String(Time d) {
		if (d != null) {
			// "HH" is the 24-hour clock, so 10:02 and 22:02 print apart.
			DateFormat format1 = new SimpleDateFormat("HH:mm");
			return format1.format(d);
		}
		return "";
	}

	/**
	 * 2015-03-23 10:02
	 * 
	 * @param d
	 * @return
	 */
	public static String datetime2String(Date d) {
		if (d != null) {
			DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return format1.format(d);
		}
		return "";
	}

	/**
	 * 2015-03-23 10:02
	 * 
	 * @param l
	 * @return
	 */
	public static String datetime2String(long l) {
        // Only 0 counts as empty. Negative timestamps are still formatted as dates before 1970.
        if (l != 0) {
            Date d = new Date(l);
            return datetime2String(d);
        } else
            return "";
	}

	/**
	 * 同 datetime2String(long)
	 * 
	 * @param l
	 * @return
	 */
	public static String datetime2String_smart(long l) {
        return datetime2String(l);
	}

    public static String getDateLikeCoin(long t) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t);
        long now = System.currentTimeMillis();

        // A future t gives a negative interval and so reads "刚刚". For example 2 h 30 min ago gives
        // "2小时前" and 5 days ago gives "5天前".
        long interval = now - t;
        if (interval < TimeInterval_Minute) {
            return "刚刚";
        } else if (interval < TimeInterval_Hour) {
            return interval / TimeInterval_Minute + "分钟前";
        } else if (interval < TimeInterval_Day) {
            return interval / TimeInterval_Hour + "小时前";
        }
        if(interval<TimeInterval_Month) {
            return interval / TimeInterval_Day + "天前";
        }
        // Past 30 days the text is the local date with a 1-based month, for example "2015.4.23".
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DATE);
        return "" + y + "." + m + "." + d;
    }

	/**
	 * 2015-03-22
	 * 
	 * @param l
	 *            毫秒
	 * @return
	 */
	public static String date2String(long l) {
        if (l != 0) {
            Date d = new Date(l);
            return date2String(d);
        } else
            return "";
	}

	/**
	 * d1 小于 d2
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean dateBefore(Date d1, Date d2) {
		long l1 = d1.getTime();
		long l2 = d2.getTime();
		// Integer division by the day length counts whole days since the epoch in UTC, not in the
		// local time zone. Two local times on the same calendar day can fall on different sides of
		// UTC midnight. A null argument throws NullPointerException.
		l1 = l1 / TimeInterval_Day;
		l2 = l2 / TimeInterval_Day;
		return (l1 < l2) ? true : false;
	}

	public static boolean dateAfter(Date d1, Date d2) {
		long l1 = d1.getTime();
		long l2 = d2.getTime();
		l1 = l1 / TimeInterval_Day;
		l2 = l2 / TimeInterval_Day;
		return (l1 > l2) ? true : false;
	}

	public static boolean dateEqual(Date d1, Date d2) {
		long l1 = d1.getTime();
		long l2 = d2.getTime();
		l1 = l1 / TimeInterval_Day;
		l2 = l2 / TimeInterval_Day;
		return (l1 == l2) ? true : false;
	}

	public static Date dateFloor(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Sets local time to midnight and clears the smaller fields, so the result is the first
		// millisecond of the same local day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * d1 到 d2 所经过的天数, 包含终止日期
	 *
	 * @param d1
	 * @param d2
	 * @return d1和d2顺序无关
	 */
	public static int dayCountFrom(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return 0;
        }
		return dayCountFrom(d1.getTime(), d2.getTime());
	}
	
	public static int dayDiffCountFrom(long l1, long l2) {
		if(l1 == 0 || l2 == 0 || l1 == 0 || l2 == 0) return 0;
		Date d1 = new Date(l1);
		// Measures from local midnight of l1's day, not from l1 itself: l1 at 23:00 and l2 at
		// 01:00 the next day are 25 h apart, which gives 1.
		Date d1_floor = dateFloor(d1);
		long diff = Math.abs(l2 - d1_floor.getTime()) / TimeInterval_Day;
		return (int)diff;

	}

	/**
	 * d1 到 d2 所经过的天数, 包含终止日期
	 * 
	 * @param l1
	 * @param l2
	 * @return l1和l2顺序无关
	 */
	public static int dayCountFrom(long l1, long l2) {
		// Adding 0.5 before the ceiling makes the count inclusive. Equal times give ceil(0.5)=1,
		// 12 hours gives 1, and exactly one day gives ceil(1.5)=2. Order does not matter because
		// of abs.
		double arg = Math.abs((l1 - l2) / (double) 1000) / (86400.0) + 0.5;
		return (int) Math.ceil(arg);
	}

	public static String getDisplayPastTime(long timestamp) {
		long tmp = (System.currentTimeMillis() - timestamp) / 1000;
		// Future timestamps are clamped to 0 and so fall into the under-a-minute case, which
		// returns a single space, not an empty string.
		if (tmp < 0) {
			tmp = 0;
		}
		if (tmp < 60) {
			return " ";
		}
		// Each step divides the value already reduced, so 90000 s becomes 1500 min, then 25 h,
		// then 1 day, giving "1天前". Months are 30 days and a year is 12 of them, that is 360 days.
		if ((tmp = tmp / 60) < 60) {
			return String.format("%d分钟前", tmp);
		}
		if ((tmp = tmp / 60) < 24) {
			return String.format("%d小时前", tmp);
		}
		if ((tmp = tmp / 24) < 30) {
			return String.format("%d天前", tmp);
		}
		if ((tmp = tmp / 30) < 12) {
			return String.format("%d个月前", tmp);
		}
		tmp = tmp / 12;
		return String.format("%d年前", tmp);
	}

	/**
	 * 0岁0个月
	 * 
	 * @param monthage
	 * @return
	 */
	public static String month2string(int monthage) {
		// Negative ages give null. Otherwise 14 gives "1岁2个月", 12 gives "1岁" and 0 gives "0岁0个月".
		if (monthage < 0)
			return null;
		int year = monthage / 12;
		int month = monthage % 12;
		StringBuffer sb = new StringBuffer();
		if (year > 0)
			sb.append(year + "岁");
		if (month > 0)
			sb.append(month + "个月");
		if (year == 0 && month == 0) {
			sb.append("0岁0个月");
		}
		return sb.toString();
	}

	/**
	 * Returns true if the date is on or after the day of min and before max
	 * 
	 * @param date
	 * @param min
	 * @param max
	 * @return
	 */
	public static boolean betweenDates(Date date, Date min, Date max) {

		return betweenDates(date.getTime(), min.getTime(), max.getTime());

	}

	public static boolean betweenDates(long time, Date min, Date max) {
		return betweenDates(time, min.getTime(), max.getTime());
	}

	public static boolean betweenDates(long time, long lowerTime, long upperTime) {
		Calendar cal = Calendar.getInstance();
		Calendar calMin = Calendar.getInstance();
		Calendar calMax = Calendar.getInstance();
		cal.setTimeInMillis(time);
		calMin.setTimeInMillis(lowerTime);
		calMax.setTimeInMillis(upperTime);
		return betweenDates(cal, calMin, calMax);
	}

	public static boolean betweenDates(Calendar cal, Calendar minCal,
			Calendar maxCal) {

		final Date date = cal.getTime();
		return betweenDates(date, minCal, maxCal);

	}

	static boolean betweenDates(Date date, Calendar minCal, Calendar maxCal) {

		final Date min = minCal.getTime();
		// The lower bound is inclusive by local calendar day: a date at 08:00 on the same day as a
		// 10:00 min still passes. The upper bound is an exact instant and is exclusive.
		return (sameDate(date.getTime(), minCal.getTimeInMillis())
				|| date.after(min)) && date.before(maxCal.getTime());

	}


	private static boolean sameDate(long l1, long l2) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(l1);
		Calendar selectedDate = Calendar.getInstance();
		selectedDate.setTimeInMillis(l2);
		return sameDate(cal, selectedDate);
	}

	/**
	 * Returns true if select day has current day value
	 * 
	 * @param cal
	 * @param selectedDate
	 * @return
	 */
	private static boolean sameDate(Calendar cal, Calendar selectedDate) {
		// Compares local year, month and day of month only, and ignores the time of day.
		return cal.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
				&& cal.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)
				&& cal.get(Calendar.DAY_OF_MONTH) == selectedDate
						.get(Calendar.DAY_OF_MONTH);
	}


    public static Calendar getCalFromString(String str) {
        Calendar cal = Calendar.getInstance();
        Date date = null;
        // Parses the yyyy/MM/dd text the birthday picker writes. On failure the Calendar is left
        // at the current time.
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        try {
            date = format.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date != null) {
            cal.setTime(date);
        }
        return cal;
    }

}
