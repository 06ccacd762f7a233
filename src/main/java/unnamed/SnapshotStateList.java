package unnamed;

import java.util.ArrayList;

/** A list of state that composable content reads; here a plain list. */
public final class SnapshotStateList extends ArrayList {
}
