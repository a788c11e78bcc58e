package com.elnoren.mobile.downloadcenter.download;

public class DownloadTask {
    /** The downloaded resource as a JSON object, read by ResourceParser. */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
