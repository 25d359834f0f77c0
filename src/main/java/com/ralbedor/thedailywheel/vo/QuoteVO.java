/*
 * Holds one quote: text, context, language code, author and two Integer reference numbers from the
 * constructor. obj_type and is_favourite are outside the constructor and are filled only by their
 * setters. Every accessor stores or returns its value unchanged.
 */
package com.ralbedor.thedailywheel.vo;

public class QuoteVO {
	String quote_text;
	String quote_context;
	String quote_lang_cd;
	public Integer getObj_type() {
		return obj_type;
	}
	public void setObj_type(Integer obj_type) {
		this.obj_type = obj_type;
	}

	/**
	 * obj_type is boxed and not a constructor parameter, so it is null until setObj_type runs.
	 * Unboxing it to an int before then throws NullPointerException.
	 */
	Integer obj_type;
	public String getIs_favourite() {
		return is_favourite;
	}

	public void setIs_favourite(String is_favourite) {
		this.is_favourite = is_favourite;
	}

	String is_favourite;
	String quote_by;
	/**
	 * Both reference numbers are boxed Integers, so the constructor accepts null for either.
	 */
	Integer quote_ref_no;
	Integer quote_multi_lang_ref_no;

	/**
	 * Four Strings come before the two Integers. Swapping quote_lang_cd and quote_by, or the two
	 * reference numbers, still compiles, so keep this exact order.
	 */
	public QuoteVO(String quote_text, String quote_context,
			String quote_lang_cd, String quote_by, Integer quote_ref_no,
			Integer quote_multi_lang_ref_no) {
		super();
		this.quote_text = quote_text;
		this.quote_context = quote_context;
		this.quote_lang_cd = quote_lang_cd;
		this.quote_by = quote_by;
		this.quote_ref_no = quote_ref_no;
		this.quote_multi_lang_ref_no = quote_multi_lang_ref_no;
	}

	public Integer getQuote_ref_no() {
		return quote_ref_no;
	}

	public void setQuote_ref_no(Integer quote_ref_no) {
		this.quote_ref_no = quote_ref_no;
	}

	public Integer getQuote_multi_lang_ref_no() {
		return quote_multi_lang_ref_no;
	}

	public void setQuote_multi_lang_ref_no(Integer quote_multi_lang_ref_no) {
		this.quote_multi_lang_ref_no = quote_multi_lang_ref_no;
	}

	public String getQuote_text() {
		return quote_text;
	}

	public void setQuote_text(String quote_text) {
		this.quote_text = quote_text;
	}

	public String getQuote_context() {
		return quote_context;
	}

	public void setQuote_context(String quote_context) {
		this.quote_context = quote_context;
	}

	public String getQuote_lang_cd() {
		return quote_lang_cd;
	}

	public void setQuote_lang_cd(String quote_lang_cd) {
		this.quote_lang_cd = quote_lang_cd;
	}

	public String getQuote_by() {
		return quote_by;
	}

	public void setQuote_by(String quote_by) {
		this.quote_by = quote_by;
	}
}
