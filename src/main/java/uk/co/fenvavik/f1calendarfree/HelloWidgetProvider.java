/*
 * Drives a home-screen widget that shows the flag image of the next GP whose race has not yet
 * finished. Every broadcast goes through onReceive. A widget update schedules an hourly repeating
 * alarm that sends UPDATE_TIME_FILTER back to this receiver, and disabling the last widget cancels
 * that alarm. Whatever the action, the schedule is then read from string-array resources, the next
 * event is chosen, and one RemoteViews is pushed to every widget with a tap that opens
 * MainActivity. componentTimeToTimestamp turns the stored GMT fields into epoch seconds for the
 * comparison.
 */
package uk.co.fenvavik.f1calendarfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HelloWidgetProvider extends AppWidgetProvider {

    /**
     * Custom action of the hourly alarm. The scheduling branch and the cancelling branch both
     * build their PendingIntent from this action with request code 0, so the cancel matches the
     * alarm that was set.
     */
    static final String UPDATE_TIME_FILTER = "uk.co.fenvavik.f1calendarfree.UPDATE";

    /**
     * Left empty: onReceive below does not call super, so AppWidgetProvider's routing into
     * onUpdate, onDeleted, onEnabled and onDisabled does not run, and all work happens in
     * onReceive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Ids of every placed instance of this widget; with an empty array the refresh at the end
        // updates nothing.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
        int widgetCount = allWidgetIds.length;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.hellowidget_layout);

        if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
            PendingIntent updateIntent = PendingIntent.getBroadcast(context, 0, new Intent(UPDATE_TIME_FILTER, null, context, HelloWidgetProvider.class), PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(System.currentTimeMillis());
            // Keeps the current hour and moves to minute 10, second 1, so the first alarm falls at
            // ten past this hour, which can already be behind now; later alarms follow every
            // INTERVAL_HOUR.
            time.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            time.set(Calendar.MINUTE, 10);
            time.set(Calendar.SECOND, 1);

            // RTC_WAKEUP uses wall-clock time and wakes the device, so the hourly broadcast
            // arrives even while it sleeps.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,time.getTimeInMillis(),AlarmManager.INTERVAL_HOUR, updateIntent);
        } else if(intent.getAction().equals(UPDATE_TIME_FILTER)) {
            // The alarm action needs no work of its own here; falling through to the shared
            // refresh below is what redraws the widgets.
            for (int widgetId : allWidgetIds) {

            }
        } else if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)){
            // Uses the same action and request code as the scheduling branch, so cancel removes
            // that repeating alarm once the last widget is gone.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,new Intent(UPDATE_TIME_FILTER, null, context, HelloWidgetProvider.class),PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }


        // Current time in epoch seconds, the unit componentTimeToTimestamp returns.
        long nowSeconds=System.currentTimeMillis()/1000;
        // found becomes "1" once a GP is picked; until then flagCode keeps its default, and the
        // image falls back to f_xx if nothing is found.
        String found = "0";

        String flagCode = "au";

        Resources res = context.getResources();
        String[] gpArray = res.getStringArray(R.array.gps);
        String temp = res.getString(R.string.nogps);
        String previousMatched="0";
        // R.string.nogps holds how many entries of gpArray are read, so it must not exceed
        // gpArray's length; in each GP array, index 31 holds that GP's session count.
        int gp_int = Integer.parseInt(temp);int sessionCountIndex = 31;
        for(int gpIndex=0;gpIndex<gp_int;gpIndex++){//for gp loop
            int gpNameid = context.getResources().getIdentifier(gpArray[gpIndex],"array",context.getPackageName());//gets gp array number
            String gpArray2[] = res.getStringArray(gpNameid);
            // Sessions occupy indices 8 to count+7, so with 5 sessions they are 8..12 and the
            // default picks index 12, the last session.
            temp = gpArray2[Integer.parseInt(gpArray2[sessionCountIndex])+7];//sets last session
            String timeArray[] = temp.split(",");//update session time - first time set to last session
            int sessionIndex = 8;
            // Keeps the last session whose sixth field is rac; if none matches, the last session
            // stays.
            while(sessionIndex<=Integer.parseInt(gpArray2[sessionCountIndex])+7){//loop through every session for each gp
                String timeArray2[] = gpArray2[sessionIndex].split(",");//split session info
                if(timeArray2[5].equals("rac"))
                    timeArray = gpArray2[sessionIndex].split(",");
                sessionIndex++;
            }//end of while, for that 1 gp
            //first calc timestamp for this session
            int sessionStart = componentTimeToTimestamp(Integer.parseInt(timeArray[0]),Integer.parseInt(timeArray[1]),Integer.parseInt(timeArray[2]),
                    Integer.parseInt(timeArray[3]),Integer.parseInt(timeArray[4]));
            // A session stores year, month, day, hour and minute in GMT at fields 0-4 and its
            // length in minutes at field 7. The event counts as upcoming until it ends; for
            // example, a 120-minute race stays current for 7200 s after its start. Because found
            // stays "1", only the first GP in array order whose race has not ended is taken, and
            // gpArray2[2] supplies its flag suffix.
            if (nowSeconds<sessionStart+(Integer.parseInt(timeArray[7])*60)&&previousMatched.equals("0")&&found.equals("0")){//find just next gp
                flagCode = gpArray2[2];
                found = "1";
                previousMatched="1";
            } else
                previousMatched="0";
        }

        // Drawables are resolved by name at run time, so each flag must exist as a drawable named
        // f_ plus the code at index 2.
        int flagDrawable = context.getResources().getIdentifier("f_xx","drawable",context.getPackageName());
        if(found.equals("1"))
            flagDrawable = context.getResources().getIdentifier("f_"+flagCode,"drawable",context.getPackageName());

        remoteViews.setImageViewResource(R.id.tester2,flagDrawable);

        // The same RemoteViews, carrying the flag and a tap that opens MainActivity, is sent to
        // each widget id.
        for(int i = 0;i<widgetCount;i++){
            int appWidgetId2 = allWidgetIds[i];
            Intent intent2 = new Intent(context,MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent2,PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.widget_layout,pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId2,remoteViews);

        }

        }
    /**
     * Builds a string such as "Time=9:5:3" from the local clock; the fields are not zero-padded.
     */
    private String getTime(){
        Calendar rightNow = Calendar.getInstance();
        int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
        int currentMinute = rightNow.get(Calendar.MINUTE);
        int currentSecond = rightNow.get(Calendar.SECOND);
        String currentTime = "Time=" + currentHour + ":"+ currentMinute+":"+currentSecond;
        return currentTime;
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context){
    }

    /**
     * Reads the fields as GMT and drops seconds and milliseconds. The month goes straight into
     * Calendar.MONTH, which counts from 0, so the schedule data must store January as 0. The
     * result is epoch seconds narrowed to int.
     */
    int componentTimeToTimestamp(int year, int month, int day, int hour, int minute) {
        Calendar instance = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        instance.set(Calendar.YEAR,year);
        instance.set(Calendar.MONTH,month);
        instance.set(Calendar.DAY_OF_MONTH,day);
        instance.set(Calendar.HOUR_OF_DAY,hour);
        instance.set(Calendar.MINUTE,minute);
        instance.set(Calendar.SECOND,0);
        instance.set(Calendar.MILLISECOND,0);
        return (int) (instance.getTimeInMillis() / 1000);
    }
}
