/*
 * Receives either a result or an error code with a message.
 */
package control;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailed(int errorCode, String errorMsg);
}
