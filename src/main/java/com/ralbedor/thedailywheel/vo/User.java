/*
 * Holds one user's account record as a mutable value object: identifiers, name, password, profile
 * image URL, interface language code, timestamps and subscription state. Each field is private and
 * is reached only through a getter and setter pair that does no validation or conversion, so
 * whatever a caller sets is returned unchanged.
 */
package com.ralbedor.thedailywheel.vo;

public class User {
    /**
     * This is a primitive int, so it reads 0 until it is set, and that cannot be told apart from
     * an explicitly stored zero.
     */
    private int last_update_user_ref_no;
    private String user_id;
    private String user_name;
    /**
     * Timestamps and the purchase date are kept as raw strings, and no format is checked or parsed
     * here.
     */
    private String create_ts;
    private String last_update_ts;
    private String transaction_ref_no;
    private String subscription_purchase_date;
    private String password;
    private String profile_image_url;
    private String ui_lang_cd;
    private int user_ref_no;
    /**
     * This is a boxed Integer, unlike the int reference numbers, so it stays null until set and
     * getIfPasswordChanged can return null; unboxing that result into an int would throw
     * NullPointerException.
     */
    private Integer ifPasswordChanged;
    /**
     * Both subscription flags start false and are set independently, and nothing here keeps them
     * consistent with each other or with subscription_purchase_date.
     */
    private boolean is_subscription_expired;
    private boolean is_subscription_purchased;

    public Integer getIfPasswordChanged() {
        return ifPasswordChanged;
    }

    public void setIfPasswordChanged(Integer ifPasswordChanged) {
        this.ifPasswordChanged = ifPasswordChanged;
    }

    public String getUi_lang_cd() {
        return ui_lang_cd;
    }

    public void setUi_lang_cd(String ui_lang_cd) {
        this.ui_lang_cd = ui_lang_cd;
    }

    public int getUser_ref_no() {
        return user_ref_no;
    }

    public void setUser_ref_no(int user_ref_no) {
        this.user_ref_no = user_ref_no;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLast_update_user_ref_no() {
        return last_update_user_ref_no;
    }

    public void setLast_update_user_ref_no(int last_update_user_ref_no) {
        this.last_update_user_ref_no = last_update_user_ref_no;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCreate_ts() {
        return create_ts;
    }

    public void setCreate_ts(String create_ts) {
        this.create_ts = create_ts;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public String getLast_update_ts() {
        return last_update_ts;
    }

    public void setLast_update_ts(String last_update_ts) {
        this.last_update_ts = last_update_ts;
    }

    public String getTransaction_ref_no() {
        return transaction_ref_no;
    }

    public void setTransaction_ref_no(String transaction_ref_no) {
        this.transaction_ref_no = transaction_ref_no;
    }

    public String getSubscription_purchase_date() {
        return subscription_purchase_date;
    }

    public void setSubscription_purchase_date(String subscription_purchase_date) {
        this.subscription_purchase_date = subscription_purchase_date;
    }

    /**
     * The boolean getters reuse the field name as the method name instead of taking a get or is
     * prefix.
     */
    public boolean is_subscription_expired() {
        return is_subscription_expired;
    }

    public void setIs_subscription_expired(boolean is_subscription_expired) {
        this.is_subscription_expired = is_subscription_expired;
    }

    public boolean is_subscription_purchased() {
        return is_subscription_purchased;
    }

    public void setIs_subscription_purchased(boolean is_subscription_purchased) {
        this.is_subscription_purchased = is_subscription_purchased;
    }
}
