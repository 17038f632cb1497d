package app.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A processor for formats made of self-contained frames (MP3, ADTS AAC, AMR): start indexes the
 * frames and writeCut copies the frames of the selection after the file's own prefix.
 */
public abstract class FrameFormatProcessor extends AudioProcessor {
    public byte[] data;
    // bytes that open every file of the format, copied before the frames
    public byte[] prefix = new byte[0];
    public final ArrayList<int[]> frames = new ArrayList<>();
    public int sampleRate;
    public int samplesPerFrame;

    /** Returns where the first frame may start, after the file's header or tag. */
    public abstract int firstFrameOffset(byte[] data);

    /** Returns the length of the frame at pos, or -1 when no valid frame starts there. */
    public abstract int frameSize(byte[] data, int pos);

    /** Whether the frame holds audio rather than stream information. */
    public boolean isAudioFrame(byte[] data, int pos, int size) {
        return true;
    }

    @Override
    public void start(File inputFile) {
        data = read(inputFile);
        int pos = firstFrameOffset(data);
        while (pos < data.length) {
            int size = frameSize(data, pos);
            if (size <= 0 || pos + size > data.length) {
                pos++;
                continue;
            }
            if (isAudioFrame(data, pos, size)) frames.add(new int[]{pos, size});
            pos += size;
            if (listener != null && frames.size() % 100 == 0 && !listener.onProgress((double) pos / data.length)) break;
        }
        if (frames.isEmpty()) throw new IllegalArgumentException("No audio frames in " + inputFile);
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getDurationMs() {
        return (int) ((long) frames.size() * samplesPerFrame * 1000 / sampleRate);
    }

    @Override
    public int getBitRate() {
        long bytes = 0;
        for (int[] frame : frames) bytes += frame[1];
        return (int) (bytes * 8 / Math.max(1, getDurationMs()));
    }

    @Override
    public int getFrameCount() {
        return frames.size();
    }

    @Override
    public int getFrameSize(int frameIndex) {
        return frames.get(frameIndex)[1];
    }

    @Override
    public void writeCut(File file, int startMs, int durationMs) throws IOException {
        int first = (int) ((long) startMs * sampleRate / 1000 / samplesPerFrame);
        int last = Math.min(frames.size(), (int) ((long) (startMs + durationMs) * sampleRate / 1000 / samplesPerFrame));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(prefix);
            for (int i = first; i < last; i++) out.write(data, frames.get(i)[0], frames.get(i)[1]);
        }
    }
}
