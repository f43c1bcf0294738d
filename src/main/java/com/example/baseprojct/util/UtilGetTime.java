/*
 * Turns a "yyyy-MM-dd HH:mm:ss" string into a friendlier Chinese label. Times from today show
 * seconds or minutes ago while under an hour old, and "今天HH:mm" after that. Yesterday and the day
 * before get their own labels, and anything older shows a short date. An instance keeps the start
 * of today and of the two days before it, and recomputes them only when the date changes. It also
 * reuses one formatter by re-applying a pattern on each call, so these fields are shared across
 * calls.
 */
package com.example.baseprojct.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * <p>
 * 工具类{@link UtilGetTime}时间转换工具，
 * 时间转换为更人性化的显示
 */
public class UtilGetTime {

    /**
     * 格式化时间对象
     * */
    private SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 格式化时间对象
     * */
    private SimpleDateFormat mFormateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 格式化时间对象
     * 默认为
     * */
    private SimpleDateFormat mSimpleFormateStr = new SimpleDateFormat();


    /**
     * 毫秒计算总时间 一天
     * */
    private final static long DIVIDE_TIME_DAY = 1000 * 60 * 60 * 24;

    /**
     * 毫秒计算总时间 一小时
     * */
    private final static long DIVIDE_TIME_HOURE = 1000 * 60 * 60;

    /**
     * 毫秒计算总时间 一分
     * */
    private final static long DIVIDE_TIME_MINUTE = 1000 * 60;

    /**
     * 开始日期的时间
     * */
    private long nowDayStart;

    /**
     * 昨天开始日期的时间
     * */
    private long lastDayStart;

    /**
     * 前天开始日期的时间
     * */
    private long threeDayStart;

    /**
     * 根据传入的值转换为相应 对应的时间对象
     * @param time 需要转换为显示的时间对象
     * @return 更友好的时间
     * */
    public String getTime(String time){

        //现在的时间
        long nowTime = System.currentTimeMillis();
        // Today's date as text, parsed back below to get local midnight in milliseconds.
        String nowDay = mFormate.format(new Date(nowTime));

        //格式化传入的时间字符
        String showTime = null;
        // A string not matching "yyyy-MM-dd HH:mm:ss" throws ParseException, which is swallowed so
        // the method returns null.
        try {

            //获取现在开始时间的日期
            long nowdaystart = mFormate.parse(nowDay).getTime();
            //开始时间的日期
            Date date = mFormateStr.parse(time);
            //需要判断的时间
            long dateTime = date.getTime();
            //如果今天开始时间的日期和时间缓存的不一样的话需要刷新缓存时间 相同则不用
            if(nowdaystart != nowDayStart){
                // On the first call the cache holds 0, so it is always filled then.
                nowDayStart = nowdaystart;
                // One day is 86,400,000 ms, so yesterday starts that far before today's midnight.
                lastDayStart = nowDayStart - DIVIDE_TIME_DAY;
                threeDayStart = lastDayStart - DIVIDE_TIME_DAY;
            }

            String formate = "";

            //判断时间是否日期时间内
            if(dateTime >= nowDayStart){

                //获取差值
                long divide = nowTime - dateTime;
                // A time later than now gives a negative difference, which lands in the seconds
                // branch.
                int num;
                String stringFormat;
                //相差的时间少于一分钟 显示多少秒以前
                if(divide < DIVIDE_TIME_MINUTE){
                    // Integer division truncates, so 59,999 ms gives 59.
                    num = (int) (divide / 1000);
                    stringFormat = "秒以前";
                    //相差的时间少于一个小时 显示多少分钟以前
                }else if(divide < DIVIDE_TIME_HOURE){
                    // For example, 150,000 ms divided by 60,000 gives 2.
                    num = (int) (divide / DIVIDE_TIME_MINUTE);
                    stringFormat = "分钟以前";
                    //超过一个小时 那么显示为今天时间
                }else{
                    // The Chinese characters are not pattern letters, so only HH:mm is replaced.
                    formate = "今天HH:mm";
                    mSimpleFormateStr.applyPattern(formate);
                    return mSimpleFormateStr.format(date);
                }
                showTime = String.format("%d%s",num,stringFormat);
                return showTime;
                //判断是否昨天的时间
            }else if(dateTime >= lastDayStart){
                formate = "昨天HH:mm";
                //判断是否前天的时间
            }else if(dateTime >= threeDayStart){
                formate = "前天HH:mm";
                //都不是显示常规的时间
            } else {
                // Older than the day before yesterday, with a two-digit year.
                formate = "yy-MM-dd HH:mm";
            }

            //需要显示的时间格式
            mSimpleFormateStr.applyPattern(formate);

            //格式化时间
            showTime = mSimpleFormateStr.format(date);

        } catch (ParseException e) {
        }

        // Null when parsing failed.
        return showTime;
    }

}
