package mobi.alriro.lib.filter.gpu.util;

import java.util.LinkedList;

/**
 * Work handed in from any thread, run in order on the GL thread before the next draw.
 */
public class DrawTaskQueue {
    private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();

    public void add(Runnable task) {
        synchronized (mTasks) {
            mTasks.addLast(task);
        }
    }

    public void runAll() {
        while (true) {
            Runnable task;
            synchronized (mTasks) {
                task = mTasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
