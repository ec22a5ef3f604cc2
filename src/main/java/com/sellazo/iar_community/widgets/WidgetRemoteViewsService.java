/*
 * Hands the widget host a NewsRemoteViewsFactory for each view-factory request. The factory is
 * built from the application context and the incoming intent as received; a null intent fails the
 * Kotlin not-null check first.
 */
package com.sellazo.iar_community.widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        Intrinsics.checkNotNullParameter((Object) intent, "intent");
        intent.getIntExtra("WidgetType", 0);
        final Context applicationContext = this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue((Object) applicationContext, "this.applicationContext");
        return new NewsRemoteViewsFactory(applicationContext, intent);
    }
}
