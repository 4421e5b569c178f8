package com.galtevex.weyiandroid;

/**
 * This interface must be implemented by activities that contain the
 * service dialog fragment.
 */
public interface ServiceDialogListener {}
