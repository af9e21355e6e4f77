package com.android.DigitalClockWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Does the part of Android's app-widget service that Robolectric's shadow leaves out: an update by
 * component reaches every placed widget of that provider, and an update with no ids is ignored.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

  @Implementation
  @Override
  protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
    if (appWidgetIds != null) {
      super.updateAppWidget(appWidgetIds, views);
    }
  }

  @Implementation
  protected void updateAppWidget(ComponentName provider, RemoteViews views) {
    updateAppWidget(getAppWidgetIds(provider), views);
  }
}
