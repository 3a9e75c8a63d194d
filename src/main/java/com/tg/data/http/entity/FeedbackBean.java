package com.tg.data.http.entity;

/**
 * Reply to a feedback.
 */
public class FeedbackBean {
}
