package com.galtevex.weyiandroid;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface ProTaskNamePriceListener {
    /**
     * Called on every post tap; the dialog does not close itself.
     */
    public void onPricePosted(int category);
}
