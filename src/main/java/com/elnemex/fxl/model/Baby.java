/*
 * Serializable child profile whose sex is stored as the code "1" or "2" and converted to and from
 * the display words 男 and 女, with any unknown value falling back to 男 or "1".
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

import renneren.com.o2o.util.StringUtil;

public class Baby implements Serializable {
    public String babyname;
    public String birthday;
    public String sex = "1";//1男,2女
    public int index;//0

    public boolean empty() {
        // A name that StringUtil treats as empty marks the whole profile as empty.
        return !StringUtil.isNotEmpty(babyname);
    }

    public String getSex() {
        String _sex;
        // Switching on a String throws NullPointerException if sex has been set to null; getSex
        // and sexString return the same mapping.
        switch (sex) {
            case "1":
                _sex = "男";
                break;
            case "2":
                _sex = "女";
                break;
            default:
                _sex = "男";
                break;
        }
        return _sex;
    }

    public void setSex(String _sex) {
        // A null argument throws here as well; any text other than 女 stores "1".
        switch (_sex) {
            case "男":
                sex = "1";
                break;
            case "女":
                sex = "2";
                break;
            default:
                sex = "1";
                break;
        }
    }

    public String sexString() {
        String _sex;
        switch (sex) {
            case "1":
                _sex = "男";
                break;
            case "2":
                _sex = "女";
                break;
            default:
                _sex = "男";
                break;
        }
        return _sex;
    }
}
