/*
 * Records mono 16-bit microphone audio on its own thread and encodes it to an MP3 file through
 * LameUtil. run opens the recorder and output file, initialises the encoder, then loops reading,
 * encoding and writing until RecordConfig.recording turns false or a step fails. After that it
 * flushes the encoder, closes the file, and releases the recorder and encoder. Progress and errors
 * go to the config's Handler as empty messages with integer codes, and other threads stop or pause
 * it through the volatile flags in the shared RecordConfig.
 */
package app.mp3.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.admob.ads.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3RecordThread extends Thread {

    public final RecordConfig settings;

    public Mp3RecordThread(RecordConfig settings) {
        super();
        this.settings = settings;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        int minBuffer = AudioRecord.getMinBufferSize(settings.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // A negative size is an error result from AudioRecord; code 2 is sent and nothing is
        // opened.
        if (minBuffer < 0) {
            if (settings.handler != null) {
                settings.handler.sendEmptyMessage(2);
            }
            return;
        }

        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                settings.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);

        // Sized for five seconds of samples: 44100 Hz gives 44100*2*1*5 = 441000 shorts, though
        // each read asks for only minBuffer of them.
        short[] buffer = new short[settings.sampleRate * (16 / 8) * (1) * (5)];

        // Encoder output room: for 441000 shorts, 7200 + 441000*2*1.25 = 1,109,700 bytes.
        byte[] mp3buffer = new byte[(int) (7200 + (buffer.length * 2 * 1.25))];

        FileOutputStream output;
        try {
            output = new FileOutputStream(new File(settings.outputPath));
        } catch (FileNotFoundException e) {
            audioRecord.release();
            if (settings.handler != null) {
                settings.handler.sendEmptyMessage(3);
            }
            return;
        }

        LameUtil.init(settings.sampleRate, 1, settings.sampleRate, 32);

        // Set before starting and cleared in the outer finally, so pollers see false once the
        // thread is done.
        settings.recording = true;

        boolean finish = false;
        try {
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                // Released here rather than in the inner finally, so stop is never called on a
                // recorder that failed to start.
                audioRecord.release();
                try {
                    output.close();
                } catch (IOException ignored) {
                }
                if (settings.handler != null) {
                    settings.handler.sendEmptyMessage(4);
                }
                return;
            }
            try {
                if (settings.handler != null) {
                    settings.handler.sendEmptyMessage(0);
                }
                while (settings.recording) {
                    // spin while recording is paused
                    while (settings.paused);
                    int read = audioRecord.read(buffer, 0, minBuffer);

                    if (read < 0) {
                        if (settings.handler != null) {
                            settings.handler.sendEmptyMessage(5);
                        }
                        break;
                    } else if (read == 0) {
                        continue;
                    }
                    // The same buffer is passed for both channel arguments, as the input is mono.
                    int encodedSize = LameUtil.encode(buffer, buffer, read, mp3buffer);
                    if (encodedSize < 0) {
                        if (settings.handler != null) {
                            settings.handler.sendEmptyMessage(6);
                        }
                        break;
                    } else if (encodedSize == 0) {
                        continue;
                    }

                    try {
                        output.write(mp3buffer, 0, encodedSize);
                    } catch (IOException e) {
                        if (settings.handler != null) {
                            settings.handler.sendEmptyMessage(7);
                        }
                        break;
                    }
                }

                // Runs after the loop, including after an early break, so buffered encoder output
                // still reaches the file.
                int flushResult = LameUtil.flush(mp3buffer);
                if (flushResult < 0) {
                    if (settings.handler != null) {
                        settings.handler.sendEmptyMessage(6);
                    }
                }
                if (flushResult > 0) {
                    try {
                        output.write(mp3buffer, 0, flushResult);
                    } catch (IOException e) {
                        if (settings.handler != null) {
                            settings.handler.sendEmptyMessage(7);
                        }
                    }
                }
                try {
                    output.close();
                } catch (IOException e) {
                    if (settings.handler != null) {
                        settings.handler.sendEmptyMessage(8);
                    }
                }
                // Set even after a break for a read, encode or write error, so code 1 may follow
                // code 5, 6 or 7.
                finish = true;
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }

        } finally {
            LameUtil.close();
            settings.recording = false;
        }

        if (finish && settings.handler != null) {
            settings.handler.sendEmptyMessage(1);
        }
    }
}
