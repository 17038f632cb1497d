package com.admob.ads;

/**
 * The outcome of a command run by AsyncCmdExecutor.
 */
public interface cmdProcessListener {
    void onSuccess(String path);

    void onFailure(int code);
}
