/*
 * Turns timestamps, numbers and resource strings into display text. Fixed patterns are held in
 * static SimpleDateFormat and DecimalFormat fields shared by every call, and most DecimalFormats
 * are switched to FLOOR in the static block, so values are cut down rather than rounded. The
 * relative-time helpers bucket a moment against local midnight of today and the two days before.
 * formatPlaceholders fills numbered {n} slots, and getFormattedString applies it to resource text
 * read via ActivityStackManager's context.
 */
package com.renvalor.gjdj.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.renvalor.gjdj.base.ActivityStackManager;


public class FormatUtils {

	private static SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss"); 
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateCompactFormat = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat monthDayCnFormat = new SimpleDateFormat("MM月dd日");
	private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
	private static SimpleDateFormat weekMonthDayFormat = new SimpleDateFormat("E MM-dd");
	private static SimpleDateFormat weekMonthDayTimeFormat = new SimpleDateFormat("E MM-dd HH:mm");

	/**
	 * Left at DecimalFormat's default HALF_EVEN rounding, unlike the formats below: 2.5 gives "2"
	 * and 3.5 gives "4".
	 */
	private static DecimalFormat integerFormat = new DecimalFormat("0");
	private static DecimalFormat wholeNumberFormat = new DecimalFormat("#0");
	private static DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");
	private static DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");
	private static DecimalFormat threeDecimalFormat = new DecimalFormat("#0.000");
	private static DecimalFormat fourDecimalFormat = new DecimalFormat("#0.0000");
	private static DecimalFormat fiveDecimalFormat = new DecimalFormat("#0.00000");
	private static DecimalFormat sixDecimalFormat = new DecimalFormat("#0.000000");
	private static DecimalFormat sevenDecimalFormat = new DecimalFormat("#0.0000000");
	private static DecimalFormat eightDecimalFormat = new DecimalFormat("#0.00000000");
	static{

		// FLOOR goes toward negative infinity, so 1.999 at two places gives "1.99" and -1.001
		// gives "-1.01".
		wholeNumberFormat.setRoundingMode(RoundingMode.FLOOR);
		oneDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
		twoDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
		threeDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
		fourDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
		fiveDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
		sixDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
		sevenDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
		eightDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
	}

	public static String formatDateCompact(long timestamp){
		return dateCompactFormat.format(timestamp);
	}

	public static String formatDateCn(long timestamp){
		return monthDayCnFormat.format(timestamp);
	}

	public static String formatDateTime(long timestamp){
		return dateTimeFormat.format(timestamp);
	}

	public static String formatTime(long timestamp){
		return timeFormat.format(timestamp);
	}
	
	/**
	 * Moments after today's local midnight read 今天 with HH:mm, the previous day reads 昨天, the day
	 * before that reads 前天, and older ones show the full date and time. Because after() is strict,
	 * a moment exactly at midnight falls into the earlier day: today's midnight gives "昨天 00:00".
	 */
	public static String formatRelativeDay(long timestamp){
		Calendar payCal = Calendar.getInstance();
		payCal.setTimeInMillis(timestamp);
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTimeInMillis(System.currentTimeMillis());
		// "today" begins at local midnight.
		nowCal.set(Calendar.HOUR_OF_DAY, 0);
		nowCal.set(Calendar.MINUTE, 0);
		nowCal.set(Calendar.SECOND, 0);
		nowCal.set(Calendar.MILLISECOND, 0);
		if(payCal.after(nowCal)){
        	return "今天 " + timeFormat.format(timestamp);
        } else {
        	// Each step back by one day from midnight marks the start of yesterday, then of the
        	// day before.
        	nowCal.add(Calendar.DAY_OF_MONTH, -1);
        	if(payCal.after(nowCal)){
            	return "昨天 " + timeFormat.format(timestamp);
            } else {
            	nowCal.add(Calendar.DAY_OF_MONTH, -1);
            	if(payCal.after(nowCal)){
                	return "前天 " + timeFormat.format(timestamp);
                }else{
                	return dateTimeFormat.format(timestamp);
                }
            }
        }
	}
	
	/**
	 * Any 周 in the output is replaced by 星期, so a short weekday 周一 reads 星期一.
	 */
	public static String formatWeekMonthDayTime(long timestamp){
		return weekMonthDayTimeFormat.format(timestamp).replace("周", "星期");
	}

	public static String formatWeekMonthDay(long timestamp){
		return weekMonthDayFormat.format(timestamp).replace("周", "星期");
	}

	public static String formatFileTimestamp(long timestamp){
		return fileTimestampFormat.format(timestamp);
	}
	
