package unnamed;

/** A task queued until it can be sent. */
public interface PendingTask {
}
