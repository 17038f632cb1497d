/*
 * Checks that AudioProcessor opens each supported audio format, reports its length, and writes a
 * cut that ffprobe reads back with the right length and container. It also checks that unreadable
 * input gives no processor. The mp3, wav, m4a and aac tones come from Tones.make, and amr() builds
 * the AMR file byte by byte. Every song is expected to last three seconds.
 */
package cydano.fusionmaker.mp3cutter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FormatProcessorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    // An AMR-NB file by hand (no AMR encoder here): 150 frames of 20 ms in mode 12.2 kbit/s.
    File amr(int frames) throws Exception {
        File file = temp.newFile("tone.amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("ISO-8859-1"));
            for (int i = 0; i < frames; i++) {
                // Each frame is one header byte followed by 31 zero bytes, so 150 frames of 20 ms
                // give the 3000 ms that checkCut expects.
                out.write(0x3c);
                out.write(new byte[31]);
            }
        }
        return file;
    }

    void checkCut(File song, String format) throws Exception {
        List<Double> progress = new ArrayList<>();
        // The listener records each progress fraction and always answers true.
        AudioProcessor processor = AudioProcessor.open(song.getPath(), fraction -> progress.add(fraction) || true);
        assertEquals(song.getName(), 3000, processor.getDurationMs(), 60);
        File cut = new File(temp.getRoot(), "cut-" + song.getName());
        processor.writeCut(cut, 1000, 1000);
        // The cut must last one second, within 0.07 s, by the format duration that Tones.probe
        // reports.
        assertEquals(song.getName(), 1.0, Tones.probe(cut, "format=duration"), 0.07);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", cut.getPath()).start();
        // ffprobe prints the container name, which must contain the expected format word.
        assertTrue(new String(probe.getInputStream().readAllBytes()).contains(format));
        // Progress reports are required only for the non-AMR formats.
        if (!song.getName().endsWith(".amr")) assertTrue(song.getName(), !progress.isEmpty());
    }

    @Test
    public void eachFormatReadsItsFramesAndWritesAValidCut() throws Exception {
        checkCut(Tones.make(temp.getRoot(), "tone", 3, "mp3"), "mp3");
        checkCut(Tones.make(temp.getRoot(), "tone", 3, "wav"), "wav");
        checkCut(Tones.make(temp.getRoot(), "tone", 3, "m4a"), "m4a");
        checkCut(Tones.make(temp.getRoot(), "tone", 3, "aac"), "aac");
        checkCut(amr(150), "amr");
    }

    @Test
    public void filesThatCannotBeReadGiveNoProcessor() throws Exception {
        // Each of these must give null, even with a null listener: 8192 zero bytes under an mp3
        // name, an empty .ogg, a path that does not exist, and an empty file with no extension.
        File zeros = temp.newFile("zeros.mp3");
        try (FileOutputStream out = new FileOutputStream(zeros)) {
            out.write(new byte[8192]);
        }
        assertNull(AudioProcessor.open(zeros.getPath(), null));
        assertNull(AudioProcessor.open(temp.newFile("song.ogg").getPath(), null));
        assertNull(AudioProcessor.open(new File(temp.getRoot(), "missing.mp3").getPath(), null));
        assertNull(AudioProcessor.open(temp.newFile("noextension").getPath(), null));
    }
}
