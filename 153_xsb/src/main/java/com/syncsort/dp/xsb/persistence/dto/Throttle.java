/*
 * Describes one throttle: a rate kept as text, a list of start and end schedules, and rateAsLong
 * to read the rate as a number.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class Throttle {
    private List<Schedule> schedules;
    private String rate;

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    /** The rate as a number; a missing rate is 0. */
    public long rateAsLong() {
        // Whitespace is trimmed first, so " 250 " gives 250; any text that is not a whole number
        // makes Long.parseLong throw NumberFormatException.
        return rate == null || rate.trim().isEmpty() ? 0L : Long.parseLong(rate.trim());
    }

    /**
     * Start and end are kept as text; nothing here parses them or checks that start comes before
     * end.
     */
    public static class Schedule {
        private String start;
        private String end;

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }
    }
}
