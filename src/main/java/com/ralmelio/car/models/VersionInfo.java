/*
 * Check url for null as well as empty before offering a download.
 */
package com.ralmelio.car.models;

/**
 * The answer to a version check: the download URL of a newer client, empty when there is none.
 */
public class VersionInfo extends BaseInfo {
    private String url;

    public String getUrl() {
        return url;
    }
}
