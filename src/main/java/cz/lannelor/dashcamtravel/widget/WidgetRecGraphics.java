/*
 * Home-screen widget provider for the graphics-recording button. Each update gives every widget
 * instance a click PendingIntent that launches ActivityNoUI with the start-graphics-recording
 * action, bound to the widget's image view.
 */
package cz.lannelor.dashcamtravel.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.screen.ActivityNoUI;

import unnamed.AppUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Widget graphics recording control button
 */
public final class WidgetRecGraphics extends AppWidgetProvider {
    public final String tag = WidgetRecGraphics.class.getSimpleName();

    @Override
    public void onUpdate(final Context ctx, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        super.onUpdate(ctx, appWidgetManager, appWidgetIds);

        AppUtils.logDebug(this.tag, "onUpdate()");
        int count = appWidgetIds.length;
        // The loop runs once per id, so an empty array updates nothing.
        for (int index = 0; index < count; index++) {
            int appWidgetId = appWidgetIds[index];
            final String START_GRAPHICS_RECORDING_ACTION = "com.example.dashcamtravel.intent.action.widget.start_graphics_rec";
            Intent intent = new Intent(ctx, ActivityNoUI.class);
            intent.setAction(START_GRAPHICS_RECORDING_ACTION);
            // Request code 0 and an identical intent make all instances share one PendingIntent,
            // which FLAG_UPDATE_CURRENT refreshes and FLAG_IMMUTABLE protects from changes. Only
            // the action tells this PendingIntent apart from those of the background and normal
            // widgets, which also use ActivityNoUI with code 0.
            PendingIntent pI = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intrinsics.checkNotNullExpressionValue(pI, "getActivity(...)");

            final RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_rec_graphics);
            views.setOnClickPendingIntent(R.id.widgetRecGraphicsImageView, pI);
            // Pushes the full layout for this id and replaces whatever the widget showed before.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
