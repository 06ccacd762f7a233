/*
 * Supplies the single supertype of a function class: a plain or suspending function type from
 * FunctionTypeFactory, or no supertype for other function kinds.
 */
package unnamed

internal class FunctionClassTypeConstructor(storageManager: StorageManager, classDescriptor: ClassDescriptor) :
    AbstractClassTypeConstructor(storageManager, classDescriptor) {
    override fun computeSupertypes(): List<FunctionType> {
        // The cast fails for any descriptor that is not a FunctionClassDescriptor.
        val supertype: FunctionType = when ((classDescriptor as FunctionClassDescriptor).functionKind) {
            FunctionKind.Function -> FunctionTypeFactory.create(classDescriptor, false)
            FunctionKind.SuspendFunction -> FunctionTypeFactory.create(classDescriptor, true)
            else -> return emptyList()
        }

        return listOf(supertype)
    }
}
