/*
 * Wraps a single AVFrames so MediaSource can dispatch it to listeners.
 */
package com.brirolin.core.media.source

import com.tg.data.http.entity.AVFrames

data class MediaFrame(val data: AVFrames) {
}
