package com.elnemex.fxl.model;

import com.elnemex.fxl.protocol.JsonMapper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The logged-in user. sex is the code "1"/"2"; baby is the JSON text of the children.
 */
public class UserDTO implements Serializable {
    public String ticket;
    public String phone;
    public String name;
    public String sex;
    public String headimgUrl;
    public String baby;

    public String getTicket() {
        return ticket;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    /**
     * The label shown for the sex code; other values come back unchanged.
     */
    public String getSex() {
        return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : sex;
    }

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public String getBaby() {
        return baby;
    }

    /**
     * A new list parsed from baby on every call; empty, never null.
     */
    public ArrayList<Baby> myBabyArr() {
        JsonMapper mapper = new JsonMapper();
        ArrayList<Baby> babies = mapper.fromJson(baby, mapper.contructCollectionType(ArrayList.class, Baby.class));
        return babies == null ? new ArrayList<Baby>() : babies;
    }
}
