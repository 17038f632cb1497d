/*
 * Runs audio trim and merge jobs for clients that bind through LocalBinder: TrimSong or mergeSongs
 * builds an FfCmd command and runs it on a worker thread through AsyncCmdExecutor. While a job
 * runs, isServiceRunning refuses a second one, and a self-repeating Handler message refreshes a
 * foreground notification with progress from FfCmd's processed seconds against the input duration.
 * Job state lives in static fields here and in MediaSettings, so the static FFCMD_Finished can act
 * without an instance. Results, cancels and shutdown travel as EventBus strings, and the service
 * stops itself when a job ends, fails or is closed.
 */
package com.admob.ads;

import app.ui.TextCodec;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.audio.util.MediaSettings;

import app.media.MediaItem;

import helpers.text.builder.util.TextHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import cydano.fusionmaker.mp3cutter.ActivityHome;
import cydano.fusionmaker.mp3cutter.R;

import org.greenrobot.eventbus.ThreadMode;

public class CmdService extends Service {
    /**
     * Message code for the notification refresh loop; queueNextRefresh keeps at most one such
     * message pending.
     */
    public static final int REFRESH = 9;
    public static final int PROCESS_END = -8;
    /**
     * Static so FFCMD_Finished can read it without an instance; set from each start intent in
     * onStartCommand.
     */
    public static int processType;
    public final static String TAG = "CmdService";
    /**
     * The same id is used on every startForeground call, so each refresh replaces the one
     * notification instead of adding another.
     */
    public static final int ONGOING_NOTIFICATION_ID = 133;
    /**
     * EventBus event that makes the registered instance stop itself; posted by FFCMD_Finished.
     */
    public final static String CLOSE_SERVICE = "video.player.music.action_closeservice";
    /**
     * Intent action sent by the notification's close button back to this service.
     */
    public final static String CLOSE_ACTION = "video.player.music.action_close";

    /**
     * Static, so one listener is shared by every instance and stays set after the service is
     * destroyed until setListener replaces it.
     */
    public static CmdService.EventListener mEventListener;
    /**
     * Output path of the current job; it is also rescanned when the exit or Trimmed events arrive.
     */
    public String out;
    /**
     * True from job start until its callback, a cancel or a failed space check; TrimSong and
     * mergeSongs refuse to start while it is set.
     */
    public boolean isServiceRunning = false;
    /**
     * Last start id from onStartCommand, handed to stopSelf so a stop only takes effect for the
     * latest start request.
     */
    public int mServiceStartId = -1;
    public NotificationManager nManager;
    public final IBinder mBinder = new CmdService.LocalBinder();
    public int CODE_DECODE_FAILED = -6;
    public String ff_command;
    public FfCmd ffCmd = new FfCmd();

    /**
     * Returns a whole percentage from getProcessedTime over the input duration. Example: 30 s
     * processed of a 120000 ms input gives 30 / 120 * 100 = 25. A result of 0, including when no
     * job runs, is reported as 1, and anything above 100 is reported as 0.
     */
    public int getProgress() {
        int progressPct = 0;

        // totalDurationInSec holds milliseconds and the processed time seconds, so the duration is
        // turned into whole seconds, as in updateNotification.
        float percentage = ((float) getProcessedTime() / (float) (totalDurationInSec / 1000)) * 100f;
        progressPct = (int) percentage;

        if (progressPct == 0) {
            progressPct = 1;
        } else if (progressPct > 100) {
            progressPct = 0;
        }
        return progressPct;
    }

    /**
     * Input duration in milliseconds despite the name: summed by getInputFiles, or the single
     * input's length in TrimSong.
     */
    public int totalDurationInSec = 0;
    /**
     * Collects the input paths in list order and sums their metadata durations into
     * totalDurationInSec. Example: inputs of 60000 and 90000 ms give 150000. An entry whose
     * metadata can't be read stays in the array but adds nothing and clears is_duration_available;
     * an empty list yields an empty array and a total of 0.
     */
    private String[] getInputFiles(ArrayList<MediaItem> inputVideos) {
        totalDurationInSec = 0;
        ArrayList<String> inputVideoStreams = new ArrayList<>(inputVideos.size());

        String time = "0";
        for (MediaItem entry : inputVideos) {
            inputVideoStreams.add(entry.path);
            try {
                Uri songUri = Uri.parse(entry.path);
                mmr.setDataSource(this, songUri);
                time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                totalDurationInSec += Integer.parseInt(time);
            } catch (Exception e) {
                is_duration_available = false;
                time = "0";
            }
        }

        // Releases the retriever and makes a fresh one for the next job.
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mmr = new MediaMetadataRetriever();

        return inputVideoStreams.toArray(new String[0]);
    }

