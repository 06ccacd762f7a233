/*
 * Kotlin one-argument function reference whose behaviour is picked by an integer kind fixed at
 * construction. The constructor derives the reference's owner class, name and JVM signature from
 * that kind. invoke switches on the same kind to call the matching operation on the stored
 * receiver. Kinds 1, 3 and 4 target StringValueMapper, ValuePredicate and TruePredicate; kind 0,
 * kind 2 and every other value use a PropertyAccessorImpl receiver.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;

public final class FunctionAdapter
        extends FunctionReference
        implements Function1 {
    /**
     * Selects both the reflective metadata and the branch in invoke, so the helper switches and
     * invoke must agree on each kind.
     */
    public final int kind;

    public FunctionAdapter(Object object, int kind) {
        super(1, object, FunctionAdapter.ownerOf(kind), FunctionAdapter.nameOf(kind), FunctionAdapter.signatureOf(kind), 0);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object object) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                return (FieldValue) ((PropertyAccessorImpl) this.receiver).getterNotNull(object);
            }
            case 1: {
                StringValueMapper mapper = (StringValueMapper) this.receiver;
                FieldSpec field = mapper.field;
                int intValue = ((Number) ((PropertyAccessorImpl) field.accessor).getterNotNull(object)).intValue();
                // The value is shifted by the field's minimum so the list is read from index zero:
                // with minValue 1 and value 3, index 2 is read. An index out of range yields null
                // instead of throwing.
                String value = (String) kotlin.collections.CollectionsKt.getOrNull(mapper.values, intValue - field.minValue);
                // A missing entry returns a descriptive message as the result rather than
                // throwing.
                return value == null
                        ? TextJoiner.appendAll(StringBuilders.start("The value ", intValue, " of "), field.name,
                        " does not have a corresponding string representation") : value;
            }
            case 2: {
                return ((PropertyAccessorImpl) this.receiver).property.get(object);
            }
            case 3: {
                return ((ValuePredicate) this.receiver).test(object);
            }
            case 4: {
                ((TruePredicate) this.receiver).getClass();
                // Answers true whatever the argument.
                return Boolean.TRUE;
            }
            default: {
                // Any kind not matched above ends here and casts the accessor's non-null result to
                // Integer.
                return (Integer) ((PropertyAccessorImpl) this.receiver).getterNotNull(object);
            }
        }
    }

    /**
     * Owner class for the reference; only kinds 1, 3 and 4 have an owner of their own.
     */
    private static Class ownerOf(int kind) {
        switch (kind) {
            case 1: {
                return StringValueMapper.class;
            }
            case 3: {
                return ValuePredicate.class;
            }
            case 4: {
                return TruePredicate.class;
            }
        }
        return PropertyAccessor.class;
    }

    /**
     * Kinds 3 and 4 share the name test; kind 0 and unlisted kinds share getterNotNull.
     */
    private static String nameOf(int kind) {
        switch (kind) {
            case 1: {
                return "getStringValue";
            }
            case 2: {
                return "getter";
            }
            case 3:
            case 4: {
                return "test";
            }
        }
        return "getterNotNull";
    }

    /**
     * JVM descriptors that pair with nameOf for the same kind.
     */
    private static String signatureOf(int kind) {
        switch (kind) {
            case 1: {
                return "getStringValue(Ljava/lang/Object;)Ljava/lang/String;";
            }
            case 2: {
                return "getter(Ljava/lang/Object;)Ljava/lang/Object;";
            }
            case 3:
            case 4: {
                return "test(Ljava/lang/Object;)Z";
            }
        }
        return "getterNotNull(Ljava/lang/Object;)Ljava/lang/Object;";
    }
}
