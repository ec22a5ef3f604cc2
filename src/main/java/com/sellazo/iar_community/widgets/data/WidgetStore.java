/*
 * Keeps each widget's chosen department identifier, department data and news JSON in one private
 * SharedPreferences file. Every key is a fixed name plus "_" and the widget id, so widget 7 stores
 * its news under WidgetNews_7 and widgets never share entries. Writes use apply, which updates the
 * in-memory values at once and writes to disk in the background. Getters return null for absent
 * keys.
 */
package com.sellazo.iar_community.widgets.data;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WidgetStore {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        private final String buildKey(final int widgetId, final String str) {
            return str + "_" + widgetId;
        }

        /**
         * This file is separate from the Flutter preferences that WidgetApi reads.
         */
        private final SharedPreferences getPrefs(final Context context) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("MyLSWidgetSharedPreferences", 0);
            Intrinsics.checkNotNullExpressionValue((Object)sharedPreferences, "context.getSharedPrefere\u2026ES, Context.MODE_PRIVATE)");
            return sharedPreferences;
        }

        /**
         * Removes all three entries for this widget and leaves other widgets untouched.
         */
        public final void clearWidget(final Context context, final int widgetId) {
            Intrinsics.checkNotNullParameter((Object)context, "context");
            final SharedPreferences.Editor edit = this.getPrefs(context).edit();
            edit.remove(this.buildKey(widgetId, "WidgetDepartmentIdentifier"));
            edit.remove(this.buildKey(widgetId, "WidgetDepartmentData"));
            edit.remove(this.buildKey(widgetId, "WidgetNews"));
            edit.apply();
        }

        public final String getDepartmentData(final Context context, final int widgetId) {
            Intrinsics.checkNotNullParameter((Object)context, "context");
            return this.getPrefs(context).getString(this.buildKey(widgetId, "WidgetDepartmentData"), (String)null);
        }

        public final String getDepartmentIdentifier(final Context context, final int widgetId) {
            Intrinsics.checkNotNullParameter((Object)context, "context");
            return this.getPrefs(context).getString(this.buildKey(widgetId, "WidgetDepartmentIdentifier"), (String)null);
        }

        public final String getNewsJson(final Context context, final int widgetId) {
            Intrinsics.checkNotNullParameter((Object)context, "context");
            return this.getPrefs(context).getString(this.buildKey(widgetId, "WidgetNews"), (String)null);
        }

        /**
         * A null departmentData is allowed here, and SharedPreferences treats putString with null
         * as removing the key.
         */
        public final void saveDepartmentData(final Context context, final int widgetId, final String departmentData) {
            Intrinsics.checkNotNullParameter((Object)context, "context");
            final SharedPreferences.Editor edit = this.getPrefs(context).edit();
            edit.putString(this.buildKey(widgetId, "WidgetDepartmentData"), departmentData);
            edit.apply();
        }

        public final void saveDepartmentIdentifier(final Context context, final int widgetId, final String departmentIdentifier) {
            Intrinsics.checkNotNullParameter((Object)context, "context");
            Intrinsics.checkNotNullParameter((Object)departmentIdentifier, "departmentIdentifier");
            // Saving the identifier that is already stored changes nothing and keeps the cached
            // data. A different one, or a first save where the stored value is null, clears the
            // widget's entries first.
            if (!Intrinsics.areEqual((Object)this.getDepartmentIdentifier(context, widgetId), (Object)departmentIdentifier)) {
                // Clearing must come before the put, because clearWidget also removes the
                // identifier key and would erase the new value if applied after it.
                this.clearWidget(context, widgetId);
                final SharedPreferences.Editor edit = this.getPrefs(context).edit();
                edit.putString(this.buildKey(widgetId, "WidgetDepartmentIdentifier"), departmentIdentifier);
                edit.apply();
            }
        }

        /**
         * Overwrites any earlier news for this widget and leaves the department entries as they
         * are.
         */
        public final void saveNews(final Context context, final int widgetId, final String newsJson) {
            Intrinsics.checkNotNullParameter((Object)context, "context");
            Intrinsics.checkNotNullParameter((Object)newsJson, "newsJson");
            final SharedPreferences.Editor edit = this.getPrefs(context).edit();
            edit.putString(this.buildKey(widgetId, "WidgetNews"), newsJson);
            edit.apply();
        }
    }
}
