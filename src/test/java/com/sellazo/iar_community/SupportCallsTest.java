/*
 * Tests four helpers on their own: HttpConnectionManager against the ApiServer in blocking and
 * callback form, the date parse and format functions, RoundedCornersTransformation on a real
 * bitmap, and DepartmentAdapter's binding and tap callback. Only the HTTP test starts a server,
 * reusing StartApp's DEVICE_ID, TOKEN and runUntil, and it stops the server itself to see the
 * failure code.
 */
package com.sellazo.iar_community;

import static example.StartApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sellazo.iar_community.adapters.DepartmentAdapter;
import com.sellazo.iar_community.adapters.DepartmentViewHolder;
import com.sellazo.iar_community.extensions.DateFormatKt;
import com.sellazo.iar_community.extensions.DateParseKt;
import com.sellazo.iar_community.models.DepartmentData;
import com.sellazo.iar_community.networking.HttpConnectionManager;
import com.sellazo.iar_community.transformations.RoundedCornersTransformation;

import example.StartApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SupportCallsTest {
    @Test
    public void httpCallsGiveStatusAndBodyOrMinusOne() throws Exception {
        ApiServer server = StartApp.startServer();
        String url = server.endpoint() + "api/v1/user-app-departments/departments-by-device-id/" + StartApp.DEVICE_ID;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", StartApp.TOKEN);
        // execute() blocks the calling thread and returns the status code with the body.
        Pair<Integer, String> ok = new HttpConnectionManager(url, "GET", headers, null).execute();
        assertEquals(200, (int) ok.getFirst());
        assertTrue(ok.getSecond().contains("North Valley Fire Company"));
        // Without the Authorization header the server answers 401, and the body comes back null
        // rather than the error text.
        Pair<Integer, String> refused = new HttpConnectionManager(url, "GET", null, null).execute();
        assertEquals(401, (int) refused.getFirst());
        assertNull(refused.getSecond());

        AtomicReference<String> answer = new AtomicReference<>();
        // executeAsync calls back with the code and body. The callback records the code and
        // whether it ran on the main looper, and returns Unit.INSTANCE for the Kotlin function
        // type. runUntil idles the main looper so the posted answer is delivered.
        new HttpConnectionManager(url, "GET", headers, null).executeAsync((code, body) -> {
            answer.set(code + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
            return Unit.INSTANCE;
        });
        runUntil(() -> answer.get() != null);
        assertEquals("200 on main", answer.get());

        server.stop();
        // Once the server is stopped the connection fails, and execute returns -1 in place of a
        // status instead of throwing.
        assertEquals(-1, (int) new HttpConnectionManager(url, "GET", headers, null).execute().getFirst());
    }

    @Test
    public void datesParseAndFormatAndTextThatDoesNotParseGivesNoDate() {
        String pattern = "yyyy-MM-dd'T'HH:mm:ss";
        // The text is parsed with the given pattern and reformatted, so 2026-12-05 08:30 becomes
        // "Dec 05, 2026"; the time is dropped by the output pattern.
        assertEquals("Dec 05, 2026", DateFormatKt.format(DateParseKt.parseDate("2026-12-05T08:30:00", pattern), "MMM dd, yyyy"));
        // Text that does not fit the pattern gives null, not an exception.
        assertNull(DateParseKt.parseDate("last Tuesday", pattern));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedCornersAreTransparentAndTheCentreIsKept() {
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // Given 30 on a 100 by 100 red square, the two corner pixels come out transparent, while
        // the centre and (50,0), midway along the top edge, stay red, so only the corners are cut.
        // The source is recycled, as Picasso's transformation contract asks of a transform that
        // returns a new bitmap.
        Bitmap rounded = new RoundedCornersTransformation(30).transform(source);
        assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, rounded.getPixel(99, 99));
        assertEquals(Color.RED, rounded.getPixel(50, 50));
        assertEquals(Color.RED, rounded.getPixel(50, 0));
        assertTrue(source.isRecycled());
    }

    @Test
    public void departmentAdapterShowsNamesAndReportsTheTappedDepartment() {
        // Gson fills DepartmentData from the JSON field names; only the identifier and name are
        // given.
        List<DepartmentData> departments = Arrays.asList(new Gson().fromJson(
                "[{\"identifier\":\"a\",\"fireDepartmentName\":\"Alpha\"},{\"identifier\":\"b\",\"fireDepartmentName\":\"Bravo\"}]",
                DepartmentData[].class));
        AtomicReference<DepartmentData> tapped = new AtomicReference<>();
        DepartmentAdapter adapter = new DepartmentAdapter(departments, department -> {
            tapped.set(department);
            return Unit.INSTANCE;
        });
        assertEquals(2, adapter.getItemCount());
        // The FrameLayout is only a parent for inflation; view type 0 is passed.
        DepartmentViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Bravo", StartApp.text(((RecyclerView.ViewHolder) holder).itemView, com.iamresponding.community.R.id.txtDepartmentName));
        ((RecyclerView.ViewHolder) holder).itemView.performClick();
        // assertSame checks that the callback gets the very list element bound at position 1, not
        // a copy.
        assertSame(departments.get(1), tapped.get());
    }
}
