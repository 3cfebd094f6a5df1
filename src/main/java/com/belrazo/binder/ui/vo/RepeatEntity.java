package com.belrazo.binder.ui.vo;

import java.util.Date;

/**
 * How a scheduled meet repeats: the frequency with its interval (every 2 weeks is WEEKLY with
 * interval 2), and how the series ends.
 */
public class RepeatEntity {
    public static final int FREQUENCY_TYPE_NEVER = 0;
    public static final int FREQUENCY_TYPE_DAILY = 1;
    public static final int FREQUENCY_TYPE_WEEKLY = 2;
    public static final int FREQUENCY_TYPE_MONTHLY = 3;
    public static final int FREQUENCY_TYPE_YEARLY = 4;

    public static final int END_TYPE_NEVER = 0;
    public static final int END_TYPE_UNTIL = 1;
    public static final int END_TYPE_COUNT = 2;

    private int freqType = FREQUENCY_TYPE_NEVER;
    private int interval = 1;
    private int endType = END_TYPE_NEVER;
    /** The last meet's date for END_TYPE_UNTIL and END_TYPE_COUNT; null when it never ends. */
    private Date endDate;
    private int count;

    public int getFreqType() {
        return freqType;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
