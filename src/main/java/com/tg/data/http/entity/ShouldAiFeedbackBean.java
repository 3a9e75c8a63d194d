package com.tg.data.http.entity;

/**
 * Whether to ask the user about an AI result.
 */
public class ShouldAiFeedbackBean {
    public boolean should;
}
