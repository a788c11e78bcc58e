/*
 * Carries a page's address and title, plus two display options, inside an Intent. It is a
 * JsonParcelable, so it travels as a Parcelable.
 */
package com.elnoren.mobile.webapp;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

/** What WebAppViewerActivity shows: the page's URL and title, and how it is shown. */
public class WebViewerParams extends JsonParcelable {
    /**
     * Android's Parcelable contract needs a public static CREATOR; getParcelableExtra uses it to
     * rebuild the object on the receiving side.
     */
    public static final Creator<WebViewerParams> CREATOR = GsonHelper.creator(WebViewerParams.class);

    private String url;
    private String title;
    private int useClientTool;
    private boolean scalability;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }
}
