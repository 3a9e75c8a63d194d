package crypto.types;

/**
* Marker interface.
*/
public interface Sequence extends Container {}
