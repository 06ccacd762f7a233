package unnamed

/** Stand-in for kotlin-reflect's class type constructor; computeSupertypes() gives its supertypes. */
abstract class AbstractClassTypeConstructor(val storageManager: StorageManager, val classDescriptor: ClassDescriptor) {
    abstract fun computeSupertypes(): List<FunctionType>
}
