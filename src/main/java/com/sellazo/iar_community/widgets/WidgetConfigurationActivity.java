/*
 * Configures one home-screen widget by letting the user pick a department. onCreate inflates the
 * layout and only then calls setupViews, which reads the widget id, presets a canceled result,
 * wires the close button and starts an asynchronous department fetch. The fetch callback either
 * fills the list or shows a message. A chosen department flows through DepartmentSelectedCallback
 * into completeConfiguration, which stores it, triggers a widget update and returns an OK result.
 * closeButton must be assigned before the fetch starts, because the failure path relabels it.
 */
package com.sellazo.iar_community.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iamresponding.community.R;
import com.sellazo.iar_community.adapters.DepartmentAdapter;
import com.sellazo.iar_community.models.DepartmentData;
import com.sellazo.iar_community.widgets.data.WidgetApi;
import com.sellazo.iar_community.widgets.data.WidgetStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class WidgetConfigurationActivity extends Activity {

    /**
     * Id of the widget being configured, 0 when the launching intent carries none; it keys the
     * stored department and the update broadcast.
     */
    private int widgetId;
    /**
     * The same Intent object serves as both the canceled and the OK result, so both carry the
     * widget id.
     */
    private Intent resultIntent;
    private Button closeButton;

    /**
     * Lets the nested fetch callback reach the private button.
     */
    public static final Button getCloseButton(WidgetConfigurationActivity activity) {
        return activity.closeButton;
    }

    public static final void onDepartmentSelected(WidgetConfigurationActivity activity, DepartmentData department) {
        activity.completeConfiguration(department);
    }

    private final void loadDepartments() {
        final class DepartmentsLoadedCallback extends Lambda implements Function2 {
            DepartmentsLoadedCallback() {
                super(2);
            }

            @Override
            public Object invoke(Object code, Object departments) {
                invoke(((Number) code).intValue(), (List) departments);
                return Unit.INSTANCE;
            }

            public final void invoke(int statusCode, List<DepartmentData> list) {
                boolean hasDepartments = false;
                ((ProgressBar) WidgetConfigurationActivity.this.findViewById(R.id.loading)).setVisibility(8);
                // A null list (a failed or skipped request) and an empty list are handled alike,
                // as having nothing to show.
                if (list != null && !list.isEmpty()) {
                    hasDepartments = true;
                }
                if (hasDepartments) {
                    RecyclerView recyclerView = (RecyclerView) WidgetConfigurationActivity.this.findViewById(R.id.rvDepartments);
                    recyclerView.setLayoutManager(new LinearLayoutManager(WidgetConfigurationActivity.this, 1, false));
                    recyclerView.addItemDecoration(new DividerItemDecoration(WidgetConfigurationActivity.this, 1));
                    recyclerView.setAdapter(new DepartmentAdapter(list, new DepartmentSelectedCallback(WidgetConfigurationActivity.this)));
                    return;
                }
                // Only status 401 picks the expired-session text; every other case, such as status
                // 0 when no device id or endpoint is stored, or 200 with an empty list, shows the
                // empty-list message.
                String string = (statusCode == 401 ? WidgetConfigurationActivity.this.getResources().getString(R.string.expired_session) : WidgetConfigurationActivity.this.getResources().getString(R.string.empty_departments_list_message)).toString();
                WidgetConfigurationActivity.getCloseButton(WidgetConfigurationActivity.this).setText(R.string.close);
                ((TextView) WidgetConfigurationActivity.this.findViewById(R.id.txtMessage)).setText(string);
                ((TextView) WidgetConfigurationActivity.this.findViewById(R.id.txtMessage)).setVisibility(0);
            }
        }
        WidgetApi.companion.fetchDepartments(this, new DepartmentsLoadedCallback());
    }

    private final void setupViews() {
        Intent intent = getIntent();
        Bundle extras;
        // A null intent and missing extras both fall back to id 0.
        this.widgetId = (intent != null && (extras = intent.getExtras()) != null) ? extras.getInt("appWidgetId", 0) : 0;
        this.resultIntent = new Intent();
        this.resultIntent.putExtra("appWidgetId", this.widgetId);
        // Canceled is set up front so that leaving through back or the close button reports no
        // configuration for this widget id.
        setResult(RESULT_CANCELED, this.resultIntent);
        this.closeButton = findViewById(R.id.btnClose);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WidgetConfigurationActivity.onCloseClicked(WidgetConfigurationActivity.this, view);
            }
        });
        loadDepartments();
    }

    private static final void onCloseClicked(WidgetConfigurationActivity widgetConfigurationActivity, View view) {
        Intrinsics.checkNotNullParameter(widgetConfigurationActivity, "this$0");
        // The result stays the canceled one preset in setupViews.
        widgetConfigurationActivity.finish();
    }

    private final void completeConfiguration(DepartmentData departmentData) {
        // Stored before the broadcast so the update can read the new identifier; saving a
        // different identifier also drops cached data for this widget.
        WidgetStore.companion.saveDepartmentIdentifier(this, this.widgetId, departmentData.getIdentifier());
        NewsWidgetProvider.Companion.sendUpdateBroadcast(this, this.widgetId);
        // resultIntent already carries the widget id the host expects back.
        setResult(RESULT_OK, this.resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_widget_configuration);
        setupViews();
    }
}
