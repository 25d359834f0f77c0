/*
 * Holds one calendar entry as a plain data object with ten fields, each with a getter and setter.
 * It is either created empty and filled by setters, or filled all at once by the ten-argument
 * constructor, whose parameter order matches the field declaration order. Values are stored as
 * given, including target_dt and repeats_on_days as unparsed strings.
 */
package com.ralbedor.thedailywheel.vo;

/**
 * Class: CalendarVO
 * Use: Used for calendar data
 */
public class CalendarVO {
    /**
     * Leaves all ten fields null until setters are called.
     */
    public CalendarVO() {
    }

    /**
     * Assigns every field once, in declaration order, with no checks. Null Integer refs are
     * accepted and stay null.
     */
    public CalendarVO(String repeats, Integer event_ref_no, String cal_entry_name, String location,
                      String to_do_or_event_status, String card_type, String target_dt,
                      String cal_entry_type, Integer calendar_ref_no, String repeats_on_days) {
        this.repeats = repeats;
        this.event_ref_no = event_ref_no;
        this.cal_entry_name = cal_entry_name;
        this.location = location;
        this.to_do_or_event_status = to_do_or_event_status;
        this.card_type = card_type;
        this.target_dt = target_dt;
        this.cal_entry_type = cal_entry_type;
        this.calendar_ref_no = calendar_ref_no;
        this.repeats_on_days = repeats_on_days;
    }

    public String getRepeats() {
        return repeats;
    }

    public void setRepeats(String repeats) {
        this.repeats = repeats;
    }

    public Integer getEvent_ref_no() {
        return event_ref_no;
    }

    public void setEvent_ref_no(Integer event_ref_no) {
        this.event_ref_no = event_ref_no;
    }

    public String getCal_entry_name() {
        return cal_entry_name;
    }

    public void setCal_entry_name(String cal_entry_name) {
        this.cal_entry_name = cal_entry_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTo_do_or_event_status() {
        return to_do_or_event_status;
    }

    public void setTo_do_or_event_status(String to_do_or_event_status) {
        this.to_do_or_event_status = to_do_or_event_status;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getTarget_dt() {
        return target_dt;
    }

    public void setTarget_dt(String target_dt) {
        this.target_dt = target_dt;
    }

    public String getCal_entry_type() {
        return cal_entry_type;
    }

    public void setCal_entry_type(String cal_entry_type) {
        this.cal_entry_type = cal_entry_type;
    }

    public Integer getCalendar_ref_no() {
        return calendar_ref_no;
    }

    public void setCalendar_ref_no(Integer calendar_ref_no) {
        this.calendar_ref_no = calendar_ref_no;
    }

    public String getRepeats_on_days() {
        return repeats_on_days;
    }

    public void setRepeats_on_days(String repeats_on_days) {
        this.repeats_on_days = repeats_on_days;
    }

    /**
     * The fields sit below the accessors and are package-private, so same-package code may set
     * them without the setters.
     */
    String repeats;
    Integer event_ref_no;
    String cal_entry_name;
    String location;
    String to_do_or_event_status;
    String card_type;
    /**
     * target_dt is a String, and no date format is checked or enforced here, so any text is kept.
     */
    String target_dt;
    String cal_entry_type;
    /**
     * The two refs are Integer rather than int, so an absent value is null, not 0.
     */
    Integer calendar_ref_no;
    String repeats_on_days;

}
