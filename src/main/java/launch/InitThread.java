package launch;

/** The launch's background init thread. */
public class InitThread extends Thread {

    public InitThread(Runnable task, String name) {
        super(task, name);
    }
}
