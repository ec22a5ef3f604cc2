/*
 * Talks to the backend for the widgets, using settings the Flutter side of the app leaves in
 * shared preferences: the endpoint and device id in plain preferences and the authentication token
 * in secure storage. Each public call re-reads these, so the stateless companion needs no setup.
 * fetchDepartments runs asynchronously and reports through the DepartmentsJsonCallback chain, and
 * getDepartmentByIdentifier layers DepartmentMatcher on top of it. fetchNews blocks on its request
 * and parses the news list itself.
 */
package com.sellazo.iar_community.widgets.data;

import android.content.Context;
import android.util.Base64;

import com.it_nomads.fluttersecurestorage.ciphers.StorageCipher18Implementation;
import com.sellazo.iar_community.models.DepartmentData;
import com.sellazo.iar_community.models.NewsData;
import com.sellazo.iar_community.networking.HttpConnectionManager;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WidgetApi {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        private final String getApiBaseUrl(final Context context) {
            final String string = context.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.CurrentEndpoint", null);
            // The endpoint is used as a prefix without adding a slash, so a stored value E yields
            // E + "api/v1/". A missing or empty value yields null, which callers treat as not
            // configured.
            return (string != null && string.length() > 0) ? Intrinsics.stringPlus(string, "api/v1/") : null;
        }

        private final String getAuthToken(final Context context) {
            // The stored value is Base64-decoded, decrypted and read as UTF-8. A missing
            // entry gives null.
            final String string = context.getSharedPreferences("FlutterSecureStorage", 0).getString("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg_AuthenticationToken", null);
            String s = null;
            if (string != null) {
                // A new cipher is created on each call, so the token is read fresh every time
                // headers are built.
                final StorageCipher18Implementation cipher = new StorageCipher18Implementation(context);
                final byte[] decode = Base64.decode(string, 0);
                Intrinsics.checkNotNullExpressionValue((Object)decode, "decode(encodedToken, 0)");
                final byte[] result = cipher.decrypt(decode);
                Intrinsics.checkNotNullExpressionValue((Object)result, "result");
                final Charset forName = Charset.forName("UTF-8");
                Intrinsics.checkNotNullExpressionValue((Object)forName, "forName(\"UTF-8\")");
                s = new String(result, forName);
            }
            return s;
        }

        private final String getDeviceId(final Context context) {
            return context.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.DeviceId", null);
        }

        private final HashMap<String, String> getHeaders(final Context context) {
            final Pair[] array = new Pair[2];
            array[0] = TuplesKt.to((Object)"Content-Type", (Object)"application/json");
            String authToken;
            // Without a token the Authorization header is still sent, with an empty value.
            if ((authToken = this.getAuthToken(context)) == null) {
                authToken = "";
            }
            array[1] = TuplesKt.to((Object)"Authorization", (Object)authToken);
            return MapsKt.hashMapOf(array);
        }

        public final void fetchDepartments(final Context context, final Function2<? super Integer, ? super List<DepartmentData>, Unit> onFinish) {
            Intrinsics.checkNotNullParameter((Object)context, "context");
            Intrinsics.checkNotNullParameter((Object)onFinish, "onFinish");
            final String apiBaseUrl = this.getApiBaseUrl(context);
            final String deviceId = this.getDeviceId(context);
            // Without a device id or endpoint no request is made, and onFinish runs at once, on
            // the calling thread, with status 0 and a null list.
            if (deviceId != null && apiBaseUrl != null) {
                // The device id is the last path segment, and DepartmentsJsonCallback parses the
                // body before onFinish sees it.
                new HttpConnectionManager(apiBaseUrl + "user-app-departments/departments-by-device-id/" + deviceId, "GET", this.getHeaders(context), null).executeAsync(new DepartmentsJsonCallback(onFinish));
            }
            else {
                onFinish.invoke(0, null);
            }
        }

        public final void getDepartmentByIdentifier(final Context context, final String departmentIdentifier, final Function2<? super Integer, ? super DepartmentData, Unit> onFinish) {
            Intrinsics.checkNotNullParameter((Object)context, "context");
            Intrinsics.checkNotNullParameter((Object)departmentIdentifier, "departmentIdentifier");
            Intrinsics.checkNotNullParameter((Object)onFinish, "onFinish");
            // Reuses the full department fetch and narrows it to one entry; DepartmentMatcher
            // decides how misses and failures are reported.
            this.fetchDepartments(context, new DepartmentMatcher(onFinish, departmentIdentifier));
        }

        public final List<NewsData> fetchNews(final Context context, final String departmentIdentifier) {
            try {
                Intrinsics.checkNotNullParameter((Object)context, "context");
                Intrinsics.checkNotNullParameter((Object)departmentIdentifier, "departmentIdentifier");
                final String apiBaseUrl = this.getApiBaseUrl(context);
                // An unset endpoint makes this check throw, unlike fetchDepartments, which reports
                // status 0 instead.
                Intrinsics.checkNotNull(apiBaseUrl);
                // For base B and identifier D the URL is B +
                // "news-and-announcements/news-detail-by-identifier/D/0".
                final String url = apiBaseUrl + "news-and-announcements/news-detail-by-identifier/" + departmentIdentifier + "/0";
                final HashMap<String, String> headers = this.getHeaders(context);
                // execute returns the status and body as a pair directly, so this method waits for
                // the request to finish before parsing.
                final Pair<Integer, String> response = new HttpConnectionManager(url, "GET", headers, null).execute();
                final int statusCode = ((Number) response.component1()).intValue();
                final String body = response.component2();
                List<NewsData> news = null;
                // A non-200 status returns null; a 200 response with an empty newsAnnouncements
                // array returns an empty list.
                if (statusCode == 200) {
                    news = new ArrayList<>();
                    Intrinsics.checkNotNull(body);
                    // org.json getters throw JSONException when newsAnnouncements, _id, title or
                    // date is absent, so one malformed item fails the whole call.
                    final JSONArray jsonArray = new JSONObject(body).getJSONArray("newsAnnouncements");
                    final int length = jsonArray.length();
                    for (int index = 0; index < length; index++) {
                        final JSONObject item = jsonArray.getJSONObject(index);
                        final String id = item.getString("_id");
                        final String title = item.getString("title");
                        final String date = item.getString("date");
                        // isNull covers both a missing firstImage key and an explicit JSON null,
                        // and either gives a null image URL.
                        final String imageUrl = item.isNull("firstImage") ? null
                                : item.getJSONObject("firstImage").getString("url");
                        Intrinsics.checkNotNullExpressionValue((Object)id, "id");
                        Intrinsics.checkNotNullExpressionValue((Object)title, "title");
                        Intrinsics.checkNotNullExpressionValue((Object)date, "date");
                        news.add(new NewsData(id, title, date, imageUrl));
                    }
                }
                return news;
            } catch (final Throwable thrown) {
                // Any Throwable, including the JSON exceptions and the failed endpoint check,
                // reaches the caller unchanged.
                throw rethrow(thrown);
            }
        }

        // Rethrows checked exceptions (such as JSONException) without declaring them.
        private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
