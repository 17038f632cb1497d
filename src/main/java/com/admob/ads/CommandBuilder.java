/*
 * Fluent builder for an ffmpeg argument list. Each call appends to one shared list in call order;
 * build copies that list, adds the output path at the end and wraps the result together with the
 * FfCmd runner in a cmd.
 */
package com.admob.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the ffmpeg arguments in the order of the calls; the output path comes last.
 */
public class CommandBuilder implements cmdBuilder {
    public final FfCmd ffCmd;
    public final List<String> arguments = new ArrayList<>();
    /**
     * Only the last outputPath call counts, and if it is never called, build appends null.
     */
    public String outputPath;

    public CommandBuilder(FfCmd ffCmd) {
        this.ffCmd = ffCmd;
    }

    @Override
    public cmdBuilder overwrite() {
        arguments.add("-y");
        return this;
    }

    @Override
    public cmdBuilder outputPath(String outputAbsolutePath) {
        outputPath = outputAbsolutePath;
        return this;
    }

    @Override
    public cmdBuilder inputPaths(String[] inputAbsolutePaths) {
        for (String path : inputAbsolutePaths) {
            arguments.add("-i");
            arguments.add(path);
        }
        return this;
    }

    @Override
    public cmdBuilder fastTune() {
        arguments.addAll(Arrays.asList("-preset", "ultrafast"));
        return this;
    }

    @Override
    public cmdBuilder extraCommand(String command) {
        // Trimming first keeps an empty first token out of the list; for example, " -ac 2 "
        // becomes "-ac", "2".
        arguments.addAll(Arrays.asList(command.trim().split("\\s+")));
        return this;
    }

    @Override
    public cmd build() {
        // Building from a copy leaves arguments unchanged, so build can be called again.
        List<String> line = new ArrayList<>(arguments);
        line.add(outputPath);
        return new cmd(ffCmd, line.toArray(new String[0]), outputPath);
    }
}
