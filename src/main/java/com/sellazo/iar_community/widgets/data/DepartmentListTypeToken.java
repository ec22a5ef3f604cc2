/*
 * Subclassing TypeToken keeps the generic type List<? extends DepartmentData> at runtime, so Gson
 * can build DepartmentData elements.
 */
package com.sellazo.iar_community.widgets.data;

import com.google.gson.reflect.TypeToken;
import com.sellazo.iar_community.models.DepartmentData;

import java.util.List;

public final class DepartmentListTypeToken extends TypeToken<List<? extends DepartmentData>> {
    DepartmentListTypeToken() {}
}
