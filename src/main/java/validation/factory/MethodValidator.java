package validation.factory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Set;

import javax.validation.ConstraintViolation;

/**
 * Validates method and constructor parameters and return values. Each check returns the
 * ConstraintViolation set for its object or constructor, limited to the given groups.
 */
public interface MethodValidator {

	<T> Set<ConstraintViolation<T>> validateMethodReturnValue(T object,
			Method method,
			Object returnValue,
			Class<?>... groups);

	<T> Set<ConstraintViolation<T>> validateMethodParameters(T object,
			Method method,
			Object[] parameterValues,
			Class<?>... groups);

	<T> Set<ConstraintViolation<T>> validateConstructorParameters(Constructor<? extends T> constructor,
			Object[] parameterValues,
			Class<?>... groups);

	<T> Set<ConstraintViolation<T>> validateConstructorReturnValue(Constructor<? extends T> constructor,
			T createdObject,
			Class<?>... groups);
}
