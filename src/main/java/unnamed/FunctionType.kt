package unnamed

/** Stand-in for kotlin-reflect's KotlinType: a function type of one descriptor. */
class FunctionType(val descriptor: FunctionClassDescriptor, val isSuspend: Boolean)
