/*
 * Tests whether two non-null Sequence values match.
 */
package crypto.types;

import org.jetbrains.annotations.NotNull;

public interface Comparator2 {
    boolean matches(@NotNull Sequence first, @NotNull Sequence second);
}
