// The start: runs the app under Robolectric, its host here, against the API server stand-in, and
// does only the host's part: what the Flutter side writes and what the home screen does. The
// README's start command runs it; the tests reuse its host steps.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iamresponding.community.R;
import com.it_nomads.fluttersecurestorage.ciphers.StorageCipher18Implementation;
import com.sellazo.iar_community.MainActivity;
import com.sellazo.iar_community.widgets.NewsWidgetProvider;
import com.sellazo.iar_community.widgets.WidgetConfigurationActivity;
import com.sellazo.iar_community.widgets.WidgetRemoteViewsService;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The JUnit runner runs this class under Robolectric, which the static host steps below need,
 * since they rely on shadowOf and Robolectric's builders; the tests in other files call them from
 * their own Robolectric runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The device id written into the Flutter preferences; SupportCallsTest also builds its
     * departments-by-device-id URL from it, and the tests expect the ApiServer's data to list
     * three departments for it.
     */
    public static final String DEVICE_ID = "device-1";
    /**
     * The whole Authorization header value, scheme included; the tests pass "Bearer expired" in
     * its place to reach the expired-session message.
     */
    public static final String TOKEN = "Bearer sample-token-1";
    // The key under which WidgetApi reads the token, as the code names it.
    private static final String TOKEN_KEY = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg_AuthenticationToken";

    /**
     * Each call builds a new ApiServer from the JSON file, found relative to the working
     * directory; the caller owns it and stops it, as start() and the tests' tearDown do.
     */
    public static ApiServer startServer() throws Exception {
        return new ApiServer(Paths.get("stubs/server/api-data.json"));
    }

    /** What the Flutter side writes: endpoint and device id, and the token its cipher encrypted. */
    public static void writeFlutterSettings(Context context, String endpoint, String deviceId, String token) {
        // Mode 0 is MODE_PRIVATE. commit() writes before returning, so code run right after reads
        // the new values. A null endpoint or device id, as WidgetConfigurationTest passes, removes
        // that key, because putString with null acts as remove.
        context.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.CurrentEndpoint", endpoint)
                .putString("flutter.DeviceId", deviceId)
                .commit();
        // The token is encoded as UTF-8 and encrypted with the Flutter plugin's own cipher class,
        // so the app's read path decrypts it as if the Flutter side had stored it; a null token
        // throws here.
        byte[] encrypted = new StorageCipher18Implementation(context).encrypt(token.getBytes(StandardCharsets.UTF_8));
        // The encrypted bytes are stored as Base64 text with flag 0, which is Base64.DEFAULT.
        context.getSharedPreferences("FlutterSecureStorage", 0).edit()
                .putString(TOKEN_KEY, Base64.encodeToString(encrypted, 0))
                .commit();
    }

    /**
     * Creates the manifest's content providers, as Android does when the app's process starts.
     * Each run here is a new start, so Picasso's singleton from an earlier one is dropped first.
     */
    @SuppressWarnings("unchecked")
    public static void createProviders(Context context) throws Exception {
        // Picasso keeps its instance in a private static field. Setting it to null by reflection
        // makes the next use build a new instance against this run's context, not reuse one from
        // an earlier test in the same JVM.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        PackageManager packageManager = context.getPackageManager();
        for (ProviderInfo info : packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each class named in the manifest is loaded and created with its ProviderInfo, so its
            // onCreate runs with its authority set, before any activity or widget code runs.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /** Runs the main thread until the condition holds: the app's answers arrive from other threads. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of wall-clock time from the call, and it is checked only
        // between rounds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The main looper is paused under Robolectric. Each round moves its clock forward 20
            // ms and runs what falls due, so callbacks that other threads post reach the main
            // thread. The 10 ms sleep gives those threads real time to run. For example, a
            // condition that holds after about 300 ms of background work passes after roughly ten
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * The home screen adds a widget of this app, 250 by 180 dp, at most 400 dp high, and shows it
     * in a host view, where a list can get its remote adapter.
     */
    public static int addWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = shadowOf(manager).createWidget(NewsWidgetProvider.class, R.layout.news_widget);
        AppWidgetHostView host = new AppWidgetHostView(context);
        host.setAppWidget(widgetId, manager.getAppWidgetInfo(widgetId));
        host.addView(widgetView(context, widgetId));
        // These sizes are in dp. NewsWidgetTest expects the 400 dp maximum height to leave room
        // for four news rows plus the more-news row.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 400);
        manager.updateAppWidgetOptions(widgetId, options);
        // The returned id is the key for widgetView, for the configuration intent and for the
        // WidgetStore entries.
        return widgetId;
    }

    /** The home screen opens the widget's configuration screen and waits for its list or message. */
    public static WidgetConfigurationActivity configure(Context context, int widgetId) throws InterruptedException {
        // The intent matches the launcher's configure request: the explicit class and the widget
        // id extra that the screen reads.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, WidgetConfigurationActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() takes the activity through create, start and resume, which starts its department
        // load. runUntil then waits for either outcome: the message shown, which is how every
        // failure ends, or at least one department row laid out.
        WidgetConfigurationActivity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup().get();
        runUntil(() -> activity.findViewById(R.id.txtMessage).getVisibility() == View.VISIBLE
                || ((RecyclerView) activity.findViewById(R.id.rvDepartments)).getChildCount() > 0);
        return activity;
    }

    /**
     * The shadow keeps one view per widget id, and later updates change it in place. That is why
     * awaitAnswer can hold the view across an update and still see the new state.
     */
    public static View widgetView(Context context, int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
    }

    /**
     * What the home screen does for the widget's list: binds the app's RemoteViewsService with the
     * adapter intent that the list got, has the factory load its data, and lays its rows out as the
     * list's children, where a row's click reaches the list's template.
     */
    public static ListView showNews(Context context, int widgetId) {
        // lvNews holds a RemoteViewsAdapter only after an update has set its remote adapter inside
        // the host view that addWidget built, so showNews needs a completed update first.
        ListView list = widgetView(context, widgetId).findViewById(R.id.lvNews);
        Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        // The service is built with the list's own intent, so onGetViewFactory sees the widget's
        // extras without going through the system binding.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetRemoteViewsService.class, intent)
                .create().get().onGetViewFactory(intent);
        // onCreate comes before onDataSetChanged, the order the system uses. The load happens in
        // onDataSetChanged, and according to NewsWidgetTest that is also where the news is saved,
        // so getCount must be read after it.
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // As the system's side of the binding marks each row, so that its fill-in intent applies.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            // apply inflates each row into a real view, with the list as parent for its layout
            // parameters.
            rows.add(row.apply(context, list));
        }
        // A plain adapter over the rows already built lets the ListView lay them out at once.
        // convertView is ignored, so every position keeps its own row view.
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids equal positions, so the tests' performItemClick(row, 4, 4) passes a matching
                // id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.get(position);
            }
        });
        // ListView makes children only for rows that fit its height. An exact 1000 by 5000 px box
        // fits every row, so getChildCount equals the factory's count, and any limit on rows comes
        // from the factory, not from this size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /** Runs until the widget shows its answer: a department, or a message other than loading. */
    public static void awaitAnswer(Context context, int widgetId) throws InterruptedException {
        View widget = widgetView(context, widgetId);
        String loading = context.getString(R.string.loading);
        // The condition checks text, not just visibility. This skips both the blank state right
        // after a widget is created and the loading message that NewsWidgetTest's deliver asserts
        // first.
        runUntil(() -> widget.findViewById(R.id.messageLayout).getVisibility() == View.VISIBLE
                ? !text(widget, R.id.tvMessage).isEmpty() && !text(widget, R.id.tvMessage).equals(loading)
                : !text(widget, R.id.tvDepartmentName).isEmpty());
    }

    public static String text(View parent, int id) {
        // This throws a ClassCastException if the id is not a TextView. Buttons are TextViews, so
        // the close and more-news labels are read the same way.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ApiServer server = startServer();
        try {
            // Order matters: providers are created first, as in a real process start, and the
            // Flutter settings are written before MainActivity and the widget read the endpoint,
            // device id and token.
            createProviders(context);
            writeFlutterSettings(context, server.endpoint(), DEVICE_ID, TOKEN);
            Robolectric.buildActivity(MainActivity.class).setup();
            System.out.println("Started " + context.getClass().getName() + " and MainActivity; API stand-in at " + server.endpoint());

            int widgetId = addWidget(context);
            WidgetConfigurationActivity activity = configure(context, widgetId);
            RecyclerView departments = activity.findViewById(R.id.rvDepartments);
            System.out.println("Configuration screen for widget " + widgetId + ":");
            // No rows means configure stopped on the failure message, so the message and the close
            // button's label are printed and the run ends.
            if (departments.getChildCount() == 0) {
                View screen = activity.getWindow().getDecorView();
                System.out.println("  " + text(screen, R.id.txtMessage) + " [" + text(screen, R.id.btnClose) + "]");
                return;
            }
            for (int i = 0; i < departments.getChildCount(); i++) {
                System.out.println("  " + text(departments.getChildAt(i), R.id.txtDepartmentName));
            }
            // WidgetConfigurationTest shows what a tap does: it saves the department, finishes the
            // screen with RESULT_OK (printed as -1) and updates the widget, which printWidget then
            // waits for.
            departments.getChildAt(0).performClick();
            System.out.println("Tapped the first; the screen " + (activity.isFinishing() ? "finished" : "is still open")
                    + " with result " + shadowOf(activity).getResultCode());
            printWidget(context, widgetId);

            // With the server stopped, the refresh takes the offline path. NewsWidgetTest shows
            // that path then displays the department and news cached by the earlier showNews.
            server.stop();
            System.out.println("Stopped the API stand-in and tapped the widget's refresh button.");
            widgetView(context, widgetId).findViewById(R.id.btnRefresh).performClick();
            printWidget(context, widgetId);
        } finally {
            // The finally block stops the server even when a step above throws before it was
            // stopped.
            server.stop();
        }
    }

    private static void printWidget(Context context, int widgetId) throws InterruptedException {
        // Delivers the pending update, after which the widget shows loading or its new answer.
        shadowOf(Looper.getMainLooper()).idle();
        awaitAnswer(context, widgetId);
        View widget = widgetView(context, widgetId);
        System.out.println("The widget shows:");
        if (widget.findViewById(R.id.messageLayout).getVisibility() == View.VISIBLE) {
            System.out.println("  " + text(widget, R.id.tvMessage));
            return;
        }
        ImageView logo = widget.findViewById(R.id.ivLogo);
        // The logo is visible only when the department has one; otherwise it is GONE and no wait
        // is needed.
        boolean hasLogo = logo.getVisibility() == View.VISIBLE;
        if (hasLogo) {
            // Picasso sets the logo from another thread, so the drawable can still be missing
            // after the answer shows.
            runUntil(() -> logo.getDrawable() != null);
        }
        System.out.println("  " + text(widget, R.id.tvDepartmentName) + (hasLogo ? " (logo set)" : " (no logo)"));
        // showNews runs the factory again, so the rows printed are loaded at this moment, live or
        // cached.
        ListView news = showNews(context, widgetId);
        for (int i = 0; i < news.getChildCount(); i++) {
            View row = news.getChildAt(i);
            // Only the more-news row has btnShowMoreNews; every other row is a news item, marked
            // "image" when its image view is visible.
            if (row.findViewById(R.id.btnShowMoreNews) != null) {
                System.out.println("  [" + text(row, R.id.btnShowMoreNews) + "]");
            } else {
                boolean image = row.findViewById(R.id.ivNewsImage).getVisibility() == View.VISIBLE;
                System.out.println("  " + text(row, R.id.tvNewsTitle) + " | " + text(row, R.id.tvNewsDate) + (image ? " | image" : ""));
            }
        }
    }
}
