/*
 * One comment as received: who wrote it and when, its text, its photos in several sizes, its mark
 * and its like state. It is Serializable so it can travel in an Intent or Bundle.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;
import java.util.ArrayList;

import renneren.com.o2o.base.model.MultiSizeImage;

/**
 * A comment with its photos, mark and likes.
 */
public class CommentDTO implements Serializable {
    public String commentId;
    public String commenterName;
    public String commenterLogoUrl;
    public String commentDate;
    public String content;
    /**
     * Each photo is a MultiSizeImage; the list is null when the response has no such key.
     */
    public ArrayList<MultiSizeImage> imageUrlPathList;
    /**
     * The mark is a double, so half marks such as 4.5 are kept.
     */
    public double mark;
    /**
     * recommend and recommended are the only fields with setters. A like can change the count and
     * the flag in place, and the two should be updated together.
     */
    public int recommend;
    public boolean recommended;

    public String getCommentId() {
        return commentId;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public String getCommenterLogoUrl() {
        return commenterLogoUrl;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<MultiSizeImage> getImageUrlPathList() {
        return imageUrlPathList;
    }

    public double getMark() {
        return mark;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }
}
