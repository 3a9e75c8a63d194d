package crypto.types;

/**
* Marker interface.
*/
public interface TaggedContainer extends Container {}
