package app.transform;

/**
 * Marker interface that {@code Transformable} extends.
 * @param <R> The type parameter shared with {@code Transformable}
 */
public interface BaseTransform<R> {}
