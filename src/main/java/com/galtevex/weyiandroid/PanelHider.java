/*
 * Switches the input row into text-entry mode: unless the options arrow is already invisible, it
 * hides the arrow and both microphone views, shows the enter button and closes the arrow panel.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class PanelHider implements Runnable {
    final InputPanelController panelController;

    PanelHider(InputPanelController panelController) {
        this.panelController = panelController;
    }

    @Override
    public void run() {
        // This check makes a repeat run do nothing once the row has already switched.
        if (panelController.fragment.optionsArrowButton.getVisibility() != View.INVISIBLE) {
            // Switch between 'normal' mode and 'listening' mode
            panelController.fragment.optionsArrowButton.setVisibility(View.INVISIBLE);
            panelController.fragment.microphoneButton.setVisibility(View.GONE);
            panelController.fragment.microphoneBackgroundButton.setVisibility(View.GONE);
            panelController.fragment.enterButton.setVisibility(View.VISIBLE);
            panelController.fragment.hideArrowPanel();
        }
    }
}
