package unnamed

/** A function class descriptor of one kind (g). */
class FunctionClassDescriptor(val g: FunctionKind) : pm0()
