/*
 * Declares paired lock and unlock operations for implementing types to provide.
 */
package unnamed;

public interface Lockable {
    void lock();
    void unlock();
}
