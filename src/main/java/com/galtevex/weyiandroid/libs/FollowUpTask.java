/*
 * Runs 3000 ms after an unfinished AudioResponseHandler reply and asks the provider again for that
 * handler's block.
 */
package com.galtevex.weyiandroid.libs;

class FollowUpTask implements Runnable {

    final AudioResponseHandler owner;

    FollowUpTask(AudioResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.session.requestBlockFromProvider(owner.block.textBlockId);
    }
}
