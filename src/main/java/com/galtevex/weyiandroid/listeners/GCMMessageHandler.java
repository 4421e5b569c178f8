/*
 * Receives GCM push messages and turns each into a system notification. Msg becomes the title and
 * ticker. AdditionalInfo becomes the body text and also a URI opened with ACTION_VIEW when the
 * notification is tapped. Each notification uses blue lights, a bundled raw sound and a pulsed
 * vibration.
 */
package com.galtevex.weyiandroid.listeners;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.galtevex.weyiandroid.customer.R;

public class GCMMessageHandler extends GcmListenerService {

    private String messageId;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i("GCM-INCOMING_MSG", "\n**\n****\n******\nGCM::INCOMING MESSAGE FROM THE" +
                " BIG GIANT HEAD!!::GCM\n******\n****\n**");

        // The stored Id is overwritten by each incoming message.
        messageId = data.getString("Id");

        showNotification(data.getString("Msg"), data.getString("AdditionalInfo"));
    }

    // Creates notification based on title and body received
    private void showNotification(String message, String msgInfo) {

        Context context = getBaseContext();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(msgInfo));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // nanoTime cast to int gives a request code that usually differs per call, so each
        // PendingIntent is distinct rather than matching an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                (int) System.nanoTime(),
                intent,
                0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.weyi_gcm_logo);
        builder.setContentTitle(message);
        builder.setContentText(msgInfo);

        // The sound URI is built from the package name and the raw resource's numeric id.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.two_tone_alert);
        Log.i("GCM-INCOMING_MSG", "Uri path: " + uri);
        //Vibrate and play notification sound

        //Light
        builder.setLights(Color.BLUE, 500, 500);
        //Vibrate like a machine gun
        long[] pattern = { 500,500,500,500,500,500,500,500,500 };
        // The first value is the delay before vibrating, then on and off alternate every 500 ms,
        // giving four pulses.
        builder.setVibrate(pattern);
        builder.setSound(uri);

        builder.setContentIntent(pendingIntent);
        builder.setTicker(message);
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new message replaces the previous notification instead of
        // stacking.
        int NOTIFICATION_REF = 435345;
        notificationManager.notify(NOTIFICATION_REF, builder.build());
    }
}
