/*
 * A Thread built from a group, task, name and stack size, all passed unchanged.
 */
package threading;

public class WorkerThread extends Thread {

    public WorkerThread(ThreadGroup group, Runnable runnable, String name, long stackSize) {
        super(group, runnable, name, stackSize);
    }
}
