package crypto.types;

/**
* Marker interface.
*/
public interface ProtocolObject extends Value {}
