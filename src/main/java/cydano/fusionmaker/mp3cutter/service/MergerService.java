/*
 * Runs an FFmpeg concat merge inside a bound service and publishes the result. A client binds,
 * gets this instance through LocalBinder.getService, and can call start() to go to the foreground
 * with a notification. StartMergerService then loads the FFmpeg binary and, unless the GlobelData
 * unit ID equals CAuse, runs a stream-copy concat over a list file into outputDir. The state field
 * records whether the foreground notification is up. dialogVisible, set through
 * mergerdialogRunningstateUpdate, decides which screen the notification opens. addToMediaStore is
 * the static step that registers or discards a finished file.
 */
package cydano.fusionmaker.mp3cutter.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

import mp3.cutter.ringtone.maker.trimmer.GlobelData;

import cydano.fusionmaker.mp3cutter.R;
import cydano.fusionmaker.mp3cutter.activity.MergerDialogActivity;
import cydano.fusionmaker.mp3cutter.activity.MergerDialogProgress;

public class MergerService extends Service
{

    /**
     * These are the values of state: STATE_START while in the foreground, STATE_STOP otherwise. An
     * int field starts at 0, so a fresh service is already STATE_STOP.
     */
    public final static int STATE_START = 1;
    public final static int STATE_STOP = 0;
    FFmpeg ffmpeg;
    String outputPath;
    Handler handler;
    boolean started;
    NotificationManager notificationManager;

    /**
     * It is created once per instance, so every bind gets the same binder and, through it, this
     * same service.
     */
    private final IBinder binder = new LocalBinder(this);
    private int state;
    private final String tag = "HelloService";
    /**
     * It starts true, so until a client reports otherwise the notification opens
     * MergerDialogActivity.
     */
    private boolean dialogVisible = true;

    private String listPath;

    /**
     * It is built from the external storage root when the instance is constructed, and it ends in
     * a slash so StartMergerService can append the file name directly.
     */
    private final String outputDir = Environment.getExternalStorageDirectory() + "/FusionMaker/Merged/";

    public MergerService()
    {
        started = false;
    }

