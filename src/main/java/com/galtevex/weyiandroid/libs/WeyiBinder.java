/*
 * Android Binder that hands the WeyiConnection it was built with to whatever binds to it.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Binder;

public class WeyiBinder extends Binder {
final WeyiConnection connection;

public WeyiBinder(WeyiConnection connection) {
this.connection = connection;
}

public WeyiConnection getConnection() {
return connection;
}
}
