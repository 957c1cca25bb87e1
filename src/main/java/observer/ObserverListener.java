package observer;

/** Told of an observable's result: success and its data. */
public interface ObserverListener {
    void update(ObservableSource observable, boolean success, Object data);
}
