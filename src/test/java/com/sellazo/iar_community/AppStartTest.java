/*
 * Checks the manifest wiring under Robolectric. The launch intent resolves to MainActivity, which
 * starts and stays open, and the three deep-link hosts resolve to it. The package's configure
 * action resolves to WidgetConfigurationActivity, which opens with its department list view.
 * Neither test starts an ApiServer or writes Flutter settings, so only the resolution and the
 * screens' start are checked.
 */
package com.sellazo.iar_community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.iamresponding.community.R;
import com.sellazo.iar_community.widgets.WidgetConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theLauncherStartsTheApplicationAndMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        // Application is not imported, so it is this package's class; the check passes only if the
        // manifest's application class was instantiated.
        assertTrue(context instanceof Application);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
        // The match is on the scheme and host in MainActivity's filters; the did query only makes
        // the links look like the ones the widget sends.
        for (String host : new String[]{"opendepartment", "opendepartmentnews", "opennewsdetail"}) {
            Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("iarcommunityapp://" + host + "?did=1"));
            assertEquals(MainActivity.class.getName(), context.getPackageManager().resolveActivity(deepLink, 0).activityInfo.name);
        }
    }

    @Test
    public void theHomeScreenOpensTheConfigurationScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so another installed configure screen cannot
        // match.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(context.getPackageName());
        ResolveInfo target = context.getPackageManager().resolveActivity(configure, 0);
        assertEquals(WidgetConfigurationActivity.class.getName(), target.activityInfo.name);
        // Widget id 1 is never created with the manager, and no settings are written, so the test
        // checks only that the screen opens with its list view and stays open, not what the load
        // shows.
        configure.setClassName(context, target.activityInfo.name).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        WidgetConfigurationActivity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class, configure).setup().get();
        assertNotNull(activity.findViewById(R.id.rvDepartments));
        assertFalse(activity.isFinishing());
    }
}
