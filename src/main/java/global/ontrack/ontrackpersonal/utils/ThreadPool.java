/*
 * Runs submitted Runnables on one shared fixed pool of 100 threads created at class load.
 */
package global.ontrack.ontrackpersonal.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool
{
    private static ExecutorService pool = Executors.newFixedThreadPool(100);
    private ThreadPool()
    {
    }

    public static void submit(Runnable worker)
    {
        pool.submit(worker);
    }
}
