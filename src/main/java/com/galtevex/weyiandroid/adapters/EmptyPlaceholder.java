/*
 * Package-private class with only an empty constructor and no state.
 */
package com.galtevex.weyiandroid.adapters;

class EmptyPlaceholder {
    EmptyPlaceholder() {}
}
