/*
 * Feeds a list of departments into a RecyclerView. The adapter reports the list size and inflates
 * a department_row view for each new holder. On each bind it hands the holder the department at
 * that position plus the shared click callback, which DepartmentViewHolder attaches to the row.
 */
package com.sellazo.iar_community.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.iamresponding.community.R;
import com.sellazo.iar_community.models.DepartmentData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class DepartmentAdapter extends RecyclerView.Adapter<DepartmentViewHolder> {

    private final List<DepartmentData> departments;
    private final Function1<DepartmentData, Unit> onClick;

    /**
     * The list is stored by reference, not copied. The wildcard callback is narrowed so it can be
     * stored and passed to bind unchanged.
     */
    public DepartmentAdapter(List<DepartmentData> list, Function1<? super DepartmentData, Unit> onClick) {
        Intrinsics.checkNotNullParameter(list, "departments");
        Intrinsics.checkNotNullParameter(onClick, "onCLick");
        this.departments = list;
        this.onClick = (Function1<DepartmentData, Unit>) onClick;
    }

    @Override
    public int getItemCount() {
        return this.departments.size();
    }

    @Override
    public void onBindViewHolder(DepartmentViewHolder departmentViewHolder, int position) {
        Intrinsics.checkNotNullParameter(departmentViewHolder, "holder");
        departmentViewHolder.bind(this.departments.get(position), this.onClick);
    }

    @Override
    public DepartmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Passing the parent with attachToRoot false gives the row its layout params but leaves
        // attaching the view to RecyclerView.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.department_row, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new DepartmentViewHolder(inflate);
    }
}