    public boolean getIsProcessRunning() {
        return isServiceRunning;
    }

    public int getProcessTyepe() {
        return processType;
    }

    /**
     * Created in onCreate and replaced after each merge's release, so it must exist before
     * TrimSong or mergeSongs run.
     */
    public MediaMetadataRetriever mmr;
    /**
     * Cleared when any merge input lacks a readable duration.
     */
    public boolean is_duration_available;
    /**
     * Last processed time in seconds read for the notification.
     */
    public int timeCovered;
    public boolean bull_timeCovered = false;
    public boolean forceStopCalled = false;
    /**
     * Built on the thread that constructs the service, the main thread, so notification updates
     * and listener progress run there. Each REFRESH redraws and requeues itself, and the loop ends
     * only when REFRESH messages are removed.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    updateNotification();
                    queueNextRefresh(800);
                    break;
            }
        }
    };

    /**
     * Seconds processed so far as reported by FfCmd, or 0 while no job runs.
     */
    public int getProcessedTime() {
        int processed_time = 0;

        if (ffCmd != null && isServiceRunning) {
            processed_time = ffCmd.getProcessedTime();
        }
        return processed_time;
    }

    /**
     * Dropping any pending REFRESH before sending keeps a single loop even when a job start and
     * the handler both schedule one.
     */
    private void queueNextRefresh(long delay) {
        Message msg = mHandler.obtainMessage(REFRESH);
        mHandler.removeMessages(REFRESH);
        mHandler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers for the string events handled in onMessageEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mmr = new MediaMetadataRetriever();
        // The flag is static, so this resets any value left by an earlier instance.
        MediaSettings.isProcessing = false;
    }

