/*
 * Loads two native libraries when the class initializes, then passes command arrays from process
 * to the native run; createCommand returns a builder bound to this instance.
 */
package com.admob.ads;

import app.audio.util.MediaSettings;

public class FfCmd {

    static {
        try {
            System.loadLibrary(MediaSettings.ffmpegName);
            System.loadLibrary(MediaSettings.dmcName);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private native int run(String[] cmds);

    public native int getProcessedTime();

    public native void stopffmpeg();

    public cmdBuilder createCommand() {
        return new CommandBuilder(this);
    }

    public int process(String[] cmds) {
        return run(cmds);
    }



}
