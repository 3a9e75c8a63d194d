/*
 * Self-typed builder contract: build() returns the finished M value.
 */
package app.builder

public interface Builder<M, B : Builder<M, B>> {

    public fun build(): M

}
