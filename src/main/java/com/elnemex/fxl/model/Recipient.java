/*
 * Serializable contact entry with recipient name, address and phone, keyed by commonInfoId.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

public class Recipient implements Serializable {
    public String commonInfoId;
    public String recipient;
    public String address;
    public String phone;
}
