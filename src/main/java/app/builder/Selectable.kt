/*
 * Contract for items that hold a selected flag, plus a nullable post-id holder.
 */
package app.builder

public interface Selectable {

    public fun isSelected(): Boolean

    public fun setSelected(selected: Boolean)

    public class PostId(val postId: String?)

}
