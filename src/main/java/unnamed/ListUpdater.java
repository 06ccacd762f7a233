/*
 * Flow collector that keeps a snapshot list of interactions that have started and not yet ended.
 * Each emitted Interaction goes through update. Start events such as enter, focus, press and drag
 * start are appended. The matching end or cancel event removes the start object it references.
 * Kind 0 tracks hover, focus and press only, while any other kind also tracks drag events. Events
 * of any other type leave the list unchanged.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ListUpdater
implements FlowCollector {

	/**
	 * Chooses which event families are tracked, one per branch of update.
	 */
	public final int kind;
	public final SnapshotStateList collection;

	public ListUpdater(SnapshotStateList collection, int kind) {
		this.kind = kind;
		this.collection = collection;
	}

	// Adds start interactions to the collection and removes the start that an end interaction refers to.
	public final Object update(Interaction event) {
		Unit unit = Unit.INSTANCE;
		int kind = this.kind;
		SnapshotStateList collection = this.collection;
		switch (kind) {
			default:
				if (event instanceof EnterInteraction) {
					collection.add(event);
				} else {
					Object item;
					if (!(event instanceof ExitInteraction)) {
						if (event instanceof FocusInteraction) {
							collection.add(event);
							return unit;
						}
						if (event instanceof UnfocusInteraction) {
							item = ((UnfocusInteraction) event).start;
						} else {
							if (event instanceof PressInteraction) {
								collection.add(event);
								return unit;
							}
							if (event instanceof ReleaseInteraction) {
								item = ((ReleaseInteraction) event).start;
							} else if (event instanceof PressCancelInteraction) {
								item = ((PressCancelInteraction) event).start;
							} else {
								if (event instanceof DragStartInteraction) {
									collection.add(event);
									return unit;
								}
								if (event instanceof DragStopInteraction) {
									item = ((DragStopInteraction) event).start;
								} else {
									if (!(event instanceof DragCancelInteraction)) {
										return unit;
									}
									item = ((DragCancelInteraction) event).start;
								}
							}
						}
					} else {
						item = ((ExitInteraction) event).start;
					}
					// Removal matches the start object carried by the end event, so an end whose
					// start was never added leaves the list as it is.
					collection.remove(item);
				}
				return unit;
			case 0:
				if (event instanceof EnterInteraction) {
					collection.add(event);
				} else {
					Object item;
					if (!(event instanceof ExitInteraction)) {
						if (event instanceof FocusInteraction) {
							collection.add(event);
							return unit;
						}
						if (event instanceof UnfocusInteraction) {
							item = ((UnfocusInteraction) event).start;
						} else {
							if (event instanceof PressInteraction) {
								collection.add(event);
								return unit;
							}
							if (event instanceof ReleaseInteraction) {
								item = ((ReleaseInteraction) event).start;
							} else {
								if (!(event instanceof PressCancelInteraction)) {
									// For kind 0, drag events and unknown types return here
									// without touching the list.
									return unit;
								}
								item = ((PressCancelInteraction) event).start;
							}
						}
					} else {
						item = ((ExitInteraction) event).start;
					}
					collection.remove(item);
				}
				return unit;
		}
	}

	@Override
	public final Object emit(Object object, Continuation continuation) {
		int kind = this.kind;
		Unit unit = Unit.INSTANCE;
		switch (kind) {
			default:
				this.update((Interaction) object);
				return unit;
			case 0:
				this.update((Interaction) object);
				return unit;
		}
	}
}
