/*
 * Tests WidgetConfigurationActivity as opened through StartApp.configure: it shows the department
 * list from the ApiServer, and a tap saves the pick, returns OK and updates the widget. Each
 * failure shows its message with a Close button that cancels. setUp creates providers and starts a
 * server, and each test writes its own Flutter settings, because the failures come from them. The
 * last test checks WidgetStore's rule that a new identifier drops a widget's cache while the same
 * one keeps it.
 */
package com.sellazo.iar_community.widgets;

import static example.StartApp.addWidget;
import static example.StartApp.awaitAnswer;
import static example.StartApp.configure;
import static example.StartApp.createProviders;
import static example.StartApp.text;
import static example.StartApp.widgetView;
import static example.StartApp.writeFlutterSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.iamresponding.community.R;
import com.sellazo.iar_community.widgets.data.WidgetStore;

import example.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final WidgetStore.Companion store = WidgetStore.companion;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        createProviders(context);
        server = StartApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickSavesTheDepartmentUpdatesTheWidgetAndReturnsOk() throws Exception {
        writeFlutterSettings(context, server.endpoint(), StartApp.DEVICE_ID, StartApp.TOKEN);
        int widgetId = addWidget(context);
        WidgetConfigurationActivity activity = configure(context, widgetId);
        RecyclerView departments = activity.findViewById(R.id.rvDepartments);
        // The server's data lists three departments for DEVICE_ID, in the order shown.
        assertEquals(3, departments.getChildCount());
        assertEquals("River Bend Rescue Squad", text(departments.getChildAt(1), R.id.txtDepartmentName));

        departments.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        // The launcher places the widget only on RESULT_OK with the widget id in the result
        // intent, so both are checked.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(widgetId, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("river-bend", store.getDepartmentIdentifier(context, widgetId));
        // The pick also starts a widget update, and the test waits for it to show the chosen
        // department.
        awaitAnswer(context, widgetId);
        assertEquals("River Bend Rescue Squad", text(widgetView(context, widgetId), R.id.tvDepartmentName));
    }

    @Test
    public void failuresShowTheirMessageAndCloseCancels() throws Exception {
        String empty = context.getString(R.string.empty_departments_list_message);
        // A missing endpoint and a missing device id both end in the empty-list message.
        assertFailure(null, StartApp.DEVICE_ID, StartApp.TOKEN, empty);
        assertFailure(server.endpoint(), null, StartApp.TOKEN, empty);
        // A rejected token gets its own expired-session message.
        assertFailure(server.endpoint(), StartApp.DEVICE_ID, "Bearer expired", context.getString(R.string.expired_session));
        server.stop();
        // With the server stopped, the screen shows the empty-list message again, so a network
        // failure looks the same as missing settings.
        assertFailure(server.endpoint(), StartApp.DEVICE_ID, StartApp.TOKEN, empty);
    }

    /**
     * Every call writes the settings and adds a new widget, so earlier calls leave nothing behind
     * that affects the next.
     */
    private void assertFailure(String endpoint, String deviceId, String token, String message) throws Exception {
        writeFlutterSettings(context, endpoint, deviceId, token);
        int widgetId = addWidget(context);
        WidgetConfigurationActivity activity = configure(context, widgetId);
        View screen = activity.getWindow().getDecorView();
        assertEquals(message, text(screen, R.id.txtMessage));
        assertEquals(context.getString(R.string.close), text(screen, R.id.btnClose));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvDepartments)).getChildCount());

        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancelling saves no department for the widget.
        assertNull(store.getDepartmentIdentifier(context, widgetId));
    }

    @Test
    public void aNewDepartmentClearsTheWidgetsCacheAndTheSameOneKeepsIt() {
        store.saveDepartmentIdentifier(context, 3, "north-valley");
        store.saveDepartmentData(context, 3, "{}");
        store.saveNews(context, 3, "[]");
        // Saving the same identifier again keeps the cached department and news.
        store.saveDepartmentIdentifier(context, 3, "north-valley");
        assertEquals("{}", store.getDepartmentData(context, 3));
        assertEquals("[]", store.getNewsJson(context, 3));

        // A different identifier replaces the old one and clears both caches, so no stale data
        // shows for the new department.
        store.saveDepartmentIdentifier(context, 3, "river-bend");
        assertEquals("river-bend", store.getDepartmentIdentifier(context, 3));
        assertNull(store.getDepartmentData(context, 3));
        assertNull(store.getNewsJson(context, 3));
    }
}
