package unnamed

/** A function class descriptor of one kind. */
class FunctionClassDescriptor(val functionKind: FunctionKind) : ClassDescriptor()
