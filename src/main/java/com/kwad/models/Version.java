/*
 * Maps a version payload of API and app version strings and an API revision date from JSON keys
 * such as current_api_version. Every value is kept as a plain string, so a caller comparing
 * versions must parse them first, because text order puts 10 before 9.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Version {

    @Expose
    @SerializedName("minimum_supported_api_version")
    private String minimumSupportedApiVersion;

    @Expose
    @SerializedName("current_api_version")
    private String currentApiVersion;

    @Expose
    @SerializedName("api_revision_date")
    private String apiRevisionDate;

    @Expose
    @SerializedName("minimum_supported_app_version")
    private String minimumSupportedAppVersion;

    /**
     * Read from current_app_version_android, but exposed through getCurrentApkVersion and
     * setCurrentApkVersion rather than accessors named after the field.
     */
    @Expose
    @SerializedName("current_app_version_android")
    private String currentAppVersion;

    public String getCurrentApiVersion() {
        return currentApiVersion;
    }

    public void setCurrentApiVersion(String currentApiVersion) {
        this.currentApiVersion = currentApiVersion;
    }

    public String getApiRevisionDate() {
        return apiRevisionDate;
    }

    public void setApiRevisionDate(String apiRevisionDate) {
        this.apiRevisionDate = apiRevisionDate;
    }

    public String getMinimumSupportedApiVersion() {
        return minimumSupportedApiVersion;
    }

    public void setMinimumSupportedApiVersion(String minimumSupportedApiVersion) {
        this.minimumSupportedApiVersion = minimumSupportedApiVersion;
    }

    public String getMinimumSupportedAppVersion() {
        return minimumSupportedAppVersion;
    }

    public void setMinimumSupportedAppVersion(String minimumSupportedAppVersion) {
        this.minimumSupportedAppVersion = minimumSupportedAppVersion;
    }

    /**
     * Returns the Android-specific current app version, not a version shared across platforms.
     */
    public String getCurrentApkVersion() {
        return currentAppVersion;
    }

    public void setCurrentApkVersion(String currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }
}
