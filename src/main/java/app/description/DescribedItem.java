/*
 * Renders an item as its label, adding its target's description in parentheses only when that
 * description is non-empty.
 */
package app.description;

import org.jetbrains.annotations.NotNull;

public abstract class DescribedItem {
    @NotNull
    private Describable target;

    @NotNull
    private String label;

    @Override
    @NotNull
    public String toString() {
        String description = describe();

        // For example, label "Door" with description "open" gives "Door (open)"; an empty
        // description gives just "Door".
        if (description.length() > 0) {
            return label + " (" + description + ")";
        } else {
            return label;
        }
    }

    @NotNull
    public Describable getTarget() {
        return target;
    }

    @NotNull
    public String describe() {
        return getTarget().getDescription();
    }
}
