// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the layout of a template message, rendered by each kind of template.
package com.linecorp.linesdk.message.template;

import com.linecorp.linesdk.message.Jsonable;

public abstract class LayoutTemplate implements Jsonable {
}
