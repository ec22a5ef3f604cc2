/*
 * Receives the result of a department fetch as a Kotlin two-argument function (status code,
 * department) and decides what the widget shows. A fresh department is cached as JSON in
 * WidgetStore and then rendered. A -1 status with no department falls back to the cached copy. Any
 * other missing result is passed on as null, so the provider shows a message chosen by status.
 */
package com.sellazo.iar_community.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.sellazo.iar_community.models.DepartmentData;
import com.sellazo.iar_community.widgets.data.WidgetStore;

import com.google.gson.Gson;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DepartmentLoadCallback extends Lambda implements Function2 {
    final Context context;
    final int widgetId;
    final String departmentIdentifier;
    final NewsWidgetProvider provider;
    final AppWidgetManager appWidgetManager;

    DepartmentLoadCallback(Context context, int widgetId, String departmentIdentifier, NewsWidgetProvider provider, AppWidgetManager appWidgetManager) {
        super(2);
        this.context = context;
        this.widgetId = widgetId;
        this.departmentIdentifier = departmentIdentifier;
        this.provider = provider;
        this.appWidgetManager = appWidgetManager;
    }

    public final void onDepartmentLoaded(int statusCode, DepartmentData departmentData) {
        DepartmentData result;
        // A status of -1 falls back to the department stored for this widget
        boolean fromCache = statusCode == -1;
        if (departmentData == null) {
            DepartmentData matching = null;
            if (fromCache) {
                String cachedJson = WidgetStore.companion.getDepartmentData(this.context, this.widgetId);
                if (cachedJson != null) {
                    result = (DepartmentData) new Gson().fromJson(cachedJson, DepartmentData.class);
                    // The cached copy is used only when its identifier still equals the one this
                    // refresh asked for; otherwise the result stays null.
                    if (Intrinsics.areEqual(result.getIdentifier(), this.departmentIdentifier)) {
                        matching = result;
                    }
                }
                result = matching;
            } else {
                result = null;
            }
        } else {
            // Saving before rendering keeps the cache current for the next -1 fallback.
            WidgetStore.companion.saveDepartmentData(this.context, this.widgetId, new Gson().toJson(departmentData));
            result = departmentData;
        }
        NewsWidgetProvider.updateWidget(this.provider, this.context, this.widgetId, this.appWidgetManager, result, statusCode);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Unboxes the status code and casts the department for the typed handler, then returns
        // Unit as a Kotlin function must.
        onDepartmentLoaded(((Number) obj).intValue(), (DepartmentData) obj2);
        return Unit.INSTANCE;
    }
}
