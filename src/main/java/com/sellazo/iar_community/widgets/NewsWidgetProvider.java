/*
 * Drives a home-screen widget that shows a department's header and news list. A refresh, from
 * onUpdate or an options change, reads the widget's stored department identifier, shows a loading
 * message and asks WidgetApi for the department. DepartmentLoadCallback then calls back through
 * updateWidget into renderWidget, which either binds the department or shows a status message.
 * Header and list taps return to this provider as broadcasts that onReceive turns into deep-link
 * VIEW intents, and the refresh button sends a single-widget update broadcast. Deleting a widget
 * clears its WidgetStore entry.
 */
package com.sellazo.iar_community.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.iamresponding.community.R;
import com.sellazo.iar_community.extensions.ResourceUtils;
import com.sellazo.iar_community.models.DepartmentData;
import com.sellazo.iar_community.transformations.RoundedCornersTransformation;
import com.sellazo.iar_community.widgets.data.WidgetApi;
import com.sellazo.iar_community.widgets.data.WidgetStore;
import com.squareup.picasso.Picasso;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NewsWidgetProvider extends AppWidgetProvider {
    /**
     * Holds the update-intent helpers; sendUpdateBroadcast is the public way to trigger a refresh
     * of one widget.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Shared by every PendingIntent the provider creates.
     */
    private final int pendingIntentFlags;

    public NewsWidgetProvider() {
        // FLAG_UPDATE_CURRENT, plus FLAG_MUTABLE from Android 12 on
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31 a PendingIntent must declare its mutability. The list's template intent
        // needs to be mutable so that each item's fill-in extras can be merged into it.
        if (Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }
        this.pendingIntentFlags = flags;
    }

    /**
     * Static entry that lets DepartmentLoadCallback reach the private renderWidget on the provider
     * instance that started the fetch.
     */
    public static final void updateWidget(NewsWidgetProvider newsWidgetProvider, Context context, int widgetId, AppWidgetManager appWidgetManager, DepartmentData departmentData, int statusCode) {
        newsWidgetProvider.renderWidget(context, widgetId, appWidgetManager, departmentData, statusCode);
    }

    private final PendingIntent configurePendingIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetConfigurationActivity.class);
        intent.putExtra("appWidgetId", widgetId);
        // Intents that differ only in extras count as equal for PendingIntent matching. Copying
        // the intent's URI form into its data keeps each widget's edit intent distinct, even
        // though all of them use request code 0.
        intent.setData(Uri.parse(intent.toUri(1)));
        intent.addFlags(268435456);
        intent.addFlags(67108864);
        return PendingIntent.getActivity(context, 0, intent, this.pendingIntentFlags);
    }

    /**
     * Tapping the header broadcasts OpenDepartment back to this provider with the department
     * identifier, which onReceive turns into a department deep link.
     */
    private final PendingIntent departmentPendingIntent(Context context, String departmentIdentifier) {
        Intent intent = new Intent(context, NewsWidgetProvider.class);
        intent.setAction("OpenDepartment");
        intent.putExtra("DepartmentIdentifier", departmentIdentifier);
        intent.setData(Uri.parse(intent.toUri(1)));
        return PendingIntent.getBroadcast(context, 0, intent, this.pendingIntentFlags);
    }

    /**
     * Template for taps on list rows. onReceive reads DepartmentIdentifier and an optional NewsId,
     * which this template does not set, so those extras must arrive with the tapped row's fill-in
     * intent.
     */
    private final PendingIntent newsPendingIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, NewsWidgetProvider.class);
        intent.setAction("OpenNews");
        intent.putExtra("appWidgetId", widgetId);
        intent.setData(Uri.parse(intent.toUri(1)));
        return PendingIntent.getBroadcast(context, 0, intent, this.pendingIntentFlags);
    }

    private final PendingIntent refreshPendingIntent(Context context, int widgetId) {
        // Using the widget id as the request code, on top of the distinct data URI, gives each
        // widget its own refresh intent.
        return PendingIntent.getBroadcast(context, widgetId, Companion.getUpdateIntent(context, widgetId), this.pendingIntentFlags);
    }

    private final Intent remoteViewsIntent(Context context, int widgetId, String departmentIdentifier, boolean fromCache, Bundle bundle) {
        // List height is the widget's maximum height option minus the header dimension. For
        // example, 300 and 56.0 give 244, any fraction is truncated by the int cast, and a missing
        // option reads as 0.
        int maxListHeight = (int)(((float) bundle.getInt("appWidgetMaxHeight")) - ResourceUtils.getDimension(context, R.dimen.widget_header_height));
        Intent intent = new Intent(context, WidgetRemoteViewsService.class);
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("WidgetMaxListHeight", maxListHeight);
        intent.putExtra("DepartmentIdentifier", departmentIdentifier);
        // Carries whether this render used the cached department, which is signalled by status -1.
        intent.putExtra("GetDataFromCache", fromCache);
        intent.putExtra("WidgetType", 1);
        intent.setData(Uri.parse(intent.toUri(1)));
        return intent;
    }

    /**
     * Rebuilds the whole widget view. The edit and refresh buttons are always wired, then either
     * the department is bound or a message is picked by status. For example, null with 200 or 204
     * shows the removed-department text, 401 shows the expired-session text, and any other status,
     * -1 included, shows the generic error.
     */
    private final void renderWidget(Context context, int widgetId, AppWidgetManager appWidgetManager, DepartmentData departmentData, int statusCode) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.news_widget);
        remoteViews.setOnClickPendingIntent(R.id.btnEdit, configurePendingIntent(context, widgetId));
        remoteViews.setOnClickPendingIntent(R.id.btnRefresh, refreshPendingIntent(context, widgetId));
        if (departmentData != null) {
            // Status -1 marks that the department came from the WidgetStore cache.
            bindDepartment(context, widgetId, appWidgetManager, departmentData, remoteViews, statusCode == -1);
        } else {
            int messageId = R.string.generic_error;
            if (statusCode == 200 || statusCode == 204) {
                messageId = R.string.removed_department_message;
            } else if (statusCode == 401) {
                messageId = R.string.expired_session;
            }
            String string = context.getString(messageId);
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(messageId)");
            showMessage(string, remoteViews);
        }
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    private final void bindDepartment(Context context, int widgetId, AppWidgetManager appWidgetManager, DepartmentData departmentData, RemoteViews remoteViews, boolean fromCache) {
        // These visibilities are the reverse of what showMessage sets: the message is hidden, and
        // the content and header are shown.
        remoteViews.setViewVisibility(R.id.messageLayout, 8);
        remoteViews.setViewVisibility(R.id.contentLayout, 0);
        remoteViews.setViewVisibility(R.id.headerDepartmentData, 0);
        remoteViews.setOnClickPendingIntent(R.id.headerDepartmentData, departmentPendingIntent(context, departmentData.getIdentifier()));
        String identifier = departmentData.getIdentifier();
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
        Intrinsics.checkNotNullExpressionValue(appWidgetOptions, "appWidgetManager.getAppWidgetOptions(widgetId)");
        // WidgetRemoteViewsService fills the list from this intent, and the empty view is shown
        // while the list has no rows.
        remoteViews.setRemoteAdapter(R.id.lvNews, remoteViewsIntent(context, widgetId, identifier, fromCache, appWidgetOptions));
        remoteViews.setEmptyView(R.id.lvNews, R.id.empty_news_view);
        remoteViews.setPendingIntentTemplate(R.id.lvNews, newsPendingIntent(context, widgetId));
        remoteViews.setTextViewText(R.id.tvDepartmentName, departmentData.getName());
        String logoUrl = departmentData.getLogoUrl();
        // A null or empty logo URL hides the logo view instead of loading an image.
        if (logoUrl == null || logoUrl.length() <= 0) {
            remoteViews.setViewVisibility(R.id.ivLogo, 8);
        } else {
            remoteViews.setViewVisibility(R.id.ivLogo, 0);
            // Picasso rounds the logo's corners with radius 30 and pushes the image into this
            // widget's ImageView once it has loaded.
            Picasso.get().load(departmentData.getLogoUrl()).transform(new RoundedCornersTransformation(30)).into(remoteViews, R.id.ivLogo, new int[]{widgetId});
        }
        // Asks the list's remote views factory to reload its rows for this render.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.lvNews);
    }

    private final void refreshWidget(Context context, int widgetId, AppWidgetManager appWidgetManager) {
        // A widget with no stored department identifier is left unchanged.
        String departmentIdentifier = WidgetStore.companion.getDepartmentIdentifier(context, widgetId);
        if (departmentIdentifier != null) {
            // The loading message is pushed before the fetch, so the widget shows it until the
            // callback renders the result.
            showLoading(context, widgetId, appWidgetManager);
            WidgetApi.companion.getDepartmentByIdentifier(context, departmentIdentifier, new DepartmentLoadCallback(context, widgetId, departmentIdentifier, this, appWidgetManager));
        }
    }

    private final void showLoading(Context context, int widgetId, AppWidgetManager appWidgetManager) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.news_widget);
        String string = context.getString(R.string.loading);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.loading)");
        showMessage(string, remoteViews);
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Switches the layout to message mode; callers must still push the RemoteViews with
     * updateAppWidget for it to appear.
     */
    private final void showMessage(String message, RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.tvMessage, message);
        remoteViews.setViewVisibility(R.id.messageLayout, 0);
        remoteViews.setViewVisibility(R.id.contentLayout, 8);
        remoteViews.setViewVisibility(R.id.headerDepartmentData, 4);
    }

    /**
     * A resize changes the maximum height used for the list, so the widget is fully refreshed.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNull(appWidgetManager);
        refreshWidget(context, appWidgetId, appWidgetManager);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle);
    }

    /**
     * Custom actions are handled before calling super, which still dispatches standard widget
     * actions such as updates and deletions to the matching callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String deepLink = null;
        // On deletion the widget's stored data is cleared, with widget id 0 treated as missing.
        if (Intrinsics.areEqual(intent == null ? null : intent.getAction(), "android.appwidget.action.APPWIDGET_DELETED")) {
            int intExtra = intent.getIntExtra("appWidgetId", 0);
            if (intExtra != 0) {
                WidgetStore.Companion companion = WidgetStore.companion;
                Intrinsics.checkNotNull(context);
                companion.clearWidget(context, intExtra);
            }
        } else {
            String action = intent == null ? null : intent.getAction();
            if (action != null) {
                switch (action) {
                    case "OpenNews":
                        String stringExtra = intent.getStringExtra("DepartmentIdentifier");
                        // An OpenNews broadcast must carry DepartmentIdentifier, otherwise
                        // checkNotNull throws.
                        Intrinsics.checkNotNull(stringExtra);
                        Intrinsics.checkNotNullExpressionValue(stringExtra, "intent.getStringExtra(Co\u2026TMENT_IDENTIFIER_EXTRA)!!");
                        String stringExtra2 = intent.getStringExtra("NewsId");
                        // With a NewsId the link opens that news item's detail; without one it
                        // opens the department's news list.
                        if (stringExtra2 != null) {
                            deepLink = "iarcommunityapp://opennewsdetail?did=" + stringExtra + "&newsId=" + stringExtra2;
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append("iarcommunityapp://opendepartmentnews?did=");
                            sb.append((Object) stringExtra);
                            deepLink = sb.toString();
                        }
                        break;
                    case "OpenDepartment":
                        String departmentIdentifier = intent.getStringExtra("DepartmentIdentifier");
                        Intrinsics.checkNotNull(departmentIdentifier);
                        deepLink = "iarcommunityapp://opendepartment?did=" + departmentIdentifier;
                        break;
                }
            }
            if (deepLink != null) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(deepLink));
                // A new task is required because the activity is started from a broadcast
                // receiver's context rather than an activity.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context != null) {
                    context.startActivity(viewIntent);
                }
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int[] widgetIds = appWidgetIds;
        // When no ids are given, every widget of this provider that the manager knows about is
        // refreshed.
        if (widgetIds == null) {
            Intrinsics.checkNotNull(context);
            ComponentName componentName = new ComponentName(context, NewsWidgetProvider.class);
            if (appWidgetManager == null) {
                widgetIds = null;
            } else {
                widgetIds = appWidgetManager.getAppWidgetIds(componentName);
            }
        }
        if (widgetIds != null) {
            int length = widgetIds.length;
            int i = 0;
            while (i < length) {
                int widgetId = widgetIds[i];
                i++;
                Intrinsics.checkNotNull(context);
                Intrinsics.checkNotNull(appWidgetManager);
                refreshWidget(context, widgetId, appWidgetManager);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds the standard update action with a one-element id array, so the base onReceive
         * routes it to onUpdate for that widget only. The data URI keeps the intents for different
         * widgets distinct.
         */
        private final Intent getUpdateIntent(Context context, int widgetId) {
            Intent intent = new Intent(context, NewsWidgetProvider.class);
            intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            intent.putExtra("appWidgetIds", new int[]{widgetId});
            intent.setData(Uri.parse(intent.toUri(1)));
            return intent;
        }

        public final void sendUpdateBroadcast(Context context, int widgetId) {
            Intrinsics.checkNotNullParameter(context, "context");
            context.sendBroadcast(getUpdateIntent(context, widgetId));
        }
    }
}
