package com.cj.module_base.bean;

/** A sender the user shielded from the danmaku: the record id, the sender's id and name. */
public class ShieldUserData {
    private int id;
    private int shieldUserId;
    private String shieldUserName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getShieldUserId() {
        return shieldUserId;
    }

    public void setShieldUserId(int shieldUserId) {
        this.shieldUserId = shieldUserId;
    }

    public String getShieldUserName() {
        return shieldUserName;
    }

    public void setShieldUserName(String shieldUserName) {
        this.shieldUserName = shieldUserName;
    }
}
