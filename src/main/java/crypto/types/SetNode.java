package crypto.types;

/**
* Marker interface.
*/
public interface SetNode extends Sequence {}
