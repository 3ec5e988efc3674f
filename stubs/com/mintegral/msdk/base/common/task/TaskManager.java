/* Stand-in (ad SDK): runs each task on a background thread, then reports FINISH to its listener. */
package com.mintegral.msdk.base.common.task;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskManager {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<CommonTask, Future<?>> running = new ConcurrentHashMap<>();

    public TaskManager(Context context) {
    }

    public void execute(final CommonTask task, final CommonTask.OnStateChangeListener listener) {
        running.put(task, executor.submit(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(CommonTask.State.RUNNING);
                task.run();
                running.remove(task);
                listener.onStateChanged(CommonTask.State.FINISH);
            }
        }));
    }

    public void cancel(CommonTask task) {
        Future<?> future = running.remove(task);
        if (future != null && future.cancel(true)) {
            task.cancelTask();
        }
    }

    public void release() {
        for (CommonTask task : running.keySet()) {
            cancel(task);
        }
        executor.shutdownNow();
    }
}
