/*
 * Runs one cmd off the calling thread and hands its result to an optional listener: the output
 * path on success, or the return code otherwise. Each execute() call starts a fresh thread that
 * runs the same command again, and both callbacks run on that thread.
 */
package com.admob.ads;

public class AsyncCmdExecutor {
    /** Held until the command ends, so its result always reaches the listener. */
    public final cmdProcessListener listener;
    public final cmd cmd;
    public final Runnable executionRunnable = new Runnable() {
        @Override
        public void run() {
            CommandResult result = cmd.execute();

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
        this.listener = listener;
    }

    public void execute() {
        Thread executionThread = new Thread(executionRunnable);
        executionThread.start();
    }
}
