/*
 * Fluent builder contract: each setter returns a builder for chaining, and build produces the
 * final cmd.
 */
package com.admob.ads;

public interface cmdBuilder {
    public cmdBuilder overwrite();

    public cmdBuilder outputPath(String outputAbsolutePath);

    public cmdBuilder inputPaths(String[] inputAbsolutePaths);

    public cmdBuilder fastTune();

    public cmdBuilder extraCommand(String cmd);

    public cmd build();
}
