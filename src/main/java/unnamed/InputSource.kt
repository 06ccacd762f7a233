/*
 * Declaration order is the priority: InputState compares these with >, so reordering changes which
 * action wins.
 */
package unnamed

/** Who runs an input action, lowest priority first. */
enum class InputSource {
    Default,
    UserInput,
    PreventUserInput,
}
