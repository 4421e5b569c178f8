/*
 * Empty public class with no fields, constructors or methods beyond the default.
 */
package com.galtevex.weyiandroid;

public class EmptyHolder {
}
