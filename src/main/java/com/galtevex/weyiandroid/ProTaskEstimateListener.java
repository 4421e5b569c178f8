package com.galtevex.weyiandroid;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface ProTaskEstimateListener {
    /**
     * Called once per tapped square; the dialog stays open afterwards.
     */
    public void onEstimateSelected(int category);
    /**
     * Called from the own-name button, apart from the four squares.
     */
    public void onOwnNameSelected();
}
