package com.tg.data.http.entity;

/**
 * Reply that carries no data.
 */
public class EmptyBean {
}
