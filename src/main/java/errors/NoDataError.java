package errors;

/** A response that carried nothing usable. */
public class NoDataError extends Exception {
    public static final NoDataError INSTANCE = new NoDataError();

    private NoDataError() {
        super("no data");
    }
}