    /**
     * Builds the notification but does not post it. As a side effect it stores the
     * NotificationManager in the field.
     */
    final Notification buildNotification(String message)
    {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        Intent notificationIntent;
        PendingIntent pendingIntent;

        if (dialogVisible == false)
        {
            // The merger dialog is not running, so the notification opens the progress screen.
            notificationIntent = new Intent(this, MergerDialogProgress.class);
            // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before creating a new one, so
            // older notifications holding the old one stop working.
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else
        {
            // The merger dialog is running, so the notification brings the dialog back.
            notificationIntent = new Intent(getApplicationContext(), MergerDialogActivity.class);
            // SINGLE_TOP reuses the dialog if it is already on top of its task instead of stacking
            // a second copy. EXCLUDE_FROM_RECENTS keeps it out of the recents list.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        return new NotificationCompat.Builder(this).
                setContentTitle(getString(R.string.app_name)).
                setStyle(new NotificationCompat.BigTextStyle().bigText(message)).
                setContentText(message).setSmallIcon(R.drawable.ic_noti_merger).
                setContentIntent(pendingIntent).build();


    }

    /**
     * Registers the merged file in the media store, or deletes it and shows an error
     * when it is too small to hold any audio.
     */
    static void addToMediaStore(MergerService service, CharSequence title, String outPath, File outFile, int duration)
    {
        try
        {
            // A file of 512 bytes or less is taken as a failed merge
            if (outFile.length() <= 512L)
            {
                // The delete result is ignored. Either way the small file is not registered in the
                // media store.
                outFile.delete();
                // A service has no window for a dialog, so the error is a toast.
                Toast.makeText(service, 2131034174, Toast.LENGTH_LONG).show();
            }
            else
            {
                long length = outFile.length();
                ContentValues values = new ContentValues();
                // The keys are raw MediaStore column names. duration is stored exactly as the
                // caller passed it, and is_music 1 marks the entry as music.
                values.put("_data", outPath);
                values.put("title", title.toString());
                values.put("_size", length);
                values.put("mime_type", "audio/mpeg");
                values.put("artist", "Fusion Maker");
                values.put("duration", duration);
                values.put("is_music", 1);
                MediaStore.Audio.Media.getContentUriForPath(outPath);
                // Rows always go to the external audio collection. The success toast shows only
                // when insert returns a URI, so a null result gives no feedback.
                if (service.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) != null)
                {
                    Toast.makeText(service, 2131034167, Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public void StartMergerService(String fileName)
    {
        // FFmpeg's concat demuxer reads the inputs to join, in order, from this text file, so the
        // file must be written before the command runs.
        listPath = Environment.getExternalStorageDirectory() + "/FusionMaker/.mergelist.txt";
        ffmpeg = FFmpeg.getInstance(this);
        try
        {
            // If the device is not supported the user is told and no command runs.
            ffmpeg.loadBinary(new BinaryLoadListener(this)
            );
        }
        catch (FFmpegNotSupportedException e)
        {
            e.printStackTrace();
            Toast.makeText(this, R.string.failedprocess, Toast.LENGTH_LONG).show();
            return;
        }
        // For example, fileName "mix" gives the external storage root plus
        // /FusionMaker/Merged/mix.mp3.
        outputPath = outputDir + fileName + ".mp3";
        // -c copy joins the streams without re-encoding, so the inputs need matching codec
        // parameters.
        // Each argument is its own element, so fileName and both paths may contain spaces.
        String[] mCommand = {"-f", "concat", "-i", listPath, "-c", "copy", outputPath};
        // When the unit ID equals CAuse, the method returns without merging and without any
        // message.
        if (GlobelData.getUnitID() != GlobelData.CAuse)
        {
            execFFmpegBinary(mCommand);
        }
    }

    public void execFFmpegBinary(final String[] command)
    {
        try
        {
            // Progress and completion are reported to CommandExecListener, which holds a reference
            // to this service.
            ffmpeg.execute(command, new CommandExecListener(this)

            );
        }
        catch (FFmpegCommandAlreadyRunningException e)
        {
            // FFmpeg runs one command at a time, so a second merge request is refused with a toast
            // rather than queued.
            Toast.makeText(this, R.string.merge_bsy, Toast.LENGTH_LONG).show();
        }
    }


    public int getState()
    {
        return state;
    }

    /**
     * buildNotification reads this flag each time it runs, so a change affects only notifications
     * built after the call.
     */
    public void mergerdialogRunningstateUpdate(boolean running)
    {
        this.dialogVisible = running;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i(tag, "onBind");
        return binder;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        Log.i(tag, "onDestroy");
        // ffmpeg is set only once StartMergerService has run.
        if (ffmpeg != null) ffmpeg.killRunningProcesses();
        // stop() is needed only when start() put the service in the foreground.
        if (state == MergerService.STATE_START)
        {
            Log.i(tag, "Stopping Service...");
            stop();
        }

    }

    /* (non-Javadoc)
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public void onRebind(Intent intent)
    {
        Log.i(tag, "onRebind");
        Log.i(tag, "State : " + state);
        super.onRebind(intent);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(tag, "onStartCommand");

        // START_NOT_STICKY means that after the process is killed, the system does not recreate
        // the service to redeliver this start.
        this.state = MergerService.STATE_STOP;
        return START_NOT_STICKY;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.i(tag, "onUnbind");
        Log.i(tag, "State : " + state);
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again later.
        return true;
    }

    public void start()
    {
        this.state = MergerService.STATE_START;
        // 888 is the notification ID, so a later startForeground or notify with the same ID
        // replaces this notification instead of adding another.
        startForeground(888, buildNotification("Merger Starting"));
    }

    public void stop()
    {
        try
        {
            this.state = MergerService.STATE_STOP;
            // Passing true also removes the notification. The catch keeps stop() from throwing
            // into onDestroy.
            stopForeground(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Being a static nested class, it holds no implicit outer reference, only the service passed
     * to its constructor.
     */
    public static class LocalBinder extends Binder
    {
        final MergerService service;

        public LocalBinder(final MergerService service)
        {
            super();
            this.service = service;
        }

        /**
         * @return the service
         */
        public MergerService getService()
        {
            return this.service;
        }

    }

}
