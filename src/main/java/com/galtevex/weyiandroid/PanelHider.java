package com.galtevex.weyiandroid;

import android.view.View;

class PanelHider implements Runnable {
    final InputPanelController panelController;

    PanelHider(InputPanelController panelController) {
        this.panelController = panelController;
    }

    @Override
    public void run() {
        // The visibility check keeps this idempotent: a second run does not call
        // onListeningStarted again while already in listening mode.
        if (panelController.fragment.panelToggle.getVisibility() != View.INVISIBLE) {
            // Switch between 'normal' mode and 'listening' mode
            panelController.fragment.panelToggle.setVisibility(View.INVISIBLE);
            panelController.fragment.micButton.setVisibility(View.GONE);
            panelController.fragment.inputBox.setVisibility(View.GONE);
            panelController.fragment.listeningIndicator.setVisibility(View.VISIBLE);
            panelController.fragment.onListeningStarted();
        }
    }
}
