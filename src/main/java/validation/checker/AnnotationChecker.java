package validation.checker;

import java.lang.annotation.Annotation;

import javax.annotation.Nonnull;
import javax.annotation.meta.When;

/**
 * Judges a value that may be null against an annotation and returns a non-null When.
 */
public interface AnnotationChecker<A extends Annotation> {
    @Nonnull
    When check(@Nonnull A annotation,
            Object value);
}
