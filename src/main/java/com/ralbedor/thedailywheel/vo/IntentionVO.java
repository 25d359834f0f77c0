/*
 * Plain holder for one intention record: text, duration, owning user number, reminder and creation
 * timestamp, each with a getter and setter pair.
 */
package com.ralbedor.thedailywheel.vo;

public class IntentionVO {
    /**
     * These are boxed Integer fields that start as null, not 0, so unboxing an unset value into an
     * int throws NullPointerException.
     */
    Integer intention_ref_no;
    String intention_text;
    Integer intention_duration;
    Integer user_ref_no;
    /**
     * reminder and create_ts are kept as raw strings, and nothing here parses or checks their
     * format.
     */
    String reminder;
    String create_ts;

    public String getCreate_ts() {
        return create_ts;
    }

    public void setCreate_ts(String create_ts) {
        this.create_ts = create_ts;
    }

    public Integer getIntention_ref_no() {
        return intention_ref_no;
    }

    public void setIntention_ref_no(Integer intention_ref_no) {
        this.intention_ref_no = intention_ref_no;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public String getIntention_text() {
        return intention_text;
    }

    public void setIntention_text(String intention_text) {
        this.intention_text = intention_text;
    }

    public Integer getIntention_duration() {
        return intention_duration;
    }

    public void setIntention_duration(Integer intention_duration) {
        this.intention_duration = intention_duration;
    }

    public Integer getUser_ref_no() {
        return user_ref_no;
    }

    public void setUser_ref_no(Integer user_ref_no) {
        this.user_ref_no = user_ref_no;
    }
}
