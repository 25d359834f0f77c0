/*
 * Holds one chant session as a plain data object: an id, a name, a time, a playlist, repeat and
 * day settings, and a calendar ref. It is filled either by the seven-argument constructor or by
 * setters after the empty one, and every value is kept as given with no parsing.
 */
package com.ralbedor.thedailywheel.vo;

/**
 * Class: ChantSessionDbVO
 * Use: To define VO model class for ChantSession db
 */
public class ChantSessionDbVO {

    Integer chantTimeId;
    String chantSessionName;
    String chantTime;
    /**
     * The playlist is a single String, so any list format inside it is left to callers, and
     * nothing here splits it.
     */
    String chantPlayList;
    String repeat;
    String chantDays;
    /**
     * This is an Integer, so a session without a calendar ref can hold null here.
     */
    Integer calendarRefNo;

    
    /**
     * The arguments follow field declaration order. The five adjacent String arguments after the
     * id can be swapped without a compile error.
     */
    public ChantSessionDbVO(Integer chantTimeId, String chantSessionName, String chantTime, String chantPlayList, String repeat,
                            String chantDays,Integer calendarRefNo) {
        this.chantTimeId = chantTimeId;
        this.chantSessionName = chantSessionName;
        this.chantTime = chantTime;
        this.chantPlayList = chantPlayList;
        this.repeat = repeat;
        this.chantDays = chantDays;
        this.calendarRefNo = calendarRefNo;

    }

    public ChantSessionDbVO() {
    }


    
    // Getters and Setters
    
    public Integer getChantTimeId() {
        return chantTimeId;
    }

    public void setChantTimeId(Integer chantTimeId) {
        this.chantTimeId = chantTimeId;
    }

    public String getChantSessionName() {
        return chantSessionName;
    }

    public void setChantSessionName(String chantSessionName) {
        this.chantSessionName = chantSessionName;
    }

    public Integer getCalendarRefNo() {
        return calendarRefNo;
    }

    public void setCalendarRefNo(Integer calendarRefNo) {
        this.calendarRefNo = calendarRefNo;
    }

    public String getChantTime() {
        return chantTime;
    }

    public void setChantTime(String chantTime) {
        this.chantTime = chantTime;
    }

    public String getChantPlayList() {
        return chantPlayList;
    }

    public void setChantPlayList(String chantPlayList) {
        this.chantPlayList = chantPlayList;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getChantDays() {
        return chantDays;
    }

    public void setChantDays(String chantDays) {
        this.chantDays = chantDays;
    }

}
