/*
 * Drives NewsWidgetProvider as the home screen and Android would, against the ApiServer, and reads
 * the results off the widget view and WidgetStore. setUp gives each test freshly created
 * providers, a new server and Flutter settings with the good token; tearDown stops the server.
 * Updates go through deliver, which asserts the loading message first and then waits for the
 * answer, and showNews then runs the list's factory. The tests cover the shown department and
 * news, failure messages, the offline cache, row limits by height, click targets and per-widget
 * deletion.
 */
package com.sellazo.iar_community.widgets;

import static example.StartApp.addWidget;
import static example.StartApp.awaitAnswer;
import static example.StartApp.createProviders;
import static example.StartApp.runUntil;
import static example.StartApp.showNews;
import static example.StartApp.text;
import static example.StartApp.widgetView;
import static example.StartApp.writeFlutterSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.iamresponding.community.R;
import com.sellazo.iar_community.widgets.data.WidgetStore;

import example.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewsWidgetTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The store keeps a department identifier, the department JSON and the news JSON for each
     * widget id.
     */
    private final WidgetStore.Companion store = WidgetStore.companion;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        createProviders(context);
        server = StartApp.startServer();
        writeFlutterSettings(context, server.endpoint(), StartApp.DEVICE_ID, StartApp.TOKEN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new widget with its department stored, refreshed by the home screen's update. */
    private int showWidget(String departmentIdentifier) throws Exception {
        int widgetId = addWidget(context);
        // Saving the identifier first mirrors the configuration screen's pick, so the update has a
        // department to load.
        store.saveDepartmentIdentifier(context, widgetId, departmentIdentifier);
        refresh(widgetId);
        return widgetId;
    }

    /** Android's update for the widget; the widget shows the loading message, then its answer. */
    private void refresh(int widgetId) throws Exception {
        // Android's update names widgets as an array of ids; here it holds just this one.
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}), widgetId);
    }

    private void deliver(Intent intent, int widgetId) throws Exception {
        // Calling onReceive directly runs the provider now, on this thread. The loading message
        // can then be read before the main looper delivers the network answer.
        new NewsWidgetProvider().onReceive(context, intent);
        assertEquals(context.getString(R.string.loading), message(widgetId));
        awaitAnswer(context, widgetId);
    }

    private String message(int widgetId) {
        View widget = widgetView(context, widgetId);
        // Null stands for the content layout showing instead of a message.
        return widget.findViewById(R.id.messageLayout).getVisibility() == View.VISIBLE ? text(widget, R.id.tvMessage) : null;
    }

    private Intent nextStarted() {
        // Idling delivers pending starts. getNextStartedActivity then hands back the oldest
        // started intent and drops it, so each call sees the next one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void updateShowsDepartmentHeaderLogoAndList() throws Exception {
        int widgetId = showWidget("north-valley");
        View widget = widgetView(context, widgetId);
        assertNull(message(widgetId));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.contentLayout).getVisibility());
        assertEquals("North Valley Fire Company", text(widget, R.id.tvDepartmentName));
        ImageView logo = widget.findViewById(R.id.ivLogo);
        // Picasso loads the logo off the main thread, so the test waits for the drawable instead
        // of asserting it at once.
        runUntil(() -> logo.getDrawable() != null);
        assertNotNull(((ListView) widget.findViewById(R.id.lvNews)).getAdapter());
        // A successful update caches the department JSON under the widget id.
        assertTrue(store.getDepartmentData(context, widgetId).contains("North Valley Fire Company"));

        int withoutLogo = showWidget("hillside");
        // The server's data gives this department no logo, so the logo view is GONE rather than
        // empty.
        assertEquals(View.GONE, widgetView(context, withoutLogo).findViewById(R.id.ivLogo).getVisibility());
    }

    @Test
    public void failuresShowMessagesOrTheCachedDepartment() throws Exception {
        int widgetId = showWidget("north-valley");
        // The list's load saves the news that the offline path shows.
        showNews(context, widgetId);
        // An identifier the server no longer lists for the device gives the removed-department
        // message.
        int removed = showWidget("no-longer-listed");
        assertEquals(context.getString(R.string.removed_department_message), message(removed));

        // Only the token changes. Refreshing the same widget with it gives the expired-session
        // message instead of the department.
        writeFlutterSettings(context, server.endpoint(), StartApp.DEVICE_ID, "Bearer expired");
        refresh(widgetId);
        assertEquals(context.getString(R.string.expired_session), message(widgetId));

        server.stop();
        // The refresh button's click goes through its pending intent. Idling delivers it, and with
        // the server down the widget falls back to the department and news cached earlier.
        widgetView(context, widgetId).findViewById(R.id.btnRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitAnswer(context, widgetId);
        assertNull(message(widgetId));
        assertEquals("North Valley Fire Company", text(widgetView(context, widgetId), R.id.tvDepartmentName));
        ListView cached = showNews(context, widgetId);
        assertEquals("Open house on Saturday", text(cached.getChildAt(0), R.id.tvNewsTitle));
        // The first cached row has its image hidden, although the live list showed it.
        assertEquals(View.GONE, cached.getChildAt(0).findViewById(R.id.ivNewsImage).getVisibility());
        // The removed widget never cached a department, so offline it can only show the generic
        // error.
        refresh(removed);
        assertEquals(context.getString(R.string.generic_error), message(removed));
    }

    @Test
    public void listShowsRowsCutToTheWidgetHeightAndSavesTheNews() throws Exception {
        int widgetId = showWidget("north-valley");
        ListView list = showNews(context, widgetId);
        // 400 dp less the header leaves room for 4 rows and the more-news row.
        assertEquals(5, list.getChildCount());
        assertEquals("Open house on Saturday", text(list.getChildAt(0), R.id.tvNewsTitle));
        // The news date is shown in the "MMM dd, yyyy" form that SupportCallsTest checks.
        assertEquals("Dec 12, 2026", text(list.getChildAt(0), R.id.tvNewsDate));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.ivNewsImage)).getDrawable());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ivNewsImage).getVisibility());
        // Index 4 is the more-news row, after the four news rows.
        assertNotNull(list.getChildAt(4).findViewById(R.id.btnShowMoreNews));
        assertTrue(store.getNewsJson(context, widgetId).contains("Holiday safety tips"));

        // Resized to 150 dp high, which holds no row: two are kept all the same.
        Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 150);
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(widgetId, options);
        // The options-changed broadcast carries the new options, so the provider redraws the
        // widget for the new height.
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options), widgetId);
        // Three children means two news rows and the more-news row, so two rows are the minimum
        // kept.
        assertEquals(3, showNews(context, widgetId).getChildCount());
    }

    @Test
    public void clicksOpenDeepLinksAndTheConfigurationScreen() throws Exception {
        int widgetId = showWidget("north-valley");
        View widget = widgetView(context, widgetId);
        widget.findViewById(R.id.headerDepartmentData).performClick();
        // The header opens the department deep link, with did set to the stored identifier.
        assertEquals("iarcommunityapp://opendepartment?did=north-valley", nextStarted().getDataString());

        ListView list = showNews(context, widgetId);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A news row opens the news detail link, adding the news item's id to the department's
        // did.
        assertEquals("iarcommunityapp://opennewsdetail?did=north-valley&newsId=nv-1", nextStarted().getDataString());
        list.performItemClick(list.getChildAt(4), 4, 4);
        // The more-news row at position 4 opens the department's news list.
        assertEquals("iarcommunityapp://opendepartmentnews?did=north-valley", nextStarted().getDataString());

        widget.findViewById(R.id.btnEdit).performClick();
        Intent edit = nextStarted();
        assertEquals(WidgetConfigurationActivity.class.getName(), edit.getComponent().getClassName());
        // The edit button reopens the configuration screen for this same widget id.
        assertEquals(widgetId, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void deletionClearsOnlyThatWidget() {
        // Ids 7 and 8 are never created with the manager, because the store works on the id alone.
        for (int widgetId : new int[]{7, 8}) {
            store.saveDepartmentIdentifier(context, widgetId, "north-valley");
            store.saveDepartmentData(context, widgetId, "{}");
            store.saveNews(context, widgetId, "[]");
        }
        // The broadcast names the provider class and runs only once the main looper idles; then
        // all three entries of widget 7 are gone and widget 8's are kept.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(context, NewsWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(store.getDepartmentIdentifier(context, 7));
        assertNull(store.getDepartmentData(context, 7));
        assertNull(store.getNewsJson(context, 7));
        assertEquals("north-valley", store.getDepartmentIdentifier(context, 8));
        assertEquals("{}", store.getDepartmentData(context, 8));
        assertEquals("[]", store.getNewsJson(context, 8));
    }
}
