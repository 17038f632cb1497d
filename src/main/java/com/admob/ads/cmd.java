/*
 * Holds a finished ffmpeg argument array and its output path; execute hands the arguments to
 * FfCmd.process and pairs its return value with the path in a CommandResult.
 */
package com.admob.ads;

/**
 * An ffmpeg command line ready to run through FfCmd.
 */
public class cmd {
    public final FfCmd ffCmd;
    public final String[] arguments;
    public final String outputPath;

    public cmd(FfCmd ffCmd, String[] arguments, String outputPath) {
        this.ffCmd = ffCmd;
        this.arguments = arguments;
        this.outputPath = outputPath;
    }

    public CommandResult execute() {
        return new CommandResult(ffCmd.process(arguments), outputPath);
    }
}
