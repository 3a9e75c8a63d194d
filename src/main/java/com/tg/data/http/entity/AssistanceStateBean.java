package com.tg.data.http.entity;

/**
 * Whether the bad-posture notice of a study lamp is on.
 */
public class AssistanceStateBean {
    public boolean state;
}
