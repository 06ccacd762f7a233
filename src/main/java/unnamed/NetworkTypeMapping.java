/*
 * Table from NetworkType ordinals to case numbers 1 to 5; a slot left at 0 means unmapped.
 */
package unnamed;

public abstract class NetworkTypeMapping {

	public static final int[] CASE_NUMBERS = new int[NetworkType.values().length];

	static {
		try {
			// Each assignment is guarded alone, so a constant missing at run time leaves only its
			// own slot at 0.
			CASE_NUMBERS[NetworkType.NOT_REQUIRED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			CASE_NUMBERS[NetworkType.CONNECTED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			CASE_NUMBERS[NetworkType.UNMETERED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			CASE_NUMBERS[NetworkType.NOT_ROAMING.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			CASE_NUMBERS[NetworkType.METERED.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}
}
