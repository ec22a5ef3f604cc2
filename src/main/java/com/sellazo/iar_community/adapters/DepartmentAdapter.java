package com.sellazo.iar_community.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.iamresponding.community.R;
import com.sellazo.iar_community.models.DepartmentData;

import j.s;
import j.z.c.l_2;
import j.z.d.i_2;

import java.util.List;

/**
 * Keeps the caller's list as given, not a copy. Changes to that list show only after the adapter
 * is notified.
 */
public final class DepartmentAdapter extends RecyclerView.Adapter<DepartmentViewHolder> {

    private final List<DepartmentData> departments;
    private final l_2<DepartmentData, s> onClick;

    public DepartmentAdapter(List<DepartmentData> list, l_2<? super DepartmentData, s> onClick) {
        i_2.e(list, "departments");
        i_2.e(onClick, "onCLick");
        this.departments = list;
        this.onClick = (l_2<DepartmentData, s>) onClick;
    }

    @Override
    public int getItemCount() {
        return this.departments.size();
    }

    @Override
    public void onBindViewHolder(DepartmentViewHolder departmentViewHolder, int position) {
        i_2.e(departmentViewHolder, "holder");
        departmentViewHolder.bind(this.departments.get(position), this.onClick);
    }

    @Override
    public DepartmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        i_2.e(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the row's layout params are built from it.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.department_row, viewGroup, false);
        i_2.d(inflate, "view");
        return new DepartmentViewHolder(inflate);
    }
}
