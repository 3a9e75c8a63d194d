package crypto.types;

/**
* Marker interface.
*/
public interface Choice extends TaggedContainer {}
