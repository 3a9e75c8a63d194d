package com.tg.data.http.entity;

import java.util.List;

/**
 * Bird-recognition statistics of a feeder.
 */
public class BirdDataBean {
    public List<SimilarityBean> result;
}
