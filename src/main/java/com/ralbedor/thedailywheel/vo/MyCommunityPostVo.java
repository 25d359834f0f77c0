/*
 * Wraps a list of community posts in data. The getter returns the stored list itself, which is
 * null until set.
 */
package com.ralbedor.thedailywheel.vo;

import java.util.ArrayList;

public class MyCommunityPostVo {

	ArrayList<MyCommunityPostData> data;

	public ArrayList<MyCommunityPostData> getData() {
		return data;
	}

	public void setData(ArrayList<MyCommunityPostData> data) {
		this.data = data;
	}
	
}
