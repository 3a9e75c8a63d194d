package crypto.types;

/**
* Marker interface.
*/
public interface Extension extends Sequence {}
