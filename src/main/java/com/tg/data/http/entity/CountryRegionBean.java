package com.tg.data.http.entity;

/**
 * A country or region row of the region picker: its name as listed and its dial code.
 */
public class CountryRegionBean {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
