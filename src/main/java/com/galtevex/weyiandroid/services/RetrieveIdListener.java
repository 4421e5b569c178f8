/*
 * Handles the reply to a notification ID request. Only a 200 response whose body parses to a JSON
 * object with a non-null "Content" field yields the ID, which is stored on the service and in
 * settings before the socket is restarted. Every other outcome is only logged: a non-200 code, a
 * null body, a body that is not a JSON object, a missing Content, or a transport error.
 */
package com.galtevex.weyiandroid.services;

import com.galtevex.weyiandroid.libs.JsonBuilder;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class RetrieveIdListener implements ResponseListener {
  NotificationService service;
  /**
   * When true, a successful retrieval also calls service.registerDevice() after the socket
   * restart.
   */
  boolean reconnect;

  RetrieveIdListener(NotificationService s, boolean reconnect) {
    this.service = s;
    this.reconnect = reconnect;
  }

  @Override
  public void onResponse(int code, String message) {
    if (code == 200) {
      if (message != null) {
        JsonBuilder jb = new JsonBuilder(service.getApplicationContext());
        Object checked = jb.parseJson(message);
        if(jb.isParsed() && jb.isObject()) {
          JSONObject object = (JSONObject)checked;
          try {
            if (!object.isNull("Content")) {
              // For a body such as {"Content":"abc"}, privateId becomes "abc"; it is assigned
              // before restartSocket(true), and SocketBackgroundProcess.run reads
              // service.privateId into lastToken when it connects.
              service.privateId = object.getString("Content");
              service.settings.setRegistrationId(service.privateId);
              FileLogger.getInstance().log("Retrieved Notification ID is: " + service.privateId, 'i',
                  "Weyi-NotificationSrv", true);
              service.hasPrivateId = true;
              service.restartSocket(true);
              if (reconnect)
                service.registerDevice();
            } else
              FileLogger.getInstance().log(
                  "retrieveWeyiPrivateNotificationID: Unable to retrieve Notification ID. No content found in message.", 'w',
                  "Weyi-NotificationSrv", true);
          } catch (JSONException e) {
            service.logError(e,
                "retrieveWeyiPrivateNotificationID: JSONException occured while retrieving WeyiPrivateNotificationId", true,
                false, true);
          }
        } else
          FileLogger.getInstance().log(
              "retrieveWeyiPrivateNotificationID: Message not able to be converted into a JSONObject.", 'w', "Weyi-NotificationSrv",
              true);
      } else
        FileLogger.getInstance().log("retrieveWeyiPrivateNotificationID: Unable to retrieve Notification ID. Response message was null.", 'w',
            "Weyi-NotificationSrv", true);
    } else
      FileLogger.getInstance().log("retrieveWeyiPrivateNotificationID: Unable to retrieve Notification ID. Response result: " + code, 'w',
          "Weyi-NotificationSrv", true);
  }

  @Override
  public void onResponseCode(int code) {
  }

  @Override
  public void onError(String message) {
    // Transport errors are logged at error level with no retry.
    FileLogger.getInstance().log("retrieveWeyiPrivateNotificationID: Error occurred retrieving WeyiNotificationId: " + message, 'e',
        "Weyi-NotificationSrv", true);
  }
}
