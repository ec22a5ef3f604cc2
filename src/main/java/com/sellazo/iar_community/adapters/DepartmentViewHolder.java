/*
 * Holds one department row. It looks up the row's name TextView once at construction, and on each
 * bind it shows the department's name and wires a row tap to the caller's callback with that
 * department.
 */
package com.sellazo.iar_community.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iamresponding.community.R;
import com.sellazo.iar_community.models.DepartmentData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DepartmentViewHolder extends RecyclerView.ViewHolder {

    private final View itemView;
    private final TextView nameView;

    public DepartmentViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        this.itemView = view;
        // The lookup is cached so rebinding a recycled row does not search the view tree again.
        // The null check throws if the inflated layout lacks txtDepartmentName.
        View nameTextView = view.findViewById(R.id.txtDepartmentName);
        Intrinsics.checkNotNullExpressionValue(nameTextView, "view.findViewById(R.id.txtDepartmentName)");
        this.nameView = (TextView) nameTextView;
    }

    private static final void invokeClick(Function1 onClick, DepartmentData departmentData, View view) {
        Intrinsics.checkNotNullParameter(onClick, "$onClick");
        Intrinsics.checkNotNullParameter(departmentData, "$departmentData");
        onClick.invoke(departmentData);
    }

    public final void bind(DepartmentData departmentData, Function1<? super DepartmentData, Unit> onClick) {
        Intrinsics.checkNotNullParameter(departmentData, "departmentData");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.nameView.setText(departmentData.getName());
        // A fresh listener is set on every bind so that a recycled row reports the department it
        // currently shows, not the one it was first bound to.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DepartmentViewHolder.invokeClick(onClick, departmentData, view);
            }
        });
    }
}
