/*
 * Timer task that advances the owner's tickCount on each tick and passes the new value to
 * showCountdown.
 */
package com.galtevex.weyiandroid;

import java.util.TimerTask;

class AlertDotsTask extends TimerTask {
    final AlertFinishShower shower;

    AlertDotsTask(AlertFinishShower shower) {
        this.shower = shower;
    }

    @Override
    public void run() {
        // Cycle the dot count through 0..4
        if (shower.owner.tickCount > 3) {
            shower.owner.tickCount = 0;
        } else {
            shower.owner.tickCount++;
        }
        shower.owner.showCountdown(shower.owner.tickCount);
    }
}
