/*
 * Flags fixed at class load; development mode is true only when the io.ktor.development property
 * parses as true.
 */
package unnamed;

public abstract class DevelopmentFlags {

	public static final boolean isBrowser = RuntimePlatform.Jvm == RuntimePlatform.Browser;
	public static final boolean isDevelopment;

	static {
		String property = System.getProperty("io.ktor.development");
		isDevelopment = property != null && Boolean.parseBoolean(property);
	}
}
