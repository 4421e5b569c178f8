package com.galtevex.weyiandroid;

import android.view.View;

class PanelShower implements Runnable {
    final InputPanelController panelController;

    PanelShower(InputPanelController panelController) {
        this.panelController = panelController;
    }

    @Override
    public void run() {
        // Restores normal input mode. This is the reverse of PanelHider, with no visibility check
        // and no callback.
        panelController.fragment.panelToggle.setVisibility(View.VISIBLE);
        panelController.fragment.micButton.setVisibility(View.VISIBLE);
        panelController.fragment.inputBox.setVisibility(View.VISIBLE);
        panelController.fragment.listeningIndicator.setVisibility(View.GONE);
    }
}
