package unnamed;

/** Something the user does with a component: the start or the end of a hover, focus, press or drag. */
public interface Interaction {
}
