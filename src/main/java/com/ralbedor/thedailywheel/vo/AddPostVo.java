package com.ralbedor.thedailywheel.vo;

/**
 * Class: AddPostVo
 * Use: Used for adding post on community
 */
public class AddPostVo {

    /**
     * A package-private int, so it reads 0 until set and can never be null.
     */
    int local_community_ref_no;

    public int getLocal_community_ref_no() {
        return local_community_ref_no;
    }

    public void setLocal_community_ref_no(int local_community_ref_no) {
        this.local_community_ref_no = local_community_ref_no;
    }
}
