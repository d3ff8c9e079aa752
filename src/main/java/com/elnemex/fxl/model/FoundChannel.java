/*
 * Serializable entry holding two int image values, a type, a description and a back value. The
 * full constructor takes img_left and img_right first, then type, unlike the field order.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

public class FoundChannel implements Serializable {
    public int img_left;
    public String type;
    public int img_right;
    public String desc;
    public int back;

    public FoundChannel(int img_left, int img_right, String type, String desc, int back) {
        this.img_left = img_left;
        this.type = type;
        this.img_right = img_right;
        this.desc = desc;
        this.back = back;
    }

    public FoundChannel() {
    }
}
