/*
 * Contract for items that expose an id and a title as strings.
 */
package com.elnemex.fxl.model;

public interface ObjectWithTitle {
    public String getIdStr();

    public String getTitleStr();
}
