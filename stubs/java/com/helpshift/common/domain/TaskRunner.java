package com.helpshift.common.domain;

import android.os.Handler;
import android.os.Looper;

import com.helpshift.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Helpshift's task runner: UI tasks go to the main looper, serial tasks run one at a
 * time in order on a background thread, async tasks on a small pool. A failing task is logged.
 */
public class TaskRunner {

    private final Handler ui = new Handler(Looper.getMainLooper());
    private final ExecutorService serial = pool(1);
    private final ExecutorService async = pool(4);

    public void runOnUi(Task task) {
        ui.post(wrap(task));
    }

    public void runSerial(Task task) {
        serial.execute(wrap(task));
    }

    public void runAsync(Task task) {
        async.execute(wrap(task));
    }

    private static ExecutorService pool(int threads) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "Helpshift_TaskRunner");
                    thread.setDaemon(true);
                    return thread;
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    private static Runnable wrap(final Task task) {
        return () -> {
            try {
                task.execute();
            } catch (RuntimeException e) {
                Logger.debug("Helpshift_TaskRunner", "Task failed", e);
            }
        };
    }
}
