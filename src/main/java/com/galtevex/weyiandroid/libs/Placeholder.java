/*
 * Empty class with no fields or methods, so it carries no behaviour.
 */
package com.galtevex.weyiandroid.libs;

public class Placeholder {
}
