/* Stand-in (ad SDK): a task that TaskManager runs in the background, or a handler runs. */
package com.mintegral.msdk.base.common.task;

public abstract class CommonTask implements Runnable {
    public enum State {
        RUNNING, FINISH, CANCEL
    }

    public interface OnStateChangeListener {
        void onStateChanged(State state);
    }

    public abstract void runTask();

    public abstract void cancelTask();

    @Override
    public void run() {
        runTask();
    }
}
