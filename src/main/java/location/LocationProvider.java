package location;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * 该类用于提供位置信息
 * <p>
 *
 * @see PositionSource
 */
public interface LocationProvider {
    /**
     * 获取定位信息
     *
     * @return 返回 {@link PositionSource } 实例 ，可为空
     */
    @Nullable
    PositionSource getLocation();
}
