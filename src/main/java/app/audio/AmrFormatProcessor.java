/*
 * Parses AMR storage files: firstFrameOffset checks the magic line, sets wideband, keeps the magic
 * as prefix for cuts and sets 20 ms frames, and frameSize sizes each frame from its header byte.
 */
package app.audio;

import java.nio.charset.StandardCharsets;

/**
 * AMR: narrowband or wideband storage format, 20 ms frames after the "#!AMR" magic.
 */
public class AmrFormatProcessor extends FrameFormatProcessor {
    static final int[] NB_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, -1, -1, -1, -1, -1, -1, 0};
    static final int[] WB_SIZES = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, -1, -1, -1, -1, 0, 0};
    public boolean wideband;

    public static FormatHandler getFormatHandler() {
        return new FormatHandler() {
            public String[] getExtensions() {
                return new String[]{"amr"};
            }

            public AudioProcessor createProcessor() {
                return new AmrFormatProcessor();
            }
        };
    }

    @Override
    public String getFormatName() {
        return "AMR";
    }

    @Override
    public int firstFrameOffset(byte[] data) {
        String head = new String(data, 0, Math.min(9, data.length), StandardCharsets.ISO_8859_1);
        wideband = head.startsWith("#!AMR-WB\n");
        if (!wideband && !head.startsWith("#!AMR\n")) throw new IllegalArgumentException("Not an AMR file");
        prefix = (wideband ? "#!AMR-WB\n" : "#!AMR\n").getBytes(StandardCharsets.ISO_8859_1);
        sampleRate = wideband ? 16000 : 8000;
        // Fifty frames per second: 160 samples at 8000 Hz, 320 at 16000 Hz.
        samplesPerFrame = sampleRate / 50;
        return prefix.length;
    }

    @Override
    public int frameSize(byte[] data, int pos) {
        // Bits 3 to 6 of the header byte index the table. A -1 entry makes the scan skip a byte;
        // other entries add the header byte, so 0 gives a one-byte frame.
        int size = (wideband ? WB_SIZES : NB_SIZES)[(data[pos] >> 3) & 0xf];
        return size < 0 ? -1 : size + 1;
    }
}
