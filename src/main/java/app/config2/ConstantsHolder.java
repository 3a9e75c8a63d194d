/*
 * Empty holder whose private constructor stops any instance being made.
 */
package app.config2;

public final class ConstantsHolder {

    private ConstantsHolder() {

    }
}
