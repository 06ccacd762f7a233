/*
 * Single-method callback for a refresh request.
 */
package unnamed;

public interface RefreshListener {
    public void onRefresh();
}
