/*
 * Serializable triple of a type name, its content and an icon reference.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

public class EventDetailType implements Serializable {
    public String type;
    public String content;
    public String typeIcon;
}
