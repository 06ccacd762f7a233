package unnamed;

/** The one service of the app, as ServiceHolder supplies it. */
public interface Service {
}
