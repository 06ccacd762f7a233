package unnamed;

/** Where a child stands across a column: at its start, center or end. */
public interface HorizontalAlignment {
}
