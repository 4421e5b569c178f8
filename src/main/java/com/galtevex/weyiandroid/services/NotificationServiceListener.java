/*
 * Binder view of the service's registration state. Connected means that a private ID is held. The
 * status is that ID, or an empty string when none is held.
 */
package com.galtevex.weyiandroid.services;

import com.galtevex.weyiandroid.listeners.RemoteServiceStub;

class NotificationServiceListener extends RemoteServiceStub {

    final NotificationService service;

    NotificationServiceListener( NotificationService s ) {
	service = s;
    }

    @Override
    public boolean isConnected() {
	return service.hasPrivateId;
    }

    @Override
    public String getStatus() {
	return (service.hasPrivateId) ? service.privateId : "";
    }

	@Override
	public boolean isRunning() {
		// Returns false always, whatever state the service is in.
		return false;
	}

}
