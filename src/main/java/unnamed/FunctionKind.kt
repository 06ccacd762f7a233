/*
 * Covers the plain and suspend forms of both Function and KFunction classes.
 */
package unnamed

/** The kinds of function classes. */
enum class FunctionKind {
    Function,
    SuspendFunction,
    KFunction,
    KSuspendFunction,
}
