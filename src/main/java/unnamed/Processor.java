package unnamed;

/** The one processor of the app, as ProcessorHolder supplies it. */
public interface Processor {
}
