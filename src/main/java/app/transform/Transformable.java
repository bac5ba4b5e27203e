package app.transform;

import app.source.Source;

/**
 * Interface that groups {@code BaseTransform} and {@code Source}.
 * @param <R> The type parameter shared by both parent interfaces
 */
public interface Transformable<R> extends BaseTransform<R>, Source<R> {}
