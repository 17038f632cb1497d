/*
 * Builds test audio by running ffmpeg and reads values back with ffprobe, so both must be on the
 * path; folder() gives the start test its song folder.
 */
package cydano.fusionmaker.mp3cutter;

import java.io.File;

/** Test audio files made with Debian's ffmpeg from its sine source. */
public class Tones {
    public static File make(File folder, String title, double seconds, String extension) throws Exception {
        folder.mkdirs();
        File file = new File(folder, title + "." + extension);
        // The lavfi sine source makes a 440 Hz tone at 44100 Hz of the given length, tagged with
        // the title and a fixed artist and album; -y overwrites an existing file.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100:duration=" + seconds, "-metadata", "title=" + title,
                "-metadata", "artist=Tester", "-metadata", "album=Tones", file.getPath()).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + file);
        return file;
    }

    /** One value that ffprobe reads, such as "format=duration" or "stream=bit_rate". */
    public static double probe(File file, String entry) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", entry,
                "-of", "csv=p=0", file.getPath()).start();
        // The output is read before waitFor so the process does not stall on a full pipe, and
        // csv=p=0 prints the bare value, so the text parses straight to a double.
        String value = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return Double.parseDouble(value);
    }

    /** A folder with two three-second mp3 songs. */
    public static File folder(File parent) throws Exception {
        File folder = new File(parent, "tunes");
        make(folder, "First", 3, "mp3");
        make(folder, "Second", 3, "mp3");
        return folder;
    }
}
