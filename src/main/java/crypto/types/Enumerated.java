package crypto.types;

/**
* Marker interface.
*/
public interface Enumerated extends Sequence {}
