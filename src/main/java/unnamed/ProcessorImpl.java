package unnamed;

/** The Processor that ProcessorHolder makes. */
public final class ProcessorImpl implements Processor {
}
