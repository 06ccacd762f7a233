package unnamed;

/** Controls a media session from outside it. */
public interface SessionController {
}
