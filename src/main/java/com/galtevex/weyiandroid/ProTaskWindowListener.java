/*
 * Marker type the pro-task window's host activity must implement; it declares no methods.
 */
package com.galtevex.weyiandroid;

public interface ProTaskWindowListener {
	
}
