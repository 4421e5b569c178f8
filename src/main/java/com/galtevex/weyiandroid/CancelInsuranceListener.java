package com.galtevex.weyiandroid;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface CancelInsuranceListener {
    /**
     * confirm is true from the OK button and false from the cancel button.
     */
    public void onCancelInsuranceConfirmed(boolean confirm);
}
