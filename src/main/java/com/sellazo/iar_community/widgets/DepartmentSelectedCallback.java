/*
 * Adapts a department choice to a Kotlin one-argument function. invoke casts its argument to
 * DepartmentData, fails the Kotlin not-null check on null, and hands the department to the
 * activity's onDepartmentSelected, which completes the widget setup; it always returns Unit.
 */
package com.sellazo.iar_community.widgets;

import com.sellazo.iar_community.models.DepartmentData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DepartmentSelectedCallback extends Lambda implements Function1 {
    final WidgetConfigurationActivity activity;

    DepartmentSelectedCallback(WidgetConfigurationActivity act) {
        super(1);
        this.activity = act;
    }

    public final void handleSelection(final DepartmentData data) {
        Intrinsics.checkNotNullParameter((Object) data, "department");
        WidgetConfigurationActivity.onDepartmentSelected(activity, data);
    }

    @Override
    public final Object invoke(final Object object) {
        this.handleSelection((DepartmentData) object);
        return Unit.INSTANCE;
    }
}
