package line.message;

/**
 * Yields a name string. StringableHelper.nameOf accepts one but does not read it.
 */
public interface NamedValue {
    /**
     * @return the name of this instance
     */
    String name();
}
