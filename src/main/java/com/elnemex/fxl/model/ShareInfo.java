/*
 * Serializable bundle of the url, title, description, photo url and frompt text used for sharing.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    public String shareUrl;
    public String description;
    public String frompt;
    public String photoUrl;
    public String title;
}
