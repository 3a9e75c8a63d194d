package location;

import kotlin.reflect.jvm.internal.impl.incremental.components.Position;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 这是一个描述位置信息的接口
 * <p>
 *
 * @see Position
 */
public interface PositionSource {
    /**
     * 获取标签
     *
     * @return 标签信息
     */
    @NotNull
    String getLabel();

    /**
     * @return 返回{@link Position}实例
     * @see Position
     */
    @NotNull
    Position getPosition();
}
