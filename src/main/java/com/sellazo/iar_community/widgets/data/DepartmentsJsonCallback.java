/*
 * Turns the raw response of the departments request into a typed list, then calls the caller's
 * onFinish with the same status code.
 */
package com.sellazo.iar_community.widgets.data;

import com.google.gson.Gson;
import com.sellazo.iar_community.models.DepartmentData;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class DepartmentsJsonCallback extends Lambda implements Function2 {
    final Function2<Integer, List<DepartmentData>, Unit> onFinish;

    DepartmentsJsonCallback(Function2<? super Integer, ? super List<DepartmentData>, Unit> onFinish) {
        super(2);
        this.onFinish = (Function2<Integer, List<DepartmentData>, Unit>) (Function2) onFinish;
    }

    public final void onDepartmentsResponse(final int statusCode, final String json) {
        // Only 200 is parsed; any other status passes a null list on. A body that Gson parses to
        // null fails the not-null check and throws instead of reaching onFinish.
        if (statusCode == 200) {
            // The type token supplies the element type that Gson cannot infer from a raw List
            // class.
            final Object departments = new Gson().fromJson(json, new DepartmentListTypeToken().getType());
            Intrinsics.checkNotNullExpressionValue(departments, "Gson().fromJson(\n       \u2026                        )");
            this.onFinish.invoke(statusCode, (List) departments);
        }
        else {
            this.onFinish.invoke(statusCode, null);
        }
    }

    @Override
    public final Object invoke(final Object code, final Object body) {
        this.onDepartmentsResponse(((Number) code).intValue(), (String) body);
        return Unit.INSTANCE;
    }
}
