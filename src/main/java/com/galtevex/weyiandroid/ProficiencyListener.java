/*
 * Contract the proficiency-quality dialog's host implements to receive the tapped level, from 1 to
 * 4.
 */
package com.galtevex.weyiandroid;

public interface ProficiencyListener {
	public void onProficiencyChanged(int newLevel);
}
