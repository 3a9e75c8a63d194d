package com.tg.data.http.entity;

/**
 * A device just bound: its id, online state, SIM (iccid) and authentication state.
 */
public class BindDeviceBean {
    private long id;
    private String uuid;
    private int is_online;
    private String iccid;
    private int auth_status;
    private int is_notice_free_combo;

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getIs_online() {
        return is_online;
    }

    public String getIccid() {
        return iccid;
    }

    public int getAuth_status() {
        return auth_status;
    }

    public int getIs_notice_free_combo() {
        return is_notice_free_combo;
    }
}
