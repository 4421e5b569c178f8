/*
 * Final class with no members; it cannot be subclassed and holds nothing.
 */
package com.galtevex.weyiandroid;

public final class ProfileUtils {
}
