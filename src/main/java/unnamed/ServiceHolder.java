/*
 * Singleton supplier that creates one ServiceImpl together with the holder and returns it from
 * get; warmUp forces that creation early.
 */
package unnamed;

public final class ServiceHolder
implements ValueSupplier {

	public static final ServiceHolder instance;
	public final FixedSupplier provider;

	static {
		instance = new ServiceHolder();
	}

	public ServiceHolder() {
		provider = new FixedSupplier(new ServiceImpl());
	}

	@Override
	public final Object get() {
		return provider.value;
	}

	public static void warmUp() {
		ServiceHolder.instance.get().getClass();
	}
}
