/*
 * Reads AAC audio two ways: a name ending in .m4a is parsed into an MP4 movie whose sound track is
 * kept in track, and any other file goes through the inherited frame scan, with firstFrameOffset
 * and frameSize reading ADTS headers. Each metric and writeCut defers to the superclass when track
 * is null, so start decides which path the rest follows.
 */
package app.audio;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * AAC: an M4A (MP4) file through the mp4parser muxer, or raw ADTS frames in an .aac file.
 */
public class AacFormatProcessor extends FrameFormatProcessor {
    /**
     * Indexed by the four-bit sampling-frequency field of an ADTS header; frameSize rejects
     * indices 13 to 15.
     */
    static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    // the audio track of an M4A file, null for ADTS
    public Track track;

    public static FormatHandler getFormatHandler() {
        return new FormatHandler() {
            public String[] getExtensions() {
                return new String[]{"m4a", "aac"};
            }

            public AudioProcessor createProcessor() {
                return new AacFormatProcessor();
            }
        };
    }

    @Override
    public String getFormatName() {
        return track != null ? "M4A" : "AAC";
    }

    @Override
    public void start(File inputFile) {
        if (!inputFile.getName().toLowerCase().endsWith(".m4a")) {
            super.start(inputFile);
            return;
        }
        try {
            Movie movie = MovieCreator.build(inputFile.getPath());
            for (Track candidate : movie.getTracks()) {
                if ("soun".equals(candidate.getHandler())) track = candidate;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        if (track == null) throw new IllegalArgumentException("No audio track in " + inputFile);
        // Durations and cut times below are counted in timescale units.
        sampleRate = (int) track.getTrackMetaData().getTimescale();
        if (listener != null) listener.onProgress(1.0);
    }

    @Override
    public int getDurationMs() {
        // 441000 units at a timescale of 44100 give 10000 ms.
        return track == null ? super.getDurationMs() : (int) (track.getDuration() * 1000 / sampleRate);
    }

    @Override
    public int getBitRate() {
        if (track == null) return super.getBitRate();
        long bytes = 0;
        for (int i = 0; i < track.getSamples().size(); i++) bytes += track.getSamples().get(i).getSize();
        // Kilobits per second: 160000 bytes over 10000 ms give 128. Math.max avoids dividing by
        // zero.
        return (int) (bytes * 8 / Math.max(1, getDurationMs()));
    }

    @Override
    public int getFrameCount() {
        return track == null ? super.getFrameCount() : track.getSamples().size();
    }

    @Override
    public int firstFrameOffset(byte[] data) {
        // ADTS has no file header, so the scan starts at byte 0, and each frame counts as 1024
        // samples.
        samplesPerFrame = 1024;
        return 0;
    }

    @Override
    public int frameSize(byte[] data, int pos) {
        // Needs seven header bytes, twelve sync bits set and both layer bits clear.
        if (pos + 7 > data.length || (data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xf6) != 0xf0) return -1;
        int rateIndex = (data[pos + 2] >> 2) & 0xf;
        if (rateIndex >= ADTS_RATES.length) return -1;
        sampleRate = ADTS_RATES[rateIndex];
        // The 13-bit frame length, header included.
        return (data[pos + 3] & 3) << 11 | (data[pos + 4] & 0xff) << 3 | (data[pos + 5] & 0xff) >> 5;
    }

    @Override
    public void writeCut(File file, int startMs, int durationMs) throws IOException {
        if (track == null) {
            super.writeCut(file, startMs, durationMs);
            return;
        }
        long startTime = (long) startMs * sampleRate / 1000;
        long endTime = (long) (startMs + durationMs) * sampleRate / 1000;
        long time = 0;
        long from = -1, to = 0;
        long[] durations = track.getSampleDurations();
        for (int i = 0; i < durations.length && time < endTime; i++) {
            // from becomes the first sample ending after startTime: with 1024-unit samples and
            // startTime 44100, sample 43, spanning 44032 to 45056, qualifies. to ends one past the
            // last sample starting before endTime. If no sample ends after startTime, from stays
            // -1 and Math.max makes it 0.
            if (from < 0 && time + durations[i] > startTime) from = i;
            time += durations[i];
            to = i + 1;
        }
        Movie movie = new Movie();
        movie.addTrack(new ClippedTrack(track, Math.max(0, from), to));
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(file)) {
            container.writeContainer(out.getChannel());
        }
    }
}
