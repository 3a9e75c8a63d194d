// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the contents of a flex message, rendered by each kind of container.
package com.linecorp.linesdk.message.flex.container;

import com.linecorp.linesdk.message.Jsonable;

public abstract class FlexMessageContainer implements Jsonable {
}
