package com.tg.appcommon.helper;

/**
 * Empty final class with no members.
 */
public final class HelperPlaceholder {
}
