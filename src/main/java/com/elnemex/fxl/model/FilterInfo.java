/*
 * Serializable name and id pair for a filter option, with an empty constructor for later filling.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

public class FilterInfo implements Serializable {
    public String name;
    public String id;

    public FilterInfo(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public FilterInfo() {
    }

}
