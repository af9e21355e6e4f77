/*
 * Keeps a home-screen clock widget current. onReceive handles the update, disable, clock-set and
 * time-zone broadcasts, and each display path rebuilds the widget through SetUpdateTime.
 * SetUpdateTime fills a RemoteViews with the time, date, AM/PM marker and next-alarm text, and
 * makes a tap open the alarm clock. A single static Timer, started on update and dropped on
 * disable, runs MyTime once a minute to push a fresh SetUpdateTime result to every instance of
 * this provider. The timer, the chosen format and the AM/PM text are static, so all receiver calls
 * share them.
 */
package com.android.DigitalClockWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Widget extends AppWidgetProvider {

 /**
  * These are the platform broadcast actions for a manual clock change and a time-zone change, and
  * onReceive matches them by string.
  */
 public static final String TIME_SET = "android.intent.action.TIME_SET";
 public static final String TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
 /**
  * Null means no minute ticks are scheduled, and the update branch starts a timer only in that
  * case.
  */
 public static Timer timer;
 public static String sAM_PM;
 /**
  * Each SetUpdateTime call overwrites it, so it holds the 12- or 24-hour choice from the latest
  * call.
  */
 public static String mFormat;
 
 
 
 /**
  * Every action is matched here by string, without delegating to AppWidgetProvider, and at most
  * one branch runs because the actions differ.
  */
 @Override
 public void onReceive(Context context, Intent intent) {

  String action = intent.getAction();
	Log.i("ClockWidget", "------------------------------------------------------------------------------------");
	Log.i("ClockWidget", "action = "+action);
   if ((AppWidgetManager.ACTION_APPWIDGET_DISABLED).equals(action)) {

   // Clearing the field lets the next update broadcast create and schedule a new timer.
   if (timer != null) {
    timer.cancel();
   }
   timer = null;
    }

  if ((AppWidgetManager.ACTION_APPWIDGET_UPDATE).equals(action)) {

		 RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget);

			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The ids come from the broadcast extras, and this first push sends only the bare
			// layout. The full content follows below, by component name.
			int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			appWidgetManager.updateAppWidget(ids, remoteViews);
			
			int c_sec=Calendar.getInstance(Locale.getDefault()).get(Calendar.SECOND);

			// The first run waits until the next whole minute, then repeats every 60000 ms. At
			// second 42 the delay is (60-42)*1000 = 18000 ms. Only a new timer gets the task.
			if (timer == null)
			 {
				 timer = new Timer();
				 timer.scheduleAtFixedRate( new MyTime(context, appWidgetManager), (60-c_sec)*1000, 60000);
			 }

		    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
			ComponentName thisWidget = new ComponentName(context, Widget.class);
			// Updating by ComponentName reaches every instance of this provider, not only the ids
			// in the intent.
			appWidgetManager.updateAppWidget(thisWidget, SetUpdateTime(context, updateViews));

			Log.i("ClockWidget","is24HourFormat = "+DateFormat.is24HourFormat(context));  
  }

		
	if (action.equals(TIME_SET)) {
		 RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget);

			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			appWidgetManager.updateAppWidget(ids, remoteViews);
			
			// Restarting the timer realigns its ticks to the new clock's minute boundary. If no
			// timer exists yet, none is created here.
			if (timer != null)
			 {
				 timer.cancel();
				 timer = new Timer();
				 timer.scheduleAtFixedRate( new MyTime(context, appWidgetManager), (60-Calendar.getInstance(Locale.getDefault()).get(Calendar.SECOND))*1000, 60000);
			 }

			ComponentName thisWidget = new ComponentName(context, Widget.class);
			appWidgetManager.updateAppWidget(thisWidget, SetUpdateTime(context, remoteViews));
			
		}

		
	// Only the display is refreshed here, and the timer keeps its schedule.
	if (action.equals(TIMEZONE_CHANGED)) {
		 RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget);

			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			appWidgetManager.updateAppWidget(ids, remoteViews);
			

			ComponentName thisWidget = new ComponentName(context, Widget.class);
			appWidgetManager.updateAppWidget(thisWidget, SetUpdateTime(context, remoteViews));
			
		}
}


	/**
	 * Adds actions to the RemoteViews it is given and returns that same object, so callers can
	 * pass it straight to updateAppWidget.
	 */
	public RemoteViews SetUpdateTime(Context context, RemoteViews remoteViews) 
	{
	

	Calendar cl = Calendar.getInstance(Locale.getDefault());
	Intent AlarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent( new ComponentName("com.android.alarmclock","com.android.alarmclock.AlarmClock"));
	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, AlarmClockIntent,0);
	remoteViews.setOnClickPendingIntent(R.id.Widget, pendingIntent);
	// At 14:05 this gives "PM", and with "h:mm" the time reads "2:05". In 24-hour mode am_pm is
	// hidden, but its text is still set below.
	sAM_PM=(cl.get(Calendar.AM_PM)==Calendar.AM ? "AM" : "PM");
	if(DateFormat.is24HourFormat(context)) 
	{
		remoteViews.setViewVisibility(R.id.am_pm, View.INVISIBLE);
		mFormat = "kk:mm";
	} else {
		remoteViews.setViewVisibility(R.id.am_pm, View.VISIBLE);
		mFormat = "h:mm";
	}
		
			
		
		// TextUtils.isEmpty treats null and "" alike, so with no next alarm both the alarm text
		// and the alarm icon are hidden.
		final String nextAlarm = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
        Log.i("ClockWidget","nextAlarm = "+nextAlarm);
        if(!TextUtils.isEmpty(nextAlarm))
	    {
        	Log.i("ClockWidget","!TextUtils.isEmpty(nextAlarm) = true");
        	remoteViews.setTextViewText(R.id.AlarmTxt, nextAlarm);
       		remoteViews.setViewVisibility(R.id.AlarmTxt, View.VISIBLE);
       		remoteViews.setViewVisibility(R.id.AlarmPic, View.VISIBLE);
	    } else {
	    	Log.i("ClockWidget","!TextUtils.isEmpty(nextAlarm) = false");
	    	remoteViews.setViewVisibility(R.id.AlarmTxt, View.INVISIBLE);
       		remoteViews.setViewVisibility(R.id.AlarmPic, View.INVISIBLE);	
	    }

    	CharSequence newTime =  DateFormat.format(mFormat, cl);
    	// The pattern gives the weekday name, a two-digit day and the month name, formatted for
    	// the current locale.
    	CharSequence newDate = DateFormat.format("E, dd MMM", cl);
     	remoteViews.setTextViewText(R.id.TextView01, newTime);
     	remoteViews.setTextViewText(R.id.date, newDate);
    	remoteViews.setTextViewText(R.id.am_pm, sAM_PM);

		return remoteViews; 
	}

/**
 * A non-static inner class, so run can call the enclosing Widget's SetUpdateTime. It runs on the
 * Timer's background thread.
 */
private class MyTime extends TimerTask {
Calendar cl;
AppWidgetManager appWidgetManager;
RemoteViews remoteViews;
ComponentName thisWidget;
Context cx;
 
  public MyTime(Context context, AppWidgetManager appWidgetManager) 
  {
	this.appWidgetManager = appWidgetManager;
	// The first tick fills these; later ticks get fresh views, as refilled ones keep growing.
	remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
	thisWidget = new ComponentName(context, Widget.class);
	cx= context;
}
  @Override
  public void run() 
  {
	// Each tick reads the clock anew inside SetUpdateTime and updates all instances of the
	// provider.
	appWidgetManager.updateAppWidget(thisWidget, SetUpdateTime(cx, remoteViews));
	remoteViews = new RemoteViews(cx.getPackageName(), R.layout.widget);
  }
 
}

}
