/*
 * Plain holder for one request result: ids, JSON payload, and final and success flags.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONObject;

public class CallRecord {
    public boolean isFinal;
    public JSONObject payload;
    public int requestId;
    public int providerId;
    public boolean isSuccessful;
}
