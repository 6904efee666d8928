/*
 * Turns millisecond timestamps into display strings and formats small numbers. The three
 * fixed-pattern date methods format in GMT+08:00 whatever the device zone, while getMessageTime
 * and the month-boundary methods use the device's default zone. getMessageTime picks a relative
 * phrase for recent times and an absolute date for older ones.
 */
package com.allevio.module_common_business.utils

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

class FormatUtils{
    companion object {
        //时区、东八区时间相差八小时
        const val GMT8 = "GMT+08:00"
        //获取yyyy-MM-dd格式的日期
        fun getDateFormatYMD(time: Long): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            sdf.timeZone= TimeZone.getTimeZone(GMT8)
            return sdf.format(Date(time))
        }

        //获取yyyy-MM-dd HH:mm:ss格式的时间
        fun getDateFormatYMDHM(time: Long): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.timeZone= TimeZone.getTimeZone(GMT8)
            return sdf.format(Date(time))
        }

        //返回yyyy-MM的时间
        fun getMonthFormat(time: Long): String {
            val sdf = SimpleDateFormat("yyyy-MM")
            sdf.timeZone= TimeZone.getTimeZone(GMT8)
            return sdf.format(Date(time))
        }

        /*
     * 将时间戳转换时间格式
     * 1天以内显示：秒/分钟/小时
     * 1天到3天显示：天
     * 其余同一年显示：月-日 时:分
     * 不同年显示：年-月-日 时:分
     */
        fun getMessageTime(time: Long): String {
            val curTime = System.currentTimeMillis()//系统当前时间
            // A time later than now gives a negative difference and falls into the first branch.
            val msgTime = curTime - time

            val sdf = SimpleDateFormat("yyyy")
            val isSameYear = sdf.format(time) == sdf.format(curTime)

            var result: String
            // The thresholds are Int products, the largest 259200000, all within Int range,
            // compared with a Long difference.
            if (msgTime < 0) {
                result = "刚刚";
            } else if (msgTime < 60 * 1000) {
                result = (msgTime / 1000).toString() + "秒前";
            } else if (msgTime < 60 * 60 * 1000) {//小于一小时
                result = (msgTime / 1000 / 60).toString() + "分钟前";
            } else if (msgTime < 60 * 60 * 24 * 1000) {//小于一天
                result = (msgTime / 1000 / 60 / 60).toString() + "小时前";
            } else if (msgTime >= 60 * 60 * 24 * 1000 && msgTime < 60 * 60 * 24 * 3 * 1000) {//小于三天
                // Days are rounded, not truncated: 1.6 days gives 2 and 2.6 days gives 3; anything
                // from 3 days on goes to the date branches.
                result = Math.round(msgTime / (24 * 3600 * 1000.0)).toString() + "天前"
            } else if (isSameYear) {//同一年
                result = SimpleDateFormat("MM-dd HH:mm").format(time)
            } else {
                result = SimpleDateFormat("yyyy-MM-dd HH:mm").format(time)
            }
            return result
        }

        //获取本月的第一天
        fun getFirstDayOfMonth(): String {
            val sf = SimpleDateFormat("yyyy-MM-dd")
            val calendar = Calendar.getInstance()
            val theDate = calendar.time

            val gcLast = Calendar.getInstance() as GregorianCalendar
            gcLast.setTime(theDate)
            // Only the day field changes, so the result is the current year and month with day 01.
            gcLast.set(Calendar.DAY_OF_MONTH, 1)
            return sf.format(gcLast.time)
        }

        //获取本月的最后一天
        fun getLastDayOfMonth(): String {
            val sf = SimpleDateFormat("yyyy-MM-dd")
            val ca = Calendar.getInstance()
            // getActualMaximum follows the month length, e.g. 29 in February of a leap year and 30
            // in April.
            ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH))
            return sf.format(ca.time)
        }

        //倒计时格式化成两位数
        fun formatPlaceHolder(s: Long): String {
            // Pads to at least two digits: 5 becomes "05" and 123 stays "123".
            val fmt = DecimalFormat("00")
            return fmt.format(s)
        }

        //格式化精确到小数点
        fun formatDouble(s: Double): String {
            // Always one decimal place and at least one integer digit: 3.14159 gives "3.1" and 12
            // gives "12.0".
            val fmt = DecimalFormat("##0.0")
            return fmt.format(s)
        }

        //格式化数字格式
        fun formatVoiceDouble(s: Double): String {
            val fmt = DecimalFormat("##0.0")
            return fmt.format(s)
        }
    }
}