    /**
     * Cuts the input between outputSt and outputEd, both numeric strings, with fades, padding and
     * volume into trimmedDir/songTitle.mp3. Bundle keys read are fadein, fadeout, bitrate, si, so
     * and vol, where vol is a whole percent. When a job is already running it only shows a toast.
     */
    public void TrimSong(final String songTitle, String input, String outputSt, String outputEd, Bundle mBundle) {
        if (isServiceRunning) {
            Toast.makeText(CmdService.this, R.string.merging, Toast.LENGTH_LONG).show();
        } else {
            // defaultTitle lets a cancel and FFCMD_Finished rebuild the output path later.
            MediaSettings.defaultTitle = songTitle;
            MediaSettings.isProcessing = true;
            MediaSettings.cancelled = false;
            out = MediaSettings.trimmedDir + "/" + songTitle + ".mp3";

            int fadein = mBundle.getInt("fadein");
            int fadeout = mBundle.getInt("fadeout");

            String bitrate = mBundle.getString("bitrate");
            int si = mBundle.getInt("si");
            int so = mBundle.getInt("so");
            double vol = mBundle.getInt("vol");
            // Percent to factor: 150 becomes 1.5, which the pattern below prints as 1.5, and 100
            // prints as 1.
            vol = vol / 100.0;
            DecimalFormat decimalFormat = new DecimalFormat("###.##");

            // The fixed filter fragments are kept encoded, decoded by TextCodec at run time, then
            // spliced with the numbers below.
            String format = "LWZpbHRlcl9jb21wbGV4IGFldmFsc3JjPTA6ZD0%3D%0A";
            format = TextCodec.decode(format);
            String str3 = "W3NpbGVuY2VdO1swOmFdYXRyaW09c3RhcnQ9%0A";
            str3 = TextCodec.decode(str3);
            String str2 = "W3NpbGVuY2UyXTtbc2lsZW5jZV1bYTBdW3NpbGVuY2UyXWNvbmNhdD1uPTM6dj0wOmE9MSx2b2x1%0AbWU9%0A";
            str2 = TextCodec.decode(str2);
            String str5 = "W291dF0gLW1hcCBbb3V0XSAtdm4gLWNvZGVjOmEgbGlibXAzbGFtZSAtYWMgMiA%3D%0A";
            str5 = TextCodec.decode(str5);
            // Fade-in starts at the rounded trim start: 12.4 gives 12.
            String StartSt_FAI = String.valueOf(Math.round(Double.parseDouble(outputSt)));
            // Fade-out starts fadeout seconds before the trim end: an end of 95.6 with fadeout 3
            // gives 92.6, rounded to 93.
            Double DEndEd_FAO = Double.parseDouble(outputEd) - (double) fadeout;
            String EndSt_FAO = String.valueOf(Math.round(DEndEd_FAO));

            // Without a bitrate in the bundle, the output is encoded at 128k.
            if (bitrate == null) {
                bitrate = "-b:a 128k";
            }

            String str = format + si + str3 + outputSt + ":end=" + outputEd + ",afade=in:st=" + StartSt_FAI + ":d=" + fadein + ",afade=out:st=" + EndSt_FAO + ":d=" + fadeout + "[a0];aevalsrc=0:d=" + so + str2 + decimalFormat.format(vol) + str5 + bitrate;
            Uri songUri = Uri.parse(input);
            mmr.setDataSource(this, songUri);
            String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Progress is measured against the whole input's length in milliseconds, not the
            // trimmed span.
            totalDurationInSec = Integer.parseInt(time);
            // Set before the command starts, so a second request during this one is refused.
            isServiceRunning = true;

            // Shown as the notification title until the first percentage replaces it.
            inputFilePath = input;

            cmd cmd = ffCmd.createCommand()
                    .inputPaths(new String[]{input})
                    .overwrite()
                    .extraCommand(str)
                    .outputPath(out)
                    .build();
            // Both callbacks run on the executor's worker thread. In either case the refresh loop
            // is cancelled and the service is asked to stop; on success the output is also
            // rescanned so it appears in the media library, and ffexe is posted.
            new AsyncCmdExecutor(cmd, new cmdProcessListener() {
                @Override
                public void onSuccess(String s) {
                    isServiceRunning = false;
                    mHandler.removeMessages(REFRESH);
                    stop();
                    MediaSettings.scanMediaFile(CmdService.this, out);
                    EventBus.getDefault().post("ffexe");
                }

                @Override
                public void onFailure(int errorCode) {
                    isServiceRunning = false;
                    mHandler.removeMessages(REFRESH);
                    stop();
                }
            }).execute();

            // The immediate update puts the service in the foreground at once, and the loop takes
            // over 200 ms later.
            queueNextRefresh(200);
            updateNotification();
        }

    }

