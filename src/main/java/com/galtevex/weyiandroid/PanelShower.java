/*
 * Restores the input row's voice mode by showing the options arrow and both microphone views and
 * removing the enter button; unlike PanelHider it runs without any check and leaves the arrow
 * panel alone.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class PanelShower implements Runnable {
    final InputPanelController panelController;

    PanelShower(InputPanelController panelController) {
        this.panelController = panelController;
    }

    @Override
    public void run() {
        panelController.fragment.optionsArrowButton.setVisibility(View.VISIBLE);
        panelController.fragment.microphoneButton.setVisibility(View.VISIBLE);
        panelController.fragment.microphoneBackgroundButton.setVisibility(View.VISIBLE);
        panelController.fragment.enterButton.setVisibility(View.GONE);
    }
}
