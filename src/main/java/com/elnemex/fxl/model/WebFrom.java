/*
 * Serializable source entry holding an id, name, logo, home url and Android package name.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

public class WebFrom implements Serializable {
    public String from_id;
    public String name;
    public String img_logo;
    public String home_url;
    public String android_pkg;
}
