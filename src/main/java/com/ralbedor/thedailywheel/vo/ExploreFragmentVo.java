/*
 * Wraps a list of HomeVO items; the list is stored and returned by reference and is null until
 * set.
 */
package com.ralbedor.thedailywheel.vo;

import java.util.ArrayList;

public class ExploreFragmentVo {
	
	ArrayList<HomeVO> exploreObjArr;

	public ArrayList<HomeVO> getExploreObjArr() {
		return exploreObjArr;
	}

	public void setExploreObjArr(ArrayList<HomeVO> exploreObjArr) {
		this.exploreObjArr = exploreObjArr;
	}
	
	

}
