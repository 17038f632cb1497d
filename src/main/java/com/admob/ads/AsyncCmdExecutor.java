package com.admob.ads;

import java.lang.ref.WeakReference;

public class AsyncCmdExecutor {
    /**
     * Held weakly so a running command does not keep the listener reachable; if it has been
     * collected, the result is dropped.
     */
    public final WeakReference<cmdProcessListener> listenerWeakReference;
    public final cmd cmd;
    public final Runnable executionRunnable = new Runnable() {
        @Override
        public void run() {
            CommandResult result = cmd.execute();

            cmdProcessListener listener = listenerWeakReference.get();
            if (listener != null) {
                if (result.isSuccessful()) {
                    listener.onSuccess(result.getPath());
                } else {
                    listener.onFailure(result.getCode());
                }
            }
        }
    };

    public AsyncCmdExecutor(cmd cmd, cmdProcessListener listener) {
        this.cmd = cmd;
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    public void execute() {
        // Each call starts a new thread that runs the same command again.
        Thread executionThread = new Thread(executionRunnable);
        executionThread.start();
    }
}
