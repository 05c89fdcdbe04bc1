/*
 * Home-screen widget provider that makes the widget's icon launch the game's main activity.
 */
package com.solnerio.common;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.gamebb.oeverdream.MobileMain;

public class Widget extends AppWidgetProvider {
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            
            // CLEAR_TOP with SINGLE_TOP brings an existing MobileMain instance to the front
            // instead of stacking a new one.
            Intent intent = new Intent(context, MobileMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            // Every widget uses request code 0 and the same intent, so all of them share one
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it rather than creating another.
            PendingIntent pi = PendingIntent.getActivity(context,0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.icon_widget);
            
            rv.setOnClickPendingIntent(R.id.tab_icon, pi);
            
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }
}
