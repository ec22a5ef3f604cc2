package com.sellazo.iar_community.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iamresponding.community.R;
import com.sellazo.iar_community.models.DepartmentData;

import j.s;
import j.z.c.l_2;
import j.z.d.i_2;

/**
 * Looks up the name view once per holder, so rebinding a recycled row does not search the view
 * tree again.
 */
public final class DepartmentViewHolder extends RecyclerView.ViewHolder {

    private final View itemView;
    private final TextView nameView;

    public DepartmentViewHolder(View view) {
        super(view);
        i_2.e(view, "view");
        this.itemView = view;
        View nameTextView = view.findViewById(R.id.txtDepartmentName);
        i_2.d(nameTextView, "view.findViewById(R.id.txtDepartmentName)");
        this.nameView = (TextView) nameTextView;
    }

    private static final void invokeClick(l_2 onClick, DepartmentData departmentData, View view) {
        i_2.e(onClick, "$onClick");
        i_2.e(departmentData, "$departmentData");
        onClick.invoke(departmentData);
    }

    /**
     * Runs again each time the row is recycled. setOnClickListener replaces the previous listener,
     * so a click always reports the department from the latest bind.
     */
    public final void bind(DepartmentData departmentData, l_2<? super DepartmentData, s> onClick) {
        i_2.e(departmentData, "departmentData");
        i_2.e(onClick, "onClick");
        this.nameView.setText(departmentData.getName());
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DepartmentViewHolder.invokeClick(onClick, departmentData, view);
            }
        });
    }
}
