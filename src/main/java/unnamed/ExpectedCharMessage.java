/*
 * Zero-argument function that builds a message naming what the parser expected and the character
 * actually read; the text is only produced when invoke is called.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ExpectedCharMessage extends Lambda implements Function0 {
    public final Object invoke() {
        return "Expected " + this.parser.expected + " but got " + this.actual;
    }
    
    public ExpectedCharMessage(final TokenParser parser, final char actual) {
        super(0);
        this.parser = parser;
        this.actual = actual;
    }
    
    public final char actual;
    public final TokenParser parser;
}
