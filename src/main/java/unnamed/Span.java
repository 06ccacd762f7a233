package unnamed;

/** A span of a layout. */
public abstract class Span {
}
