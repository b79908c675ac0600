/*
 * Receives a session alarm, removes that session's stored alarm record and, for names starting
 * with "F1" or "MotoGP", posts a notification that opens SplashActivity. The session name and the
 * file suffix arrive as the sessionname and timeid2 extras set when the alarm was scheduled.
 */
package uk.co.fenvavik.f1calendarfree;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class TimeAlarm extends BroadcastReceiver {
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intent2 = new Intent(context, SplashActivity.class);
        // Tapping the notification starts SplashActivity; the one-shot PendingIntent can be used
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String sessionName = bundle.getString("sessionname", "none");
            String sessionId = bundle.getString("timeid2", "none");

            String ftype = "x";
            // The name is split at ": " and must give three parts, or reading nameParts[2] below
            // throws. Example: "F1: A: B" with offset 0 gives type ft and the text "A: B session
            // starting".
            String[] nameParts = sessionName.split(": ");
            if (nameParts[0].equals("F1")) {
                ftype = "ft";
            }
            if (nameParts[0].equals("MotoGP")) {
                ftype = "mt";
            }

            // "ft" or "mt" plus "imes" rebuilds the "ftimes" or "mtimes" file names used when
            // scheduling, so the fired alarm's record is erased; any other prefix gives "ximes"
            // and no notification.
            SharedPreferences prefs = context.getSharedPreferences(ftype + "imes" + sessionId, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("details");
            editor.remove("timeid");
            editor.remove("timeid2");
            editor.commit();

            String appname = context.getResources().getString(R.string.app_name);

            if (ftype.equals("ft") || ftype.equals("mt")) {
                SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing offset reads as "0" and selects the session-starting wording.
                String offset = prefs2.getString("alarmoffset", "0");
                if(!offset.equals("0")){nameParts[2]=nameParts[2]+" starts in "+offset+" minutes";}
                else{nameParts[2]=nameParts[2]+" session starting";}
                if(nameParts[0].equals("F1")){nameParts[0] = "Formula 1";}

                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel whose id already exists keeps the user's settings for it, so
                // this call only makes sure the channel exists.
                NotificationChannel notificationChannel = new NotificationChannel("default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                        .setContentTitle(appname)
                        .setContentIntent(pendingIntent)
                        .setContentText(nameParts[1]+": "+nameParts[2])
                        .setSmallIcon(R.drawable.noticon_f72)
                        .setColor(ContextCompat.getColor(context, R.color.colorA))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true);
                // With the fixed id 1, a newer alarm replaces any notification still showing.
                notificationManager.notify(1, builder.build());

            }
        }
    }

}
