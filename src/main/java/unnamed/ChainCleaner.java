/*
 * Declares only the contract; each subclass decides how the chain is checked and ordered.
 */
package unnamed;

import java.util.List;

/**
 * Cleans a server's certificate chain: gives the chain from the server's certificate up to a
 * trusted root that the platform verified for hostname.
 */
public abstract class ChainCleaner {
    public abstract List checkServerTrusted(String hostname, List chain);
}
