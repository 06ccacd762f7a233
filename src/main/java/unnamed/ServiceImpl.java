package unnamed;

/** The Service that ServiceHolder makes. */
public final class ServiceImpl implements Service {
}
