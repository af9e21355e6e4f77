/*
 * Adds to Robolectric's app-widget shadow so an update sent to a provider component reaches the
 * widgets placed for it: the component overload stores the views in sent, then forwards to the
 * id-array overload.
 */
package com.android.DigitalClockWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Robolectric's shadow, with what Android's app-widget service does that it lacks (see README). */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

  RemoteViews sent; // last by component

  @Implementation
  @Override
  protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
    // A null id array is skipped rather than passed to the superclass.
    if (appWidgetIds != null) {
      super.updateAppWidget(appWidgetIds, views);
    }
  }

  @Implementation
  protected void updateAppWidget(ComponentName provider, RemoteViews views) {
    sent = views;
    updateAppWidget(getAppWidgetIds(provider), views);
  }
}
