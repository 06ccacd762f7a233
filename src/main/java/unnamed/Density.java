package unnamed;

/** The screen density a layout measures with. */
public interface Density {
}
