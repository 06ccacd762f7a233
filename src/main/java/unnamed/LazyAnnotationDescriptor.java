/*
 * Annotation descriptor built from a module, a fully qualified name and a map of argument values.
 * Its type is computed only on first request, by a DescriptorLambda held in a Lazy with
 * PUBLICATION mode. Concurrent first calls may each run that computation, but all readers see the
 * first stored result. It always reports no source element.
 */
package unnamed;

import java.util.Map;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement;
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public final class LazyAnnotationDescriptor
implements AnnotationDescriptor {

	public final ModuleDescriptor module;
	public final FqName fqName;
	public final Map valueArguments;
	public final Lazy lazyType;

	public LazyAnnotationDescriptor(ModuleDescriptor module, FqName fqName, Map valueArguments) {
		Intrinsics.checkNotNullParameter(fqName, "fqName");
		this.module = module;
		this.fqName = fqName;
		this.valueArguments = valueArguments;
		this.lazyType = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new DescriptorLambda(this, 24));
	}

	@Override
	public final SourceElement getSource() {
		return SourceElement.NO_SOURCE;
	}

	@Override
	public final FqName getFqName() {
		return this.fqName;
	}

	@Override
	public final Map getAllValueArguments() {
		return this.valueArguments;
	}

	@Override
	public final KotlinType getType() {
		Object object = this.lazyType.getValue();
		// Fails fast if the lazy computation produced null.
		Intrinsics.checkNotNullExpressionValue(object, "<get-type>(...)");
		return (KotlinType)object;
	}
}
