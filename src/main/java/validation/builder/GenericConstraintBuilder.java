package validation.builder;

import javax.validation.Configuration;
import javax.validation.Constraint;

/**
 * Allows the configuration of the constraints that the builder creates.
 *
 * @param <T> the type of generic this builder creates
 */
public interface GenericConstraintBuilder<T extends Configuration<T>> {

	/**
	 * Adds a constraint to be used by the built constraint.
	 *
	 * @param constraint constraint that will be used as part of this constraint.
	 * @return this builder, for method chaining.
	 */
	GenericConstraintBuilder<T> withConstraint(Constraint constraint);

	/**
	 * Builds the constraint once the configuration is done.
	 *
	 * @return the object the builder was meant to build.
	 */
	T build();
}
