/*
 * Handles PCM WAV without a frame index: start loads the file, walks RIFF chunks to read the fmt
 * fields and find the data chunk, and writeCut copies a block-aligned byte range behind a fresh
 * 44-byte header built from those fields. Duration and bitrate come straight from byteRate and
 * dataSize.
 */
package app.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * WAV: PCM samples in a RIFF file, cut on whole sample frames.
 */
public class WavFormatProcessor extends AudioProcessor {
    public byte[] data;
    public int channels, sampleRate, byteRate, blockAlign, bitsPerSample;
    public int dataOffset, dataSize;

    public static FormatHandler getFormatHandler() {
        return new FormatHandler() {
            public String[] getExtensions() {
                return new String[]{"wav"};
            }

            public AudioProcessor createProcessor() {
                return new WavFormatProcessor();
            }
        };
    }

    @Override
    public void start(File inputFile) {
        data = read(inputFile);
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 12 || !"RIFF".equals(chunkId(0)) || !"WAVE".equals(chunkId(8))) {
            throw new IllegalArgumentException("Not a WAV file");
        }
        int pos = 12;
        // Stops at the first data chunk, so a fmt chunk must come before it.
        while (pos + 8 <= data.length && dataSize == 0) {
            String id = chunkId(pos);
            int size = buffer.getInt(pos + 4);
            if ("fmt ".equals(id)) {
                // Offsets count from the chunk start, past the eight-byte header and the format
                // tag.
                channels = buffer.getShort(pos + 10);
                sampleRate = buffer.getInt(pos + 12);
                byteRate = buffer.getInt(pos + 16);
                blockAlign = buffer.getShort(pos + 20);
                bitsPerSample = buffer.getShort(pos + 22);
            } else if ("data".equals(id)) {
                dataOffset = pos + 8;
                // Clipped to the bytes actually present in the file.
                dataSize = Math.min(size, data.length - dataOffset);
            }
            // Chunk bodies are padded to even length, so an odd size skips one extra byte.
            pos += 8 + size + (size & 1);
        }
        if (byteRate == 0 || dataSize == 0) throw new IllegalArgumentException("No PCM data in " + inputFile);
        if (listener != null) listener.onProgress(1.0);
    }

    private String chunkId(int pos) {
        return new String(data, pos, 4, StandardCharsets.ISO_8859_1);
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getDurationMs() {
        // 1764000 bytes at 176400 bytes per second give 10000 ms.
        return (int) ((long) dataSize * 1000 / byteRate);
    }

    @Override
    public int getBitRate() {
        // 176400 bytes per second give 1411 kbps.
        return byteRate * 8 / 1000;
    }

    @Override
    public void writeCut(File file, int startMs, int durationMs) throws IOException {
        // Rounded down to whole blocks and clamped to the data: at 176400 bytes per second with
        // blockAlign 4, startMs 1 gives 176.
        int start = (int) Math.min(dataSize, (long) startMs * byteRate / 1000 / blockAlign * blockAlign);
        // Clamped so the range never runs past dataSize.
        int length = (int) Math.min(dataSize - start, (long) durationMs * byteRate / 1000 / blockAlign * blockAlign);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the whole file minus its eight-byte RIFF header; the fmt chunk is 16
        // bytes with format 1.
        header.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + length)
                .put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1)).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(sampleRate).putInt(byteRate)
                .putShort((short) blockAlign).putShort((short) bitsPerSample)
                .put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(length);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data, dataOffset + start, length);
        }
    }
}
