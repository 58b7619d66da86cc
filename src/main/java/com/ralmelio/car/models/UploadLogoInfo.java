/*
 * The url can be saved to the profile with setInfo and UserInfoOption.Logo.
 */
package com.ralmelio.car.models;

/**
 * The answer to a logo upload: the image's URL.
 */
public class UploadLogoInfo extends BaseInfo {
    private String url;

    public String getUrl() {
        return url;
    }
}
