/*
 * Wraps a descriptor computation as a zero-argument function; super(0) declares that arity.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The lazy part of a descriptor; kind 24 computes an annotation's type: the default type of the
 * built-in class its fqName names, from its module's built-ins.
 */
public final class DescriptorLambda extends Lambda implements Function0 {
    public final Object owner;
    public final int kind;

    public DescriptorLambda(Object owner, int kind) {
        super(0);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // invoke doesn't branch on kind. owner must be a LazyAnnotationDescriptor, or this cast
        // throws ClassCastException.
        LazyAnnotationDescriptor descriptor = (LazyAnnotationDescriptor) this.owner;
        // Nothing is cached, so each invoke looks the class up again.
        return descriptor.module.getBuiltIns().getBuiltInClassByFqName(descriptor.fqName).getDefaultType();
    }
}
