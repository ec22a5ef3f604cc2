/*
 * Holds one department as deserialized by Gson, whose SerializedName annotations map the JSON keys
 * onto the three fields. It has value equality over all three fields and a readable toString.
 */
package com.sellazo.iar_community.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class DepartmentData {

    @SerializedName("identifier")
    private String identifier;
    @SerializedName("fireDepartmentName")
    private String name;
    @SerializedName("logo")
    private String logoUrl;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getLogoUrl() {
        return this.logoUrl;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Compares fields null-safely through Intrinsics.areEqual, so two instances that both have
     * null logos still match.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DepartmentData)) {
            return false;
        }
        DepartmentData departmentData = (DepartmentData) obj;
        if (!Intrinsics.areEqual(this.identifier, departmentData.identifier)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, departmentData.name)) {
            return false;
        }
        return Intrinsics.areEqual(this.logoUrl, departmentData.logoUrl);
    }

    public int hashCode() {
        // Combines the field hashes with the usual 31 multiplier, and a null logoUrl adds 0. For
        // example, if identifier hashed to 1 and name to 2 with no logo, the result would be
        // (1*31+2)*31 = 1023.
        int hashCode = ((this.identifier.hashCode() * 31) + this.name.hashCode()) * 31;
        String str = this.logoUrl;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    public String toString() {
        return "DepartmentData(identifier=" + this.identifier + ", name=" + this.name + ", logoUrl=" + ((Object) this.logoUrl) + ')';
    }
}
