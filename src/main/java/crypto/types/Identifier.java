package crypto.types;

/**
* Marker interface.
*/
public interface Identifier extends Value {}
