/*
 * Empty final class that declares no members and holds no state.
 */
package marker;

public final class Placeholder {
}
