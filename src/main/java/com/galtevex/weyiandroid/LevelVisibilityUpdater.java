/*
 * Maps a volume level onto six level bars on ChatFragment. Bar 1 shows from level 1, bar 2 from 2,
 * bar 3 from 4, bar 4 from 6, bar 5 from 8 and bar 6 from 10. The previous level only chooses the
 * branch and the order of updates: a falling level updates the bars top down, a rising level
 * bottom up. For example, level 7 after 3 shows bars 1 to 4 and hides 5 and 6. Below 1 all bars
 * hide, and from 10 up all show.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.logging.FileLogger;

class LevelVisibilityUpdater implements Runnable{
	final ChatFragment fragment;
	final int level;
	final int previousLevel;
	LevelVisibilityUpdater(ChatFragment fragment,int level, int previousLevel){
		this.fragment = fragment;
		this.level = level;
		this.previousLevel = previousLevel;
	}
	@Override
	public void run() {
		// An equal level is only logged; neither branch below runs, so the bars keep whatever they
		// showed.
		if(level == previousLevel){
			FileLogger.getInstance().log("newLevel: " + level + " is equal to previousLevel: " + previousLevel, 'v', "Lingo-MTTextActivity.", false);
		}
		// Falling: each bar hides when the level is below its threshold. For example, 5 after 9
		// hides bars 6, 5 and 4 and shows 3, 2 and 1.
		if (level < previousLevel){
			FileLogger.getInstance().log("newLevel: " + level + " is less than previousLevel: " + previousLevel, 'v', "Lingo-MTTextActivity.", false);
			if(level < 10){
				fragment.volumeLevel6.setVisibility(View.INVISIBLE);
			} else {
				fragment.volumeLevel6.setVisibility(View.VISIBLE);
			}
			if(level < 8){
				fragment.volumeLevel5.setVisibility(View.INVISIBLE);
			} else {
				fragment.volumeLevel5.setVisibility(View.VISIBLE);
			}
			if(level < 6){
				fragment.volumeLevel4.setVisibility(View.INVISIBLE);
			} else {
				fragment.volumeLevel4.setVisibility(View.VISIBLE);
			}
			if(level < 4){
				fragment.volumeLevel3.setVisibility(View.INVISIBLE);
			} else {
				fragment.volumeLevel3.setVisibility(View.VISIBLE);
			}
			if(level < 2){
				fragment.volumeLevel2.setVisibility(View.INVISIBLE);
			} else {
				fragment.volumeLevel2.setVisibility(View.VISIBLE);
			}
			if(level < 1){
				fragment.volumeLevel1.setVisibility(View.INVISIBLE);
			} else {
				fragment.volumeLevel1.setVisibility(View.VISIBLE);
			}
		} 
		// Rising: the same thresholds are checked from bar 1 up. For example, 4 after 0 shows bars
		// 1 to 3 and hides 4 to 6.
		if(level > previousLevel){
			FileLogger.getInstance().log("newLevel: " + level + " is greater than previousLevel: " + previousLevel, 'v', "Lingo-MTTextActivity.", false);
			if(level >= 1){
				fragment.volumeLevel1.setVisibility(View.VISIBLE);
			} else {
				fragment.volumeLevel1.setVisibility(View.INVISIBLE);
			}
			if(level >= 2){
				fragment.volumeLevel2.setVisibility(View.VISIBLE);
			} else {
				fragment.volumeLevel2.setVisibility(View.INVISIBLE);
			}
			if(level >= 4){
				fragment.volumeLevel3.setVisibility(View.VISIBLE);
			} else {
				fragment.volumeLevel3.setVisibility(View.INVISIBLE);
			}
			if(level >= 6){
				fragment.volumeLevel4.setVisibility(View.VISIBLE);
			} else {
				fragment.volumeLevel4.setVisibility(View.INVISIBLE);
			}
			if(level >= 8){
				fragment.volumeLevel5.setVisibility(View.VISIBLE);
			} else {
				fragment.volumeLevel5.setVisibility(View.INVISIBLE);
			}
			if(level >= 10){
				fragment.volumeLevel6.setVisibility(View.VISIBLE);
			} else {
				fragment.volumeLevel6.setVisibility(View.INVISIBLE);
			}
		}
	}
}
