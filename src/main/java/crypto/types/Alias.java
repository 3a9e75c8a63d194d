package crypto.types;

/**
* Marker interface.
*/
public interface Alias extends Referent {}
