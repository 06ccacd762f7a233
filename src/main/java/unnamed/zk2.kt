package unnamed

/** Stand-in for kotlin-reflect's KotlinType (obfuscated name zk2): a function type of one descriptor. */
class zk2(val descriptor: FunctionClassDescriptor, val isSuspend: Boolean)
