/*
 * Request kinds: the four standard HTTP verbs plus a POSTREGISTRATION variant.
 */
package com.galtevex.weyiandroid.requests;

public enum HttpMethod {
    PUT,

    POST,

    GET,

    DELETE,

    POSTREGISTRATION
}
