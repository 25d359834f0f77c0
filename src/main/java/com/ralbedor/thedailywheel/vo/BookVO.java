package com.ralbedor.thedailywheel.vo;

import java.util.Arrays;
import java.util.List;

/**
 * Class: BookVO
 * Use: Used for book data
 */
public class BookVO {


    private Integer book_ref_no;
    private String book_tag;
    private String book_name;
    private String book_author;
    private String book_summary;
    private List<String> languages;

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public Integer getBook_ref_no() {
        return book_ref_no;
    }

    public void setBook_ref_no(Integer book_ref_no) {
        this.book_ref_no = book_ref_no;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_summary() {
        return book_summary;
    }

    public void setBook_summary(String book_summary) {
        this.book_summary = book_summary;
    }

    public String getBook_tag() {
        return book_tag;
    }

    public void setBook_tag(String book_tag) {
        this.book_tag = book_tag;
    }

    public String getBook_author() {
        return book_author;
    }

    public void setBook_author(String book_author) {
        this.book_author = book_author;
    }


    // Methods

    public String convertToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(book_ref_no);
        buffer.append("~");
        buffer.append(book_name);
        buffer.append("~");
        buffer.append(book_author);
        buffer.append("~");
        buffer.append(book_summary);
        buffer.append("~");
        // List.toString writes the languages as, for example, "[en, hi]", and writes a null list
        // as "null".
        buffer.append(languages);

        return buffer.toString();
    }

    /**
     * Needs at least five '~'-separated parts; fewer throws ArrayIndexOutOfBoundsException. A '~'
     * inside a name, author or summary shifts the later parts. book_tag is not in the string and
     * stays null. The languages come back from their List.toString form, "[en, hi]".
     */
    public BookVO(String strBookVO)
    {

        String[] strBookToUse = strBookVO.split("~", -1);

        book_ref_no = strBookToUse[0].equals("null") ? null : Integer.valueOf(strBookToUse[0]);
        book_name = strBookToUse[1];
        book_author = strBookToUse[2];
        book_summary = strBookToUse[3];
        // Arrays.asList gives a fixed-size list: add or remove throws
        // UnsupportedOperationException, while set still works.
        languages = Arrays.asList(strBookToUse[4].replaceAll("[\\[\\]]", "").split(",\\s*"));


    }
}
