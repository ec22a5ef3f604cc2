/*
 * Narrows a department-list result to one department. Given the status and list from
 * fetchDepartments, it picks the first entry whose identifier equals the wanted one, then reports
 * the original status with that entry or with null.
 */
package com.sellazo.iar_community.widgets.data;

import com.sellazo.iar_community.models.DepartmentData;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.List;

final class DepartmentMatcher extends Lambda implements Function2 {
    final String departmentIdentifier;
    final Function2<Integer, DepartmentData, Unit> onFinish;

    DepartmentMatcher(Function2<? super Integer, ? super DepartmentData, Unit> onFinish, String departmentIdentifier) {
        super(2);
        this.onFinish = (Function2<Integer, DepartmentData, Unit>) (Function2) onFinish;
        this.departmentIdentifier = departmentIdentifier;
    }

    public final void onDepartmentsResult(final int statusCode, final List<DepartmentData> list) {
        DepartmentData match = null;
        // A non-200 status or a null list skips the search, so the caller gets that status with
        // null. A 200 with no matching identifier also gives null, so only the status tells a miss
        // apart from a failure.
        if (statusCode == 200 && list != null) {
            final String departmentIdentifier = this.departmentIdentifier;
            final Iterator<DepartmentData> iterator = list.iterator();
            while (iterator.hasNext()) {
                final DepartmentData department = iterator.next();
                if (Intrinsics.areEqual(department.getIdentifier(), (Object) departmentIdentifier)) {
                    match = department;
                    break;
                }
            }
        }
        this.onFinish.invoke(statusCode, match);
    }

    @Override
    public final Object invoke(final Object code, final Object departments) {
        this.onDepartmentsResult(((Number) code).intValue(), (List) departments);
        return Unit.INSTANCE;
    }
}
