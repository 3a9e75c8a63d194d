package line.message;

public final class StringableHelper {

    /**
     * @param namedValue ignored.
     * @return always "Stringable".
     */
    public static String nameOf(NamedValue namedValue) {

        // Every NamedValue gives the same result here, so callers cannot tell instances apart.
        return "Stringable";
    }
}
