/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.tg.app.adapter;

public class EmptyPlaceholder {
}
