package app.placeholder;

/**
 * Empty placeholder class.
 */
public final class PlaceholderConfig {

}
