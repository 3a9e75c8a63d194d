/*
 * Contract for anything that can supply a non-null text description.
 */
package app.description;

import org.jetbrains.annotations.NotNull;

public interface Describable {
    @NotNull
    String getDescription();
}
