// Stand-in for the Facebook callback manager (obfuscated name).
package com.facebook;

import android.content.Intent;

public interface k {
    boolean a(int requestCode, int resultCode, Intent data);
}
