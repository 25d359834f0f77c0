package com.ralbedor.thedailywheel.vo;

import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.List;

public class PublicationVO {

	@Expose
	private String is_favourite;
	@Expose
	private String publication_link;
	@Expose
	private String publication_ref_no;
	@Expose
	private String publication_tag;
	@Expose
	private List<String> languages = null;
	@Expose
	private String publication_name;
	@Expose
	private String publication_author;
	@Expose
	private String publication_summary;

	/**
	 * Expects at least five '~'-separated parts. Part 0 is publication_ref_no; parts 1–3 are name,
	 * author and summary, and part 4 is a comma list, bracketed or not. For example,
	 * "7~N~A~S~[en, hi]" gives languages [en, hi]. Arrays.asList returns a fixed-size list, so add
	 * and remove on it throw.
	 */
	public PublicationVO(String publication_string){
		String[] publication = publication_string.split("~", -1);
		this.publication_ref_no = publication[0];
		this.publication_name = publication[1];
		this.publication_author = publication[2];
		this.publication_summary = publication[3];
		this.languages = Arrays.asList(publication[4].replaceAll("[\\[\\]]", "").split(",\\s*"));
	}
	public String getIs_favourite() {
		return is_favourite;
	}
	public void setIs_favourite(String is_favourite) {
		this.is_favourite = is_favourite;
	}
	public String getPublication_summary() {
		return publication_summary;
	}
	public void setPublication_summary(String publication_summary) {
		this.publication_summary = publication_summary;
	}
	public String getPublication_name() {
		return publication_name;
	}
	public void setPublication_name(String publication_name) {
		this.publication_name = publication_name;
	}
	public String getPublication_author() {
		return publication_author;
	}
	public void setPublication_author(String publication_author) {
		this.publication_author = publication_author;
	}
		public List<String> getLanguages() {
		return languages;
	}
	public void setLanguages(List<String> languages) {
		this.languages = languages;
	}
	public String getPublication_ref_no() {
		return publication_ref_no;
	}
	public void setPublication_ref_no(String publication_ref_no) {
		this.publication_ref_no = publication_ref_no;
	}

	/**
	 * Null fields print as "null". languages is written through List.toString, for example "[en,
	 * hi]", which the parsing constructor reads back as en and hi.
	 */
	public String convertToString(){
		String publication_string = new StringBuffer().append(publication_ref_no).append("~")
		.append(publication_name).append("~").append(publication_author).append("~")
		.append(publication_summary).append("~").append(languages).toString();

		return publication_string;
	}
}
