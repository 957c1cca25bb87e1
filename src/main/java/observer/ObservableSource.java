/*
 * Keeps a list of observers and tells each one of a result, passing itself along.
 */
package observer;

import java.util.ArrayList;

/** Something whose results its observers are told of. */
public class ObservableSource {

    private final ArrayList<ObserverListener> mObservers = new ArrayList<>();

    public synchronized void addObserver(ObserverListener listener) {
        mObservers.add(listener);
    }

    public synchronized void removeObserver(ObserverListener listener) {
        mObservers.remove(listener);
    }

    public void notifyObservers(boolean success, Object data) {
        ArrayList<ObserverListener> observers;
        synchronized (this) {
            // Copying under the lock lets listeners add or remove observers while being notified,
            // and the lock stays free during the calls. A listener added twice is told twice.
            observers = new ArrayList<>(mObservers);
        }
        for (ObserverListener listener : observers) {
            listener.update(this, success, data);
        }
    }
}
