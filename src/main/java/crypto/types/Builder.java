package crypto.types;

/**
* Marker interface.
*/
public interface Builder extends TaggedContainer {}
