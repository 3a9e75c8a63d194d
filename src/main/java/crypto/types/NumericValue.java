package crypto.types;

/**
* Marker interface.
*/
public interface NumericValue extends Value {}
