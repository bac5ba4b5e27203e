package app.source;

/**
 * Marker interface that {@code Transformable} extends.
 * @param <R> The type parameter shared with {@code Transformable}
 */
public interface Source<R> {}
