/*
 * Records audio to one fixed mp3 path in a dialog, using a start/pause button and a stop button
 * that move through the three RecordState values. Starting launches an Mp3RecordThread on the
 * shared RecordConfig; pausing, resuming and stopping only set its paused and recording flags. A
 * main-thread runnable shows the elapsed time minus paused time. When stopped inside AudioEditor,
 * the dialog schedules a scan and a path load of the recording, then removes itself.
 */
package app.filebrowser;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skyfishjy.library.RippleBackground;

import java.io.File;

import cydano.fusionmaker.mp3cutter.R;
import cydano.fusionmaker.mp3cutter.cut.AudioEditor;

import app.audio.ScanFileTask;
import app.audio.ApplyPathTask;
import app.mp3.tools.Mp3RecordThread;
import app.mp3.tools.RecordConfig;

public class RecordDialogFragment extends DialogFragment {
    /**
     * The dialog starts stopped. The record button moves between started and paused, and stop
     * returns to stopped.
     */
    public RecordState state=RecordState.RECSTOPPED;
    public String recordDir = Environment.getExternalStorageDirectory()+"/FusionMaker/drawable_record/";
    /**
     * Every recording uses this path, and stop hands it to the editor.
     */
    public String recordPath = Environment.getExternalStorageDirectory()+"/FusionMaker/drawable_record/lins.mp3";
    public long startTime = 0;
    public long pauseStart = 0;
    public long resumeTime = 0;
    /**
     * The timer shows now minus startTime minus pausedDuration. Only a fresh start resets these
     * values.
     */
    public long pausedDuration = 0;
    public RippleBackground ripple;
    public TextView timerText;
    /**
     * The one config shared with the recording thread. The buttons steer that thread only through
     * its paused and recording flags.
     */
    public RecordConfig recorder = new RecordConfig(recordDir, recordPath, 32000);
    public Handler handler = new Handler();
    /**
     * For 75,430 ms it shows 75 s as minutes 1 and seconds 15, and 430 ms as hundredths 43, giving
     * "01:15:43". It reposts itself every 100 ms until removeCallbacks stops it.
     */
    public Runnable timerTick = new Runnable() {
        public void run() {
            long millis = System.currentTimeMillis() - startTime-pausedDuration;
            int mills = (int) (millis % 1000 / 10);
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            timerText.setText(String.format("%02d:%02d:%02d", minutes, seconds,mills));
            handler.postDelayed(this, 100);
        }
    };
    public RecordDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container,
                false);
        // Color 0 is fully transparent, so only the layout's own views show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ripple= view.findViewById(R.id.riplebg);
        timerText = view.findViewById(R.id.record_audio_timer);
         final FloatingActionButton stop = view.findViewById(R.id.fab_stop);
        final FloatingActionButton record = view.findViewById(R.id.fab_record);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop acts only while recording or paused.
                if (state== RecordState.RECSTARTED||state== RecordState.RECPAUSED) {
                    if (recorder != null) {
                        recorder.paused = false;
                        recorder.recording = false;
                    }
                    state= RecordState.RECSTOPPED;
                    if (handler != null) handler.removeCallbacks(timerTick);
                    ripple.stopRippleAnimation();
                    record.setImageResource(R.drawable.drawable_startrec);
                    stop.setImageResource(R.drawable.drawable_stoprec);
                    // The hand-off happens only in AudioEditor. Any other host keeps the dialog
                    // open after stop.
                    if (getActivity() instanceof AudioEditor) {
                        AudioEditor editor=(AudioEditor)getActivity();
                        File file = new File(RecordDialogFragment.this.recordPath);
                        String filepath = file.getAbsolutePath();
                        String title = editor.getString(R.string.record);
                        editor.fileTitle = title;
                        // The scan is posted to run before the path is applied, at 400 ms against
                        // 1000 ms.
                        editor.handler.postDelayed(new ScanFileTask(editor,filepath), 400);
                        editor.handler.postDelayed(new ApplyPathTask(editor,filepath), 1000);
                        getActivity().getSupportFragmentManager().beginTransaction().remove(RecordDialogFragment.this).commit();
                    }
                }
            }
        });
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record button cycles from started to paused, from paused to started, and
                // from stopped to started.
                if (state==RecordState.RECSTARTED) {
                    state= RecordState.RECPAUSED;
                    pauseStart = System.currentTimeMillis();
                    if (handler != null) handler.removeCallbacks(timerTick);
                    if (ripple != null) ripple.stopRippleAnimation();
                    if (recorder != null) {
                        recorder.paused = true;
                    }
                    ripple.stopRippleAnimation();
                    record.setImageResource(R.drawable.drawable_startrec);
                } else if (state==RecordState.RECPAUSED) {
                    resumeTime = System.currentTimeMillis();
                    // Paused time accumulates across pauses. A pause at 10,000 ms and a resume at
                    // 13,000 ms add 3,000 ms, so the timer continues where it stopped.
                    pausedDuration=pausedDuration+ resumeTime - pauseStart;
                    if (handler != null) handler.postDelayed(timerTick, 0);
                    if (ripple != null) ripple.startRippleAnimation();
                    if (recorder != null) {
                        recorder.paused = false;
                    }
                    state= RecordState.RECSTARTED;
                    ripple.startRippleAnimation();
                    record.setImageResource(R.drawable.drawable_pauserec);
                } else if (state==RecordState.RECSTOPPED) {
                    startTime = System.currentTimeMillis();
                    pausedDuration = 0;
                    if (handler != null) handler.postDelayed(timerTick, 0);
                    if (ripple != null) ripple.setVisibility(View.VISIBLE);
                    if (recorder != null) {
                        // A new thread starts only if the recorder is not already recording.
                        if (!recorder.recording) {
                            new Mp3RecordThread(recorder).start();
                        }
                    }
                    state= RecordState.RECSTARTED;
                    ripple.startRippleAnimation();
                    record.setImageResource(R.drawable.drawable_pauserec);
                    stop.setImageResource(R.drawable.drawable_stoprecact);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the dialog stops the timer and clears both flags, which ends any recording.
        if (handler != null) handler.removeCallbacks(timerTick);
        if (recorder != null) {
            recorder.paused = false;
            recorder.recording = false;
        }

    }

    public enum RecordState{
        RECSTARTED,RECSTOPPED,RECPAUSED;
    }

}
