/*
 * Groups a list of push messages under one date string.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PushMessageDate implements Serializable {
    public String pushDate;
    public ArrayList<PushMessage> pushList;

}
