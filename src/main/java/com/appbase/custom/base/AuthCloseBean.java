package com.appbase.custom.base;

/**
 * Reply to closing the SIM authentication tip of a device.
 */
public class AuthCloseBean {
}
