/*
 * create makes a new FunctionType on every call; nothing is cached.
 */
package unnamed

/** Makes the function type a function class has as supertype. */
object FunctionTypeFactory {
    fun create(descriptor: FunctionClassDescriptor, isSuspend: Boolean): FunctionType = FunctionType(descriptor, isSuspend)
}
