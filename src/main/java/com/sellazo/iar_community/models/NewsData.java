/*
 * Immutable value holding one news item. The id, title and date must be non-null at construction,
 * while imageUrl may be null. equals, hashCode and toString cover all four fields.
 */
package com.sellazo.iar_community.models;

import kotlin.jvm.internal.Intrinsics;

public final class NewsData {

    private final String id;
    private final String title;
    /**
     * Kept as the raw string given to the constructor; nothing in this class parses it.
     */
    private final String date;
    private final String imageUrl;

    public NewsData(String id, String title, String date, String imageUrl) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(date, "date");
        this.id = id;
        this.title = title;
        this.date = date;
        this.imageUrl = imageUrl;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Compares field by field, stopping at the first mismatch. Null imageUrls on both sides
     * compare equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NewsData)) {
            return false;
        }
        NewsData newsData = (NewsData) obj;
        if (!Intrinsics.areEqual(this.id, newsData.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, newsData.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.date, newsData.date)) {
            return false;
        }
        return Intrinsics.areEqual(this.imageUrl, newsData.imageUrl);
    }

    public int hashCode() {
        // Folds in each field's hash with multiplier 31. For example, hashes 1, 2 and 3 with a
        // null image give ((1*31+2)*31+3)*31 = 31806.
        int hashCode = ((((this.id.hashCode() * 31) + this.title.hashCode()) * 31) + this.date.hashCode()) * 31;
        String str = this.imageUrl;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    public String toString() {
        return "NewsData(id=" + this.id + ", title=" + this.title + ", date=" + this.date + ", imageUrl=" + ((Object) this.imageUrl) + ')';
    }
}