	/**
	 * Splits the file-timestamp form of the moment on underscores to get year, month and day, then
	 * compares them with today's calendar date and returns whole years as a string. A moment in a
	 * later year than now yields "0". Ten years back with the birth month still ahead yields "9".
	 */
	public static String getAgeInYears(long timestamp){
		String[] time = fileTimestampFormat.format(timestamp).trim().split("_");
		int year = Integer.parseInt(time[0]);
		int month = Integer.parseInt(time[1]);
		int day = Integer.parseInt(time[2]);
		
		int currYear = Calendar.getInstance().get(Calendar.YEAR);
		int currMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int currDay = Calendar.getInstance().get(Calendar.DATE);
		int age = 0;
		if((currYear - year) >= 0){
			// Within the same year the result is always 0.
			if((currYear - year) == 0){
				if(currMonth - month >= 0){
					if(currMonth - month == 0){
						if(currDay - day >= 0){
							if(currDay - day < 0){
								age = currYear - year;
							}else{
								age = 0;
							}
						}
					}else if(currMonth - month < 0){
						age = currYear - year;
					}else{
						age = 0;
					}
				}
			} else if((currYear - year) > 0){
				// Before the birth month, or in it before the birth day, one year less is counted.
				if(currMonth - month >= 0){
					if(currMonth - month == 0){
						if(currDay - day >= 0){
							if(currDay - day < 0){
								age = currYear - year;
							}else{
								age = currYear - year;
							}
						}else{
							age = currYear - year - 1;
						}
					}else if(currMonth - month < 0){
						age = currYear - year - 1;
					}else{
						age = currYear - year;
					}
				}else{
					age = currYear - year - 1;
				}
				
			}
		}
		return age + "";
	}

	/**
	 * Approximates a year as 365 days with no leap days. The 365L literal makes the product long,
	 * so 18 gives 567,648,000,000 ms without int overflow.
	 */
	public static long getMillisYearsAgo(int years){
		return System.currentTimeMillis() - years * 365L * 24 * 60 * 60 * 1000L;
	}
	
	/**
	 * Reads the string resource through the context held by ActivityStackManager, then fills its
	 * placeholders.
	 */
	public static String getFormattedString(int id, Object... args){
		return formatPlaceholders(ActivityStackManager.getInstance().getContext().getResources().getString(id), args);
	}
	
	/**
	 * Each {i} is replaced, at every occurrence, with String.valueOf(args[i]) in index order:
	 * "{0}/{1}" with 3 and "x" gives "3/x". Slots without a matching argument stay as written.
	 * Text inserted for an earlier index is itself scanned for later slots.
	 */
	public static String formatPlaceholders(String str, Object... args){
		for (int i = 0; i < args.length; i++) {
			String placeholder = "{"+i+"}";
			if (str.contains(placeholder))
				str = str.replace(placeholder, String.valueOf(args[i]));
		}
		return str;
	}
	
	public static String formatFloorWhole(double num){
		return wholeNumberFormat.format(num);
	}

	public static String formatInteger(double num){
		return integerFormat.format(num);
	}

	/**
	 * Places 0 and 1 pad a FLOOR result to two decimals: 3.99 gives "3.00" at place 0 and "3.90"
	 * at place 1. Places 2 to 8 use the matching FLOOR format, and any other value falls back to
	 * two places.
	 */
	public static String formatDecimal(double num, int decimalDegree){
		switch(decimalDegree){
		case 0:
			return wholeNumberFormat.format(num) + ".00";
		case 1:
			return oneDecimalFormat.format(num) + "0";
		case 2:
			return twoDecimalFormat.format(num);
		case 3:
			return threeDecimalFormat.format(num);
		case 4:
			return fourDecimalFormat.format(num);
		case 5:
			return fiveDecimalFormat.format(num);
		case 6:
			return sixDecimalFormat.format(num);
		case 7:
			return sevenDecimalFormat.format(num);
		case 8:
			return eightDecimalFormat.format(num);
		default:
			return twoDecimalFormat.format(num);
		}
	}
	
	/**
	 * Multiplies the decimal strings of both values, so 0.1 × 3 gives 0.3 rather than the binary
	 * product 0.30000000000000004.
	 */
	public static double multiplyDoubles(double d1, double d2){
		  BigDecimal b1 = new BigDecimal(Double.toString(d1));
		  BigDecimal b2 = new BigDecimal(Double.toString(d2));
		  return b1.multiply(b2).doubleValue();
		}

	/**
	 * Parses text in yyyy-MM-dd HH:mm:ss. Under an hour old, it gives whole minutes, truncated, so
	 * 59 min 59 s gives 59分钟前. Later the same day gives whole hours, then 昨天, 前天, or MM-dd. Text
	 * that fails to parse is returned unchanged.
	 */
	public static String formatRelativeTime(String time){
		try {
			long tmp = dateTimeFormat.parse(time).getTime();
			if(System.currentTimeMillis() - tmp < 60 * 60 * 1000){
				return (System.currentTimeMillis() - tmp)/ (60 * 1000) + "分钟前";
			} else {
				Calendar payCal = Calendar.getInstance();
				payCal.setTimeInMillis(tmp);
				Calendar nowCal = Calendar.getInstance();
				nowCal.setTimeInMillis(System.currentTimeMillis());
				nowCal.set(Calendar.HOUR_OF_DAY, 0);
				nowCal.set(Calendar.MINUTE, 0);
				nowCal.set(Calendar.SECOND, 0);
				nowCal.set(Calendar.MILLISECOND, 0);
				if(payCal.after(nowCal)){
		        	return (System.currentTimeMillis() - tmp)/ (60 * 60 * 1000) + "小时前";
		        } else {
		        	nowCal.add(Calendar.DAY_OF_MONTH, -1);
		        	if(payCal.after(nowCal)){
		            	return "昨天";
		            } else {
		            	nowCal.add(Calendar.DAY_OF_MONTH, -1);
		            	if(payCal.after(nowCal)){
		                	return "前天";
		                }else{
		                	return monthDayFormat.format(tmp);
		                }
		            }
		        }
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
}
