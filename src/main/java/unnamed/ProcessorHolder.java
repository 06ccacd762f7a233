/*
 * Singleton supplier that creates one ProcessorImpl together with the holder and returns it from
 * get; warmUp forces that creation early.
 */
package unnamed;

public final class ProcessorHolder
implements ValueSupplier {

	public static final ProcessorHolder instance;
	public final FixedSupplier provider;

	static {
		instance = new ProcessorHolder();
	}

	public ProcessorHolder() {
		provider = new FixedSupplier(new ProcessorImpl());
	}

	@Override
	public final Object get() {
		return provider.value;
	}

	public static void warmUp() {
		ProcessorHolder.instance.get().getClass();
	}
}
