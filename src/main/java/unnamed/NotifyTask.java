/*
 * Pending task that carries a notification with its id and package name. This constructor always
 * sets tag to null. toString lists the package, id and tag.
 */
package unnamed;

import android.app.Notification;

public final class NotifyTask implements PendingTask {
    public final String toString() {
        return StringBuilders.appendAndClose(new StringBuilder("NotifyTask[packageName:").append(this.packageName).append(", id:").append(this.id).append(", tag:"), this.tag, "]");
    }
    
    public NotifyTask(final int id, final Notification notification, final String packageName) {
        this.packageName = packageName;
        this.id = id;
        this.tag = null;
        this.notification = notification;
    }
    
    public final String packageName;
    public final int id;
    public final String tag;
    public final Notification notification;
}
