package app.core;

/**
 * A loaded resource that a ResourceTransformer takes and gives.
 */
public interface Resource<Z> {
	Z get();
}
