/*
 * Holds the title, body text, link and image of one share. It is a Serializable bean whose public
 * fields and getter/setter pairs hold the same values, so it can be passed in an Intent or Bundle.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

/**
 * What a share to WeChat shows: title, text, link and image.
 */
public class AppShareDTO implements Serializable {
    public String title;
    public String brief;
    public String url;
    public String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
