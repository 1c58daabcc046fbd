package com.quanora.cosmos.persistence.sql.util;

import java.util.Date;

/**
 * Converts times to Unix time, in seconds.
 */
public class DateTimeHelper {

    /**
     * @return the current Unix time, in seconds
     */
    public static Long getUnixTime() {
        return getUnixTime(new Date());
    }

    /**
     * @param date the date to convert
     * @return the Unix time of the date, in seconds
     */
    public static Long getUnixTime(Date date) {
        return date.getTime() / 1000L;
    }
}
