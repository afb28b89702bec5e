/*
 * Converts a resource of one type into a resource of another, possibly yielding null.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResourceTransformer<Z, R> {
	@Nullable
	Resource<R> transform(@NonNull Resource<Z> toTransform, @NonNull Options options);
}
