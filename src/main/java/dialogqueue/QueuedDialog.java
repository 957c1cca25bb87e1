package dialogqueue;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that waits its turn: requestShow puts it in one queue shared by all hosts, and the
 * queue shows one dialog at a time, the highest priority first, when that dialog canShow().
 * finish() closes it and lets the next one show. Equal dialogs (equals) are queued once.
 */
public abstract class QueuedDialog<T> {

    private static final List<QueuedDialog<?>> sQueue = new ArrayList<>();
    private static QueuedDialog<?> sCurrent;

    protected final T host;

    public QueuedDialog(T host) {
        this.host = host;
    }

    public abstract boolean canShow();

    public abstract int getPriority();

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean isShowing();

    public void requestShow() {
        synchronized (sQueue) {
            if (sCurrent != null && sCurrent.equals(this) || sQueue.contains(this)) {
                return;
            }
            int i = 0;
            while (i < sQueue.size() && sQueue.get(i).getPriority() >= getPriority()) i++;
            sQueue.add(i, this);
        }
        showNext();
    }

    public void finish() {
        synchronized (sQueue) {
            sQueue.remove(this);
            if (sCurrent == this) {
                sCurrent = null;
            }
        }
        dismiss();
        showNext();
    }

    /** Shows the first queued dialog that may show now, unless one is already up. */
    public static void showNext() {
        QueuedDialog<?> next = null;
        synchronized (sQueue) {
            if (sCurrent != null) {
                return;
            }
            for (QueuedDialog<?> d : sQueue) {
                if (d.canShow()) {
                    next = d;
                    break;
                }
            }
            if (next == null) {
                return;
            }
            sQueue.remove(next);
            sCurrent = next;
        }
        next.show();
    }
}
