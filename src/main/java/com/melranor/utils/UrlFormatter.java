/*
 * Turns a link into a request URL by giving it a scheme and appending app and region query
 * parameters. The scheme is added once at construction, while the query is built again on each
 * getUrl call. Region, push token and app details come from the ReferenceApplication singleton. A
 * URL that contains ".html" is returned with no parameters added.
 */
package com.melranor.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.melranor.ReferenceApplication;
import com.melranor.api.serializable_items.Region;
import com.melranor.utils.app_info.ApplicationInfo;

public class UrlFormatter {
    private String url;
    private Context context;

    public UrlFormatter(String urlString, Context context) {
        this.url = fixUrl(urlString);
        this.context = context;
    }

    public String getUrl() {
        // A new string is built on every call, so the timestamp parameter differs between calls.
        return makeNewUrl();
    }

    private String makeNewUrl() {
        if (url.contains(".html")) {
            return url;
        }
        final StringBuilder requestUrl = new StringBuilder();
        if (url != null) {
            requestUrl.append(url);
        }

        if (url.contains("?")) {
            requestUrl.append("&");
        } else {
            requestUrl.append("?");
        }

        // The region part comes first because it is the only part that does not begin with "&".
        // The cart and user parts add nothing.
        final String param = getRegionParameters() + getAppInfo() +
                getCartParameter() + getUserInfo();
        return requestUrl.append(param).toString();
    }

    private String fixUrl(String urlString) {
        if (URLUtil.isHttpsUrl(urlString) || URLUtil.isHttpUrl(urlString))
            return urlString;
        return "http://" + urlString;
    }

    private String getRegionParameters() {
        final ReferenceApplication app = ReferenceApplication.getInstance();
        // With no region chosen, only the push token is sent.
        if (!app.getRegion().isPresent()) return "push-token=" + app.getPushToken();
        final Region region = app.getRegion().get();
        final StringBuffer res = new StringBuffer();
        res.append("push-token=");
        res.append(ReferenceApplication.getInstance().getPushToken());
        String lat = String.valueOf(region.latitude);
        String lng = String.valueOf(region.longitude);

        res.append("&coordinates=");

        // Coordinates are shortened by cutting the last four characters of each value, keeping at
        // least the first decimal
        res.append(lat);
        // For example, a latitude of 55.75583 is written as "55.7", and 55.0 stays "55.0".
        res.delete(res.length() - Math.min(4, lat.length() - lat.indexOf('.') - 2), res.length());
        // A comma separates the trimmed latitude from the longitude.
        res.append(',');

        res.append(lng);
        // The longitude is trimmed the same way. For example, "37.6173" has length 7 and the dot
        // at index 2, so min(4, 3) = 3 characters are removed, leaving "37.6".
        res.delete(res.length() - Math.min(4, lng.length() - lng.indexOf('.') - 2), res.length());

        res.append("&region-name=");
        // The region title is percent-encoded so that spaces or "&" in it cannot break the query.
        res.append(Uri.encode(region.title));
        res.append("&region_id=");
        res.append(region.id);

        return res.toString();
    }

    private String getAppInfo() {
        final ApplicationInfo info = ReferenceApplication.getInstance().getAppInfo();
        // This part starts with "&" because it always follows the region part.
        final StringBuffer res = new StringBuffer("&timestamp=");
        res.append(System.currentTimeMillis());
        res.append("&platform=");
        res.append(info.getPlatformName());
        res.append("&build-id=");
        res.append(info.getBuildId());
        // The app-id parameter is left out entirely when no app id is set.
        if (info.getAppId() != null) {
            res.append("&app-id=");
            res.append(info.getAppId());
        }
        return res.toString();
    }

    private String getCartParameter() {
        return "";
    }

    private String getUserInfo() {
        return "";
    }
}
