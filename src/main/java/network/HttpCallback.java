package network;

/** Result of one request, told on the main thread: before, then success or error, then after. */
public interface HttpCallback<T> {
    void before();

    void success(T response);

    void error(String message);

    void after();

    void cancel();
}
