package com.galtevex.weyiandroid;

//Keep the screen on
class KeepScreenOnRunnable3 implements Runnable {
    final MainHomeActivity activity;

    KeepScreenOnRunnable3(MainHomeActivity activity1) {
        activity = activity1;
    }

    /**
     * Repeated runs are harmless because addFlags only ORs the bit in.
     */
    @Override
    public void run() {
        //128 is FLAG_KEEP_SCREEN_ON
        activity.getWindow().addFlags(128);
    }
}
