/*
 * Holds one image's JSON payload, ids, and its download and update flags.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONObject;

public class ImageRef {
	public JSONObject imageObject;
	public int imageId;
	public int deviceVersionId;
	public boolean finishDownload;
	public boolean needUpdate;
}
