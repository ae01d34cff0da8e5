package com.cj.module_base.bean;

/** A user's watch time on one day: the day ("yyyy/MM/dd") and the seconds counted. */
public class UserPlayTimesInfo {
    public String userId;
    public String playDates;
    public int playTimes;
}
