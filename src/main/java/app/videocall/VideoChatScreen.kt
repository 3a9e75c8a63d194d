package app.videocall

/**
 * Marker for activities that are finished before a new video chat is launched.
 */
interface VideoChatScreen
