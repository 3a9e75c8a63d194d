package com.tg.data.http.entity;

import java.util.List;

/**
 * Lab features a device can join.
 */
public class LaboratoryListBean {
    public List<LaboratoryInfoBean> features;
}
