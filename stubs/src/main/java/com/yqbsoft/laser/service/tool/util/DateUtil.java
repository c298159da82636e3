// Stand-in for the laser tool library's DateUtil.
package com.yqbsoft.laser.service.tool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String getDateString(Date date, String pattern) {
        return null == date ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date getDateToString(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
