package unnamed;

/**
 * Creates one ServiceImpl when the class loads; get always returns that same object.
 */
public final class ServiceHolder
implements ValueSupplier {

	public static final ServiceHolder instance;
	public final FixedSupplier provider;

	static {
		ServiceHolder serviceHolder = new ServiceHolder();
		instance = serviceHolder;
	}

	public ServiceHolder() {
		ServiceImpl serviceImpl = new ServiceImpl();
		provider = new FixedSupplier(serviceImpl);
	}

	@Override
	public final Object get() {
		return (Service) provider.value;
	}

	/**
	 * Calling this forces class loading, and so creation of the single ServiceImpl, right away.
	 */
	public static void warmUp() {
		((Service) ServiceHolder.instance.get()).getClass();
	}
}
