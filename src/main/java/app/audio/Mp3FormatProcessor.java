/*
 * Finds MPEG Layer III frames for the inherited scan: firstFrameOffset skips an ID3v2 tag,
 * frameSize validates each header and sets sampleRate and samplesPerFrame from it, and
 * isAudioFrame drops a leading Xing or Info frame.
 */
package app.audio;

/**
 * MP3: MPEG audio layer III frames, after an optional ID3v2 tag.
 */
public class Mp3FormatProcessor extends FrameFormatProcessor {
    static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Rows follow the version field: 3 is MPEG-1, 2 is MPEG-2, 0 is MPEG 2.5; reserved row 1 is
     * never used.
     */
    static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    public static FormatHandler getFormatHandler() {
        return new FormatHandler() {
            public String[] getExtensions() {
                return new String[]{"mp3"};
            }

            public AudioProcessor createProcessor() {
                return new Mp3FormatProcessor();
            }
        };
    }

    @Override
    public String getFormatName() {
        return "MP3";
    }

    @Override
    public int firstFrameOffset(byte[] data) {
        if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') return 0;
        // Synchsafe, seven bits per byte: size bytes 0, 0, 2, 1 give 257 and an offset of 267,
        // plus 10 when the footer flag is set.
        int size = (data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f);
        return 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
    }

    @Override
    public int frameSize(byte[] data, int pos) {
        if (pos + 4 > data.length || (data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe0) != 0xe0) return -1;
        int version = (data[pos + 1] >> 3) & 3;
        int layer = (data[pos + 1] >> 1) & 3;
        int bitrateIndex = (data[pos + 2] >> 4) & 0xf;
        int rateIndex = (data[pos + 2] >> 2) & 3;
        // Rejects the reserved version, layers other than III, free and bad bitrate indices, and
        // the reserved rate index.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) return -1;
        int rate = SAMPLE_RATES[version][rateIndex];
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex];
        int padding = (data[pos + 2] >> 1) & 1;
        sampleRate = rate;
        samplesPerFrame = version == 3 ? 1152 : 576;
        // An MPEG-1 frame at 128 kbps and 44100 Hz is 144000 * 128 / 44100 = 417 bytes, plus one
        // when padded.
        return (version == 3 ? 144000 : 72000) * bitrate / rate + padding;
    }

    // The Xing or Info frame that encoders put first describes the stream and holds no audio.
    @Override
    public boolean isAudioFrame(byte[] data, int pos, int size) {
        String head = new String(data, pos, Math.min(size, 64), java.nio.charset.StandardCharsets.ISO_8859_1);
        // Only tested while frames is empty, so only the first kept frame can be dropped.
        return !(frames.isEmpty() && (head.contains("Xing") || head.contains("Info")));
    }
}
