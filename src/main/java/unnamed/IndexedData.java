/*
 * Plain holder of final fields: an int array plus start, padding and end integers.
 */
package unnamed;

public final class IndexedData {

	public final int start;
	public final int padding;
	public final int end;
	public final int[] values;

	public IndexedData(int start, int padding, int end, int[] values) {
		this.start = start;
		this.padding = padding;
		this.end = end;
		this.values = values;
	}
}
