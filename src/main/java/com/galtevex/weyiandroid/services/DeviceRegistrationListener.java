/*
 * Handles the reply to a device registration request: a 200 marks the token as registered, and a
 * non-200 reply with a null message calls service.registerDevice() again.
 */
package com.galtevex.weyiandroid.services;

import com.galtevex.weyiandroid.listeners.ResponseListener;

class DeviceRegistrationListener implements ResponseListener {
  NotificationService service;
  DeviceRegistrationListener(NotificationService s) {
    this.service = s;
  }

  @Override
  public void onResponse(int code, String message) {
    // A non-200 reply that carries a message is ignored, and onResponseCode and onError do
    // nothing.
    if (code == 200) {
      service.tokenChanged = false;
      service.settings.setCurrentRegistrationId(service.settings.getRegistrationId());
    } else if (message == null) {
      service.registerDevice();
    }
  }

  @Override
  public void onResponseCode(int code) {

  }

  @Override
  public void onError(String message) {

  }
}
