package unnamed

/** Stand-in for kotlin-reflect's class descriptor. */
open class ClassDescriptor
