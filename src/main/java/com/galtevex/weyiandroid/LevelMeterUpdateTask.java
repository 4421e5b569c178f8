/*
 * Updates a six-bar volume meter from a new level compared with the previous one. Bars 1 to 6 have
 * the thresholds 1, 2, 4, 6, 8 and 10, and each bar is visible when the new level reaches its
 * threshold. Equal levels only log and leave the bars unchanged. A falling level sets the bars
 * from the top down and a rising level from the bottom up, with the same thresholds either way, so
 * both branches give the same final bars.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.logging.FileLogger;

class LevelMeterUpdateTask implements Runnable
{
	final TextChatFragment owner;
	/**
	 * The level to display. It is compared with previousLevel to choose a branch.
	 */
	final int newLevel;
	/**
	 * The level shown last. It is used only for the comparison and the log text.
	 */
	final int previousLevel;

	LevelMeterUpdateTask(TextChatFragment owner, int newLevel, int previousLevel)
	{
		this.owner=owner;
		this.newLevel=newLevel;
		this.previousLevel=previousLevel;
	}

	@Override
	  public void run()
	{
	    // No bar changes here, so the meter keeps whatever an earlier update set.
	    if (newLevel == previousLevel)
	    {
	        FileLogger.getInstance().log("newLevel: " + newLevel + " is equal to previousLevel: " + previousLevel, 'v', "Weyi-MTTextActivity.", false);
	    }
	    else if (newLevel < previousLevel)
	    {
	        FileLogger.getInstance().log("newLevel: " + newLevel + " is less than previousLevel: " + previousLevel, 'v', "Weyi-MTTextActivity.", false);
	        // Example: previous 9, new 5 hides bars 6, 5 and 4 and shows 3, 2 and 1, because 5 is
	        // at least 4 but below 6. A level of 0 or below hides all six bars.
	        if (newLevel < 10)
	        {
	            owner.volumeLevel6.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel6.setVisibility(View.VISIBLE);
	        }
	        if (newLevel < 8)
	        {
	            owner.volumeLevel5.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel5.setVisibility(View.VISIBLE);
	        }
	        if (newLevel < 6)
	        {
	            owner.volumeLevel4.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel4.setVisibility(View.VISIBLE);
	        }
	        if (newLevel < 4)
	        {
	            owner.volumeLevel3.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel3.setVisibility(View.VISIBLE);
	        }
	        if (newLevel < 2)
	        {
	            owner.volumeLevel2.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel2.setVisibility(View.VISIBLE);
	        }
	        if (newLevel < 1)
	        {
	            owner.volumeLevel1.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel1.setVisibility(View.VISIBLE);
	        }
	    }
	    else if (newLevel > previousLevel)
	    {
	        FileLogger.getInstance().log("newLevel: " + newLevel + " is greater than previousLevel: " + previousLevel, 'v', "Weyi-MTTextActivity.", false);
	        // Example: previous 3, new 7 shows bars 1 to 4 (7 >= 6) and hides bars 5 and 6 (7 <
	        // 8). Any level of 10 or above shows all six bars.
	        if (newLevel >= 1)
	        {
	            owner.volumeLevel1.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel1.setVisibility(View.INVISIBLE);
	        }
	        if (newLevel >= 2)
	        {
	            owner.volumeLevel2.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel2.setVisibility(View.INVISIBLE);
	        }
	        if (newLevel >= 4)
	        {
	            owner.volumeLevel3.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel3.setVisibility(View.INVISIBLE);
	        }
	        if (newLevel >= 6)
	        {
	            owner.volumeLevel4.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel4.setVisibility(View.INVISIBLE);
	        }
	        if (newLevel >= 8)
	        {
	            owner.volumeLevel5.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel5.setVisibility(View.INVISIBLE);
	        }
	        if (newLevel >= 10)
	        {
	            owner.volumeLevel6.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            owner.volumeLevel6.setVisibility(View.INVISIBLE);
	        }
	    }
	  }
}
