/*
 * Carries an error code and message, defaulting to zero and empty.
 */
package app.auth

data class ApiError(
    val code: Int = 0,
    val message: String = ""
) {
    override fun toString(): String = "Error(code=$code, message=$message)"
}
