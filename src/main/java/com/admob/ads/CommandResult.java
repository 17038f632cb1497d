/*
 * Holds a finished command's return code and output path; a code of 0 counts as success, and
 * AsyncCmdExecutor picks the callback from it.
 */
package com.admob.ads;

public class CommandResult {
    public static final int SUCCESSFUL_RESULT = 0;
    public final String pathToFile;
    public final int returnCode;

    public CommandResult(int returnCode, String pathToFile) {
        this.returnCode = returnCode;
        this.pathToFile = pathToFile;
    }


    public int getCode() {
        return returnCode;
    }

    public String getPath() {
        return pathToFile;
    }

    public boolean isSuccessful() {
        return returnCode == CommandResult.SUCCESSFUL_RESULT;
    }

}
