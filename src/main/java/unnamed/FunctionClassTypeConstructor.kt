package unnamed

internal class FunctionClassTypeConstructor(storageManager: n57, classDescriptor: pm0) :
    in2(storageManager, classDescriptor) {
    override fun h(): List<zk2> {
        // Only Function and SuspendFunction kinds get a supertype. Any other kind yields an empty
        // list.
        val supertype: zk2 = when ((b as FunctionClassDescriptor).g) {
            FunctionKind.Function -> FunctionTypeFactory.create(b as FunctionClassDescriptor, false)
            FunctionKind.SuspendFunction -> FunctionTypeFactory.create(b as FunctionClassDescriptor, true)
            else -> return emptyList()
        }

        return listOf(supertype)
    }
}
