/*
 * Serializable record of one consultation: user and customer names and logos, content, consult and
 * reply times, a replied flag and the reply.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

public class Consult implements Serializable {
    public String objectId;
    public String consultId;
    public String consultTime;
    public String replyTime;
    public String userName;
    public String userLogoUrl;
    public String customerName;
    public String customerLogoUrl;
    public String content;
    public boolean replied;
    public String reply;

}
