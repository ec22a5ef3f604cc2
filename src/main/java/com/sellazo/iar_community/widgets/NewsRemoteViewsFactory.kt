/*
 * Builds the rows of a home-screen news widget list. onCreate reads the widget id and department
 * identifier from the service intent. onDataSetChanged then fetches news through WidgetApi and
 * caches it as JSON in WidgetStore, or reads that cache back instead, and cuts the list to the
 * number of rows that fit in the height the intent gives. getCount and getViewAt turn that list
 * into one row per item plus a trailing "more news" button row. Each row carries a fill-in intent
 * holding the department identifier, and news rows also hold the item's id.
 */
package com.sellazo.iar_community.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.iamresponding.community.R
import com.sellazo.iar_community.extensions.BitmapScaler
import com.sellazo.iar_community.extensions.ResourceUtils
import com.sellazo.iar_community.extensions.DateFormatKt
import com.sellazo.iar_community.extensions.DateParseKt.parseDate
import com.sellazo.iar_community.models.NewsData
import com.sellazo.iar_community.widgets.data.WidgetApi
import com.sellazo.iar_community.widgets.data.WidgetStore
import java.io.IOException
import java.io.InputStream
import java.net.URL
import kotlin.math.max

class NewsRemoteViewsFactory (
    private val context: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Keys the cached JSON in WidgetStore, so each widget instance keeps its own copy.
     */
    private var appWidgetId = 0
    /**
     * Stays null when the cache is asked for but holds nothing.
     */
    private var newsItems: List<NewsData>? = null
    /**
     * Assigned in onCreate; reading it before then throws.
     */
    private lateinit var departmentIdentifier: String

    override fun getCount(): Int {
        // One extra row for the "more news" button
        return if(newsItems.isNullOrEmpty()) 0 else newsItems!!.size + 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getLoadingView(): RemoteViews? {
        return RemoteViews(context.packageName,
            R.layout.widget_loading_view)
    }

    override fun getViewAt(position: Int): RemoteViews {
        val extras = Bundle()
        extras.putString("DepartmentIdentifier", departmentIdentifier)

        // The index one past the last news item is the button row.
        if (position == newsItems!!.size){
            val row = RemoteViews(context.packageName, R.layout.more_news_button)
            val i = Intent()
            // The button's intent carries only the department identifier, because NewsId is added
            // to the bundle after this branch.
            i.putExtras(extras)

            row.setOnClickFillInIntent(R.id.btnShowMoreNews, i)

            return row
        }

        val item = newsItems!![position]

        val row = RemoteViews(context.packageName, R.layout.news_row)

        val date = parseDate(item.date, "yyyy-MM-dd'T'HH:mm:ss")
        // If the date fails to parse, the date text is set to null.
        val shortDate = if(date != null) DateFormatKt.format(date, "MMM dd, yyyy") else null

        row.setTextViewText(R.id.tvNewsTitle, item.title)
        row.setTextViewText(R.id.tvNewsDate, shortDate)

        val imgUrl = item.imageUrl
        val hasImage = !imgUrl.isNullOrEmpty()
        row.setViewVisibility(R.id.ivNewsImage,
            if (hasImage) View.VISIBLE else View.GONE
        )
        // The image is downloaded on the calling thread every time this row is built.
        // Offline, as when the news comes from the cache, the row shows without it.
        if (!imgUrl.isNullOrEmpty()){
            try {
                val url = URL(imgUrl)
                // Reads the image over the network on this thread, and use closes the stream even
                // when decoding throws.
                val bitmap = (url.content as InputStream).use { BitmapFactory.decodeStream(it) }
                row.setImageViewBitmap(R.id.ivNewsImage,
                    BitmapScaler.scale(bitmap, 80)
                )
            } catch (e: IOException) {
                // Only IOException hides the image; other exceptions leave this method.
                row.setViewVisibility(R.id.ivNewsImage, View.GONE)
            }
        }

        val i = Intent()
        // Clicking a news row delivers both the department identifier and this item's id.
        extras.putString("NewsId", item.id)
        i.putExtras(extras)

        row.setOnClickFillInIntent(R.id.newsLayout, i)

        return row
    }

    override fun getViewTypeCount(): Int {
        // Matches the two row layouts, news_row and more_news_button; the loading view is not
        // counted.
        return 2
    }

    override fun hasStableIds(): Boolean {
        // Ids are list positions, so they refer to different items after each refresh.
        return false
    }

    override fun onCreate() {
        appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID)

        // Throws if the intent has no DepartmentIdentifier.
        departmentIdentifier = intent.getStringExtra("DepartmentIdentifier")!!
    }

    override fun onDataSetChanged() {
        // Without the extra, fresh data is fetched.
        val getDataFromCache = intent.getBooleanExtra("GetDataFromCache", false)
        // Fetch fresh news unless told to use the cached copy
        newsItems = if (!getDataFromCache) {
            // Fetch the news list
            val resultJson = WidgetApi.companion.fetchNews(context, departmentIdentifier)
            // Cache it as JSON
            val jsonStr = Gson().toJson(resultJson)
            WidgetStore.companion.saveNews(context, appWidgetId, jsonStr)

            resultJson
        } else {
            val dataAsJson = WidgetStore.companion.getNewsJson(context, appWidgetId)

            if(dataAsJson != null)
                // The TypeToken subclass keeps the List<NewsData> element type, which Gson needs
                // to build NewsData objects.
                Gson().fromJson(dataAsJson, NewsListTypeToken().type)
            else
                null
        }

        // Prune result if there are more items than we can show
        val numItemsToDisplay = intent.getIntExtra("WidgetMaxListHeight", 0)
        // For example, a height of 300, a button of 50 and rows of 100 give (300-50)/100 = 2.5,
        // which becomes 2. A missing height of 0 gives a negative value.
        var pruneTo = ((numItemsToDisplay - ResourceUtils.getDimensionSize(context, R.dimen.widget_more_news_button_height)) / ResourceUtils.getDimensionSize(context, R.dimen.widget_news_row_height)).toInt()
        // Set a floor on the minimum number of newsItems we'll allow
        pruneTo = max(pruneTo, 2)
        // A null list counts as 0, so it is never pruned. Otherwise the first pruneTo items are
        // kept.
        if(newsItems?.count() ?: 0 > pruneTo)
            newsItems = newsItems?.subList(0, pruneTo)
    }

    override fun onDestroy() {
        // No-op
    }

    private class NewsListTypeToken : TypeToken<List<NewsData>>()
}
