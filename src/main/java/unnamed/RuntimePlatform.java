/*
 * Names the four runtimes the code may target, as plain enum constants.
 */
package unnamed;

/** The platforms the code can run on. */
public enum RuntimePlatform {
    Jvm,
    Native,
    Browser,
    Node
}
