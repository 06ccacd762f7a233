package unnamed;

/**
 * Creates one ProcessorImpl when the class loads; get always returns that same object.
 */
public final class ProcessorHolder
implements ValueSupplier {

	public static final ProcessorHolder instance;
	public final FixedSupplier provider;

	static {
		ProcessorHolder processorHolder = new ProcessorHolder();
		instance = processorHolder;
	}

	public ProcessorHolder() {
		ProcessorImpl processorImpl = new ProcessorImpl();
		provider = new FixedSupplier(processorImpl);
	}

	@Override
	public final Object get() {
		return (Processor) provider.value;
	}

	/**
	 * Calling this forces creation of the single ProcessorImpl now.
	 */
	public static void warmUp() {
		((Processor) ProcessorHolder.instance.get()).getClass();
	}
}
