/*
 * Holds what a parser expects next, in a field that can be changed.
 */
package unnamed;

/** A parser's state as error messages read it: what it expects next. */
public class TokenParser {
    public String expected;

    public TokenParser(String expected) {
        this.expected = expected;
    }
}
