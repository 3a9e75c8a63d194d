/*
 * Declares no members, and its private constructor stops any instance from being made.
 */
package app.network.detection;

/**
 * 网络检测服务助手
 *
 */
public final class DetectionHelper {

    private DetectionHelper() {
    }

}
