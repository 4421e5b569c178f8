/*
 * Draws a six-bar volume meter from a level. Bar 1 shows at level 1 or more, and bars 2 to 6 show
 * at 2, 4, 6, 8 and 10 or more; every other bar is set INVISIBLE. Comparing the level with the
 * previous one picks the log line and the order the bars are set in. For a given newLevel, both
 * changed cases give the same visible set.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.logging.FileLogger;

class LevelVisibilityRunnable implements Runnable {
    final TextChatDialogFragment owner;
    final int newLevel;
    /**
     * Level from the previous update; it only chooses which branch runs.
     */
    final int previousLevel;

    LevelVisibilityRunnable(TextChatDialogFragment owner, int newLevel, int previousLevel) {
        this.owner = owner;
        this.newLevel = newLevel;
        this.previousLevel = previousLevel;
    }

    @Override
    public void run() {
        // Equal levels return here, so a repeated reading costs one log line and touches no view.
        if (this.newLevel == this.previousLevel) {
            FileLogger.getInstance().log("newLevel: " + this.newLevel + " is equal to previousLevel: " + this.previousLevel, 'v', "Weyi-DPTTextActivity", false);
            return;
        } else if (this.newLevel < this.previousLevel) {
            FileLogger.getInstance().log("newLevel: " + this.newLevel + " is less than previousLevel: " + this.previousLevel, 'v', "Weyi-DPTTextActivity", false);
            // Falling levels are handled top bar first. INVISIBLE keeps the bar's layout space.
            if (this.newLevel < 10) {
                owner.volumeMeterLevel6.setVisibility(View.INVISIBLE);
            } else {
                owner.volumeMeterLevel6.setVisibility(View.VISIBLE);
            }
            if (this.newLevel < 8) {
                owner.volumeMeterLevel5.setVisibility(View.INVISIBLE);
            } else {
                owner.volumeMeterLevel5.setVisibility(View.VISIBLE);
            }
            if (this.newLevel < 6) {
                owner.volumeMeterLevel4.setVisibility(View.INVISIBLE);
            } else {
                owner.volumeMeterLevel4.setVisibility(View.VISIBLE);
            }
            if (this.newLevel < 4) {
                owner.volumeMeterLevel3.setVisibility(View.INVISIBLE);
            } else {
                owner.volumeMeterLevel3.setVisibility(View.VISIBLE);
            }
            if (this.newLevel < 2) {
                owner.volumeMeterLevel2.setVisibility(View.INVISIBLE);
            } else {
                owner.volumeMeterLevel2.setVisibility(View.VISIBLE);
            }
            // A level of 0 or any negative value hides every bar, including bar 1.
            if (this.newLevel < 1) {
                owner.volumeMeterLevel1.setVisibility(View.INVISIBLE);
                return;
            } else {
                owner.volumeMeterLevel1.setVisibility(View.VISIBLE);
                return;
            }
        } else if (this.newLevel > this.previousLevel) {
            FileLogger.getInstance().log("newLevel: " + this.newLevel + " is greater than previousLevel: " + this.previousLevel, 'v', "Weyi-DPTTextActivity", false);
            // Rising levels are set bottom bar first, the reverse of the falling branch.
            if (this.newLevel >= 1) {
                owner.volumeMeterLevel1.setVisibility(View.VISIBLE);
            } else {
                owner.volumeMeterLevel1.setVisibility(View.INVISIBLE);
            }
            if (this.newLevel >= 2) {
                owner.volumeMeterLevel2.setVisibility(View.VISIBLE);
            } else {
                owner.volumeMeterLevel2.setVisibility(View.INVISIBLE);
            }
            if (this.newLevel >= 4) {
                owner.volumeMeterLevel3.setVisibility(View.VISIBLE);
            } else {
                owner.volumeMeterLevel3.setVisibility(View.INVISIBLE);
            }
            if (this.newLevel >= 6) {
                owner.volumeMeterLevel4.setVisibility(View.VISIBLE);
            } else {
                owner.volumeMeterLevel4.setVisibility(View.INVISIBLE);
            }
            if (this.newLevel >= 8) {
                owner.volumeMeterLevel5.setVisibility(View.VISIBLE);
            } else {
                owner.volumeMeterLevel5.setVisibility(View.INVISIBLE);
            }
            // There is no upper clamp; any level of 10 or more, such as 25, shows all six bars.
            if (this.newLevel >= 10) {
                owner.volumeMeterLevel6.setVisibility(View.VISIBLE);
            } else {
                owner.volumeMeterLevel6.setVisibility(View.INVISIBLE);
            }
        }
    }
}
