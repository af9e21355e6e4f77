/*
 * Drives the clock widget under Robolectric, with the HostAppWidgetManager shadow acting as the
 * widget host. Setup forces 12-hour mode and places one widget, and tests then send broadcasts,
 * run the timer task directly or click the host view, reading results back through the host.
 * Several tests expect setup to have left Widget.timer running, and teardown cancels and clears it
 * after every test.
 */
package com.android.DigitalClockWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class WidgetTest {

  private Application app;
  private ContentResolver resolver;
  private HostAppWidgetManager host;
  private int widgetId;

  @Before
  public void placeWidget() {
    app = RuntimeEnvironment.getApplication();
    resolver = app.getContentResolver();
    Settings.System.putString(resolver, Settings.System.TIME_12_24, "12");
    // Shadow.extract returns the shadow installed through the Config annotation, which gives
    // access to the host helpers used below.
    host = Shadow.extract(AppWidgetManager.getInstance(app));
    widgetId = host.createWidget(Widget.class, R.layout.widget);
  }

  @After
  public void stopTimer() {
    // The timer is static, so it is cancelled and cleared here to keep its thread and state out of
    // the next test.
    if (Widget.timer != null) {
      Widget.timer.cancel();
    }
    Widget.timer = null;
  }

  private void send(String action) {
    Intent intent = new Intent(action);
    // Only update broadcasts carry the widget id list; time and time-zone actions are sent bare.
    if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
    }
    app.sendBroadcast(intent);
    // Receivers run on the main looper, so idling it lets the widget finish handling the intent
    // before any view is read.
    shadowOf(app.getMainLooper()).idle();
  }

  private View view(int id) {
    return host.getViewFor(widgetId).findViewById(id);
  }

  private String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  /** Checks that the job shows the clock as read before or after it. */
  private void assertShowsClock(String format, int id, Runnable job) {
    ((TextView) view(id)).setText("");
    // The text was blanked just above so a value left by setup cannot pass. Reading the clock on
    // both sides accepts a minute rollover during the job, e.g. before 9:59 and after 10:00 both
    // count.
    String before = DateFormat.format(format, Calendar.getInstance()).toString();
    job.run();
    String after = DateFormat.format(format, Calendar.getInstance()).toString();
    List<String> readings = Arrays.asList(before, after);
    assertTrue(text(id) + " not in " + readings, readings.contains(text(id)));
  }

  @Test
  public void updateIn12HourModeShowsTimeAmPmDateAndAlarm() {
    Settings.System.putString(resolver, Settings.System.NEXT_ALARM_FORMATTED, "Tue 7:00 AM");

    assertShowsClock("h:mm", R.id.TextView01, () -> send(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

    // AM_PM comes from the current time, so the label must match the half of the day the test runs
    // in.
    assertEquals(Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
        text(R.id.am_pm));
    assertEquals(DateFormat.format("E, dd MMM", Calendar.getInstance()).toString(), text(R.id.date));
    assertEquals("Tue 7:00 AM", text(R.id.AlarmTxt));
  }

  @Test
  public void amPmAndAlarmAreHiddenIn24HourModeAndWithNoAlarmUntilBothReturn() {
    Settings.System.putString(resolver, Settings.System.TIME_12_24, "24");
    Settings.System.putString(resolver, Settings.System.NEXT_ALARM_FORMATTED, "");

    assertShowsClock("kk:mm", R.id.TextView01, () -> send(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

    assertEquals(View.INVISIBLE, view(R.id.am_pm).getVisibility());
    assertEquals(View.INVISIBLE, view(R.id.AlarmTxt).getVisibility());
    assertEquals(View.INVISIBLE, view(R.id.AlarmPic).getVisibility());

    // Restoring 12-hour mode and an alarm must make all three views visible again, so hiding is
    // not one-way.
    Settings.System.putString(resolver, Settings.System.TIME_12_24, "12");
    Settings.System.putString(resolver, Settings.System.NEXT_ALARM_FORMATTED, "Tue 7:00 AM");
    send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    assertEquals(View.VISIBLE, view(R.id.am_pm).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.AlarmTxt).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.AlarmPic).getVisibility());
  }

  @Test
  public void tapOpensAlarmClock() {
    host.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
    host.getViewFor(widgetId).performClick();

    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("com.android.alarmclock", started.getComponent().getPackageName());
    assertEquals("com.android.alarmclock.AlarmClock", started.getComponent().getClassName());
  }

  @Test
  public void timeSetAndTimeZoneChangedRefreshTheView() {
    for (String action : new String[] {Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
      assertShowsClock("h:mm", R.id.TextView01, () -> send(action));
    }
  }

  @Test
  public void timerTickRefreshesTheView() throws Exception {
    Widget widget = (Widget) host.getAppWidgetProviderFor(widgetId);
    // MyTime is reached by reflection with setAccessible. Its declared constructor takes the
    // Widget, a Context and the manager, so the provider object the host placed is passed in.
    Class<?> myTime = Class.forName(Widget.class.getName() + "$MyTime");
    Constructor<?> constructor =
        myTime.getDeclaredConstructor(Widget.class, Context.class, AppWidgetManager.class);
    constructor.setAccessible(true);
    TimerTask tick = (TimerTask) constructor.newInstance(widget, app, AppWidgetManager.getInstance(app));

    assertShowsClock("h:mm", R.id.TextView01, tick::run);
    // A second tick in the same minute must send views of the same parceled size, so ticks do not
    // pile actions onto the RemoteViews sent.
    int size = sentSize();
    tick.run();
    assertEquals(size, sentSize());
  }

  private int sentSize() {
    // Measures the last RemoteViews sent to the component by writing it to a Parcel and taking the
    // byte size.
    Parcel parcel = Parcel.obtain();
    host.sent.writeToParcel(parcel, 0);
    return parcel.dataSize();
  }

  @Test
  public void anotherUpdateAddsNoTaskToTheRunningTimer() {
    // The running timer is cancelled and swapped for one that fails on any fixed-rate scheduling,
    // so the update must reuse the timer it finds.
    Widget.timer.cancel();
    Widget.timer = new Timer() {
      @Override
      public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
        fail();
      }
    };
    send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
  }

  @Test
  public void disablingStopsTheTimerAndTheNextUpdateStartsAnother() {
    Timer first = Widget.timer;
    assertNotNull(first);

    // Disabling must clear the static field and also cancel the old timer, since java.util.Timer
    // throws IllegalStateException when scheduling on a cancelled timer.
    send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);

    assertNull(Widget.timer);
    assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
      @Override
      public void run() {}
    }, 60000));
    // A later update must then create a fresh timer rather than reuse the cancelled one.
    send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    assertNotNull(Widget.timer);
    assertNotSame(first, Widget.timer);
  }
}
