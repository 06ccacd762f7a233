package unnamed;

/** A scope that composable content runs in. */
public interface BaseScope {
}
