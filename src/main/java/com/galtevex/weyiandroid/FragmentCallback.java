package com.galtevex.weyiandroid;

//Callback interface of the web dialog fragment
public interface FragmentCallback {
}
