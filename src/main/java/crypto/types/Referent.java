package crypto.types;

/**
* Marker interface.
*/
public interface Referent {}
