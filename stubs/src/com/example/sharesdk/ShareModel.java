// Stand-in for the share-sample library's com.example.sharesdk.ShareModel (not available here).
package com.example.sharesdk;

/** What to share: title, text and link. */
public class ShareModel {
    private String title;
    private String text;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