    // Estimated output size in MB at 128 kbps plus a 10% margin, compared to free space.
    private boolean SdcardHaveSpace(int duration) {
        // Integer steps come first, then float: 150000 ms gives 150 * 128 / 8 = 2400, / 1025 ≈
        // 2.34 MB, and with the 10% margin ≈ 2.58 MB. Sub-second remainders are dropped.
        float abt_size = duration / 1000 * 128 / 8 / 1025.0f;
        // Usable bytes are turned into whole megabytes before the comparison.
        float sdcard_m = (float) (Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024));
        float ME_size = 10;
        float mb = ME_size;
        float megabytes = mb * abt_size / 100 + abt_size;
        if (megabytes > sdcard_m) {
            return false;
        }
        return true;
    }

    /**
     * Concatenates the given files in list order into mergedDir/songTitle.mp3 at
     * MediaSettings.defaultBitrate kbps. The processing flags are set even when a running job
     * causes the request to be refused with a toast.
     */
    public void mergeSongs(ArrayList<MediaItem> audioFiles, final String songTitle) {
        MediaSettings.isProcessing = true;
        MediaSettings.cancelled = false;
        if (isServiceRunning) {
            Toast.makeText(CmdService.this, R.string.merging, Toast.LENGTH_LONG).show();
        } else {
            out = MediaSettings.mergedDir + "/" + songTitle + ".mp3";
            // concat uses n equal to the input count, no video and one audio stream, which is
            // mapped as the only output stream.
            String str = "-err_detect ignore_err -filter_complex concat=n=" + audioFiles.size() + ":v=0:a=1[a] -map [a] -codec:a libmp3lame -b:a " + MediaSettings.defaultBitrate + "k";

            // Marked running before the durations are read, so a concurrent request is refused
            // during the check.
            isServiceRunning = true;
            String[] extend_files = getInputFiles(audioFiles);
            // With no readable durations the estimate is 0 and the check passes.
            if (SdcardHaveSpace(totalDurationInSec)) {
                cmd cmd = ffCmd.createCommand()
                        .inputPaths(extend_files)
                        .overwrite()
                        .extraCommand(str)
                        .outputPath(out)
                        .build();
                new AsyncCmdExecutor(cmd, new cmdProcessListener() {
                    @Override
                    public void onSuccess(String s) {
                        // The shutdown matches the failure path; the rescan and filecretd event
                        // happen only here.
                        isServiceRunning = false;
                        mHandler.removeMessages(REFRESH);
                        stop();
                        MediaSettings.scanMediaFile(CmdService.this, out);
                        // the lists reload with the new file
                        EventBus.getDefault().post("filecretd");
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        isServiceRunning = false;
                        mHandler.removeMessages(REFRESH);
                        stop();
                        // A cancelled merge was already answered by the cancel itself.
                        if (!MediaSettings.cancelled) EventBus.getDefault().post("failedmerge");
                        MediaSettings.isProcessing = false;
                    }
                }).execute();

                queueNextRefresh(200);
                updateNotification();
            } else {
                // Not enough room: the job never starts, clients get nspace, and the service
                // stops.
                EventBus.getDefault().post("nspace");
                isServiceRunning = false;
                mHandler.removeMessages(REFRESH);
                stop();
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        // NotificationChannels are required for Notifications on O (API 26) and above.
        // The id of the channel.
        String channelId = "my_service";
        NotificationChannel channel = nManager.getNotificationChannel(channelId);
        if (channel == null) {
            // The user-visible name of the channel.
            CharSequence channelName = getString(R.string.app_name);
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(Color.BLUE);
            channel.enableLights(false);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            nManager.createNotificationChannel(channel);
        }
        return channelId;
    }

    /**
     * Rebuilds and reposts the foreground notification. While the input duration is known, it
     * shows and reports a rounded percentage; otherwise it shows the decoded input file name.
     */
    private void updateNotification() {

        try {
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);

            contentView.setImageViewResource(R.id.albumArt, R.drawable.ic_launcher);

            // Default title, overwritten below once a duration is known.
            contentView.setTextViewText(R.id.trackname, MediaSettings.decodeFileName(inputFilePath));
            if (totalDurationInSec > 0) {

                timeCovered = ffCmd.getProcessedTime();

                // Rounded, unlike getProgress: 45 s of 180000 ms gives 25. It is not clamped to
                // 100.
                int progress = Math.round((float) timeCovered / (float) (totalDurationInSec / 1000) * 100f);

                if (mEventListener != null) {
                    // Called on the handler's thread at each refresh.
                    mEventListener.onProgress(progress);
                }

                contentView.setTextViewText(R.id.trackname, getString(R.string.processing) + " " + progress + "%");
            }

            ComponentName cn = new ComponentName(this, CmdService.class);

            // Tapping close sends CLOSE_ACTION back to this service, where handleCommand acts on
            // it.
            Intent closepintent = new Intent(CLOSE_ACTION);
            closepintent.setComponent(cn);
            contentView.setOnClickPendingIntent(R.id.close, PendingIntent.getService(this, 0, closepintent, 0));

            String CHANNEL_ID = "";
            Notification.Builder mBuilder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CHANNEL_ID = createNotificationChannel();
                mBuilder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                mBuilder = new Notification.Builder(this);
            }

            mBuilder.setSmallIcon(R.drawable.ic_play_sb).setAutoCancel(false).setOngoing(true);

            // Tapping the body opens ActivityHome.
            contentView.setOnClickPendingIntent(R.id.content, PendingIntent.getActivity(this, 0,
                    new Intent(this, ActivityHome.class), PendingIntent.FLAG_UPDATE_CURRENT));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            Notification notification = mBuilder.build();
            notification.contentView = contentView;

            // Repeated with the same id, this replaces the shown notification and keeps the
            // service in the foreground.
            startForeground(ONGOING_NOTIFICATION_ID, notification);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) { // Catch other exceptions here
            e.printStackTrace();
        }
    }

    public String inputFilePath = "";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept for stop(), which passes it to stopSelf.
        mServiceStartId = startId;

        if (intent != null) {

            String action = intent.getAction();

            // A start intent with the type extra sets processType; one without it, such as the
            // notification's close, keeps the running job's type. It starts as 0, the merged output.
            processType = intent.getIntExtra(MediaSettings.processTypeKey, processType);

            if (action != null) {
                handleCommand(action);
            }

        }

        // A killed service is not restarted, so an interrupted job is not resumed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Only CLOSE_ACTION does anything: it cancels the job and removes its partial output.
     * cancelled is set first, so the failure callback skips failedmerge and FFCMD_Finished deletes
     * instead of reporting. The file comes from processType (0 merged, otherwise trimmed) and
     * defaultTitle. Clients get canmer, and ffmpeg itself is stopped only when the service is
     * destroyed, in onDestroy.
     */
    public void handleCommand(String action) {
        switch (action) {
            case CLOSE_ACTION:
                MediaSettings.cancelled = true;
                isServiceRunning = false;
                mHandler.removeMessages(REFRESH);
                File file;
                if (processType == 0) {
                    file = new File(TextHelper.concat(new StringBuilder().append(MediaSettings.mergedDir).append("/"), MediaSettings.defaultTitle, ".mp3"));
                } else {
                    file = new File(TextHelper.concat(new StringBuilder().append(MediaSettings.trimmedDir).append("/"), MediaSettings.defaultTitle, ".mp3"));
                }

                if (file.exists()) {
                    file.delete();
                }
                EventBus.getDefault().post("canmer");
                stop();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Keep the service alive while a process is still running.
        if (isServiceRunning)
            return true;
        // Returning true on both paths means a later bind goes through onRebind.
        stop();
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    /**
     * Binding from the same process returns the service itself, so clients call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public CmdService getService() {
            return CmdService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void stop() {
        // Synchronized on the service because worker-thread callbacks and main-thread events can
        // both call it.
        synchronized (CmdService.this) {
            stopSelf(mServiceStartId);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the refresh loop and stops any ffmpeg run still going before dropping the
        // EventBus registration.
        mHandler.removeMessages(REFRESH);
        if (ffCmd != null)
            ffCmd.stopffmpeg();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. The exit and Trimmed events, posted by FFCMD_Finished, rescan
     * out so the finished file shows in the media library; CLOSE_SERVICE stops the service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event != null) {
            switch (event) {
                case CLOSE_SERVICE:
                    stop();
                    break;
                case "exit":
                    MediaSettings.scanMediaFile(this, out);
                    break;
                case "Trimmed":
                    MediaSettings.scanMediaFile(this, out);
                    break;
                default:
                    break;
            }
        }
    }

    @Keep
    public static void FFCMD_Finished(String result) {
        // cancelled false means a normal finish; true means the job was closed, so the partial
        // file is deleted.
        if (!MediaSettings.cancelled) {
            if (processType == 1) {
                EventBus.getDefault().post("Trimmed");
            } else {
                EventBus.getDefault().post("exit");
            }
        } else {
            File file;
            if (processType == 0) {
                file = new File(TextHelper.concat(new StringBuilder().append(MediaSettings.mergedDir).append("/"), MediaSettings.defaultTitle, ".mp3"));
            } else {
                file = new File(TextHelper.concat(new StringBuilder().append(MediaSettings.trimmedDir).append("/"), MediaSettings.defaultTitle, ".mp3"));
            }
            if (file.exists()) {
                file.delete();
            }
        }

        EventBus.getDefault().post(CLOSE_SERVICE);

        MediaSettings.isProcessing = false;
    }

    /**
     * Progress callback for a client; it gets the percentage from updateNotification on each
     * refresh.
     */
    public interface EventListener {

        void onProgress(int gotProgress);

    }

    /**
     * Replaces the static listener; passing null stops progress calls.
     */
    public void setListener(EventListener listener) {
        mEventListener = listener;
    }

}
