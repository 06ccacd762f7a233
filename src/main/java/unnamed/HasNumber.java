/*
 * Contract for any type that reports a single int through getNumber.
 */
package unnamed;

public interface HasNumber {
    int getNumber();
}
