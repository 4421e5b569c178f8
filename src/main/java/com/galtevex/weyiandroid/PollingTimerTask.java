/*
 * On each tick, asks chatSession for the provider data of the current block. Once that block is
 * done it cancels the timer and nulls pollTimer, which onBlockAdded then reads as the ended state.
 */
package com.galtevex.weyiandroid;

import java.util.TimerTask;

class PollingTimerTask extends TimerTask {
	final PollingTimerStarter starter;
	
	PollingTimerTask(PollingTimerStarter starter) {
		this.starter = starter;
	}	

	@Override
	public void run() {
		if (starter.fragment.chatSession.textBlock.done) {
			starter.fragment.pollTimer.purge();
			starter.fragment.pollTimer.cancel();
			starter.fragment.pollTimer = null;
		} else {
			starter.fragment.chatSession.blockDataFromProvider(starter.fragment.chatSession.textBlock.blockId);
		}
	}
}
