/*
 * Holds the base type for format-specific audio processors and the registry that picks one by file
 * extension. At class load the static block fills extensions and handlersByExtension from
 * decoders. open lowercases the file name, takes the text after its last dot and looks up a
 * handler. It then creates a processor, attaches the listener and calls start. Any failure along
 * that path ends in a null result.
 */
package app.audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AudioProcessor {

    /**
     * Set by open just before start is called.
     */
    public ProgressListener listener = null;
    public File outputFile = null;

    public interface FormatHandler {
        String[] getExtensions();
        AudioProcessor createProcessor();
    }

    /**
     * Order matters: if two handlers listed the same extension, the later one wins in
     * handlersByExtension while extensions would hold it twice.
     */
    public static final FormatHandler[] decoders = new FormatHandler[]{
            Mp3FormatProcessor.getFormatHandler(),
            WavFormatProcessor.getFormatHandler(),
            AacFormatProcessor.getFormatHandler(),
            AmrFormatProcessor.getFormatHandler(),
    };

    public static final ArrayList<String> extensions;
    public static final HashMap<String, FormatHandler> handlersByExtension;
    // register every handler under each extension it supports
    static {
        extensions = new ArrayList<String>();
        handlersByExtension = new HashMap<String, FormatHandler>();
        for (FormatHandler factory : decoders) {
            for (String extension : factory.getExtensions()) {
                extensions.add(extension);
                handlersByExtension.put(extension, factory);
            }
        }
    }

    /**
     * Called with the fraction of work done; how the returned boolean is used is decided by the
     * processor that calls it.
     */
    public interface ProgressListener {
        boolean onProgress(double fractionComplete);
    }

    public int getSampleRate() {
        throw null;
    }

    public int getDurationMs() {
        throw null;
    }

    public String getFormatName() {
        throw null;
    }

    public int getBitRate() {
        throw null;
    }

    public void start(File inputFile) {
        throw null;
    }
    public void writeCut(File file, int startMs, int durationMs) throws IOException {
        throw null;
    }
    public int getFrameCount() {
        throw null;
    }
    public int getFrameSize(int mFrameIndex) {
        return -1;
    }
    public int getFrameOffsets()[] {
        throw null;
    }

    // the whole file, for the processors that cut in memory
    static byte[] read(File inputFile) {
        try {
            // An I/O failure becomes an unchecked IllegalArgumentException carrying the cause, so
            // callers need no throws clause.
            return Files.readAllBytes(inputFile.toPath());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Opens a sound file with the processor registered for its extension.
     * Returns null if the file cannot be opened for any reason.
     */
    public static AudioProcessor open(String inputPath,
                                   ProgressListener progressListener)  {
        try {
            File inputFile = new File(inputPath);
            // A missing file is thrown rather than returned, so the catch below prints its stack
            // trace; the result is still null.
            if (!inputFile.exists()) {
                throw new FileNotFoundException(inputPath);
            }
            // Example: "Song.Mix.MP3" becomes "song.mix.mp3" and splits into three parts, so "mp3"
            // is looked up; "song" or "song." gives one part and returns null.
            String[] components = inputFile.getName().toLowerCase(Locale.getDefault()).split("\\.");
            if (components.length < 2) {
                return null;
            }
            FormatHandler handler = handlersByExtension.get(components[components.length - 1]);
            if (handler == null) {
                return null;
            }
            // Each call makes a new processor, and the listener is attached before start so it is
            // in place for the whole load.
            AudioProcessor processor = handler.createProcessor();
            processor.listener = progressListener;
            processor.start(inputFile);
            return processor;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
