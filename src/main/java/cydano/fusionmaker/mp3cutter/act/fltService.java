/*
 * Runs a floating audio player: an overlay window with play/pause, a seek bar, a cover image and a
 * close button stays above other apps while this service plays one audio URI in the foreground. An
 * ACTION_START intent resets the single FloatPlayer and prepares the new source asynchronously.
 * onPrepared then starts playback, reads the duration, requests audio focus and starts a progress
 * loop on mHandler, in which each message calls updateProgress and reposts itself after the delay
 * it returns. seekPosition and seeking are shared by the seek bar callbacks and updateProgress.
 * Dragging the popup onto the trash view, pressing close or tapping the notification calls
 * shutdown, and onDestroy then releases the player and removes both overlay windows.
 */
package cydano.fusionmaker.mp3cutter.act;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.audio.util.MediaSettings;
import app.audio.util.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import cydano.fusionmaker.mp3cutter.R;

/**
 * The service itself is the error and completion listener of its player and the change listener of
 * its seek bar, so these callbacks reach the shared fields directly.
 */
public class fltService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    //last seek event time
    public long lastSeekTime;
    //user is sliding the seek bar
    public boolean seeking = false;
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // The bar runs from 0 to 1000, so progress is per mille of the duration, worked out in
            // long arithmetic so the product cannot overflow int; e.g. mDuration 240000 ms and
            // progress 250 give 60000 ms.
            seekPosition = (long) mDuration * progress / 1000;

            if ((seekPosition >= 0) && (mDuration > 0)) {
                // The label follows the thumb on every move, even when throttledSeek skips the
                // actual seek.
                mCurrentTime.setText(MediaUtils.formatDuration(this, seekPosition / 1000));
            }

            // Not forced, so while dragging the player seeks at most once every 800 ms.
            throttledSeek(false);
        }
    /**
     * seek target position as reported by the seek bar
     * -1 when a seek is not in progress
     */
    public long seekPosition = -1;

    /**
     * Seeks only if more than delay ms have passed since lastSeekTime: 200 ms when forced, 800 ms
     * otherwise. For example, with lastSeekTime 10000 and now 10500, a drag seek is skipped but a
     * forced one runs. The touch start and stop callbacks reset lastSeekTime to 0, so the first
     * seek after each reset always passes.
     */
    public final void throttledSeek(boolean force) {
        long now = SystemClock.elapsedRealtime();

        int delay = force ? 200 : 800;
        if ((now - lastSeekTime) > delay) {
            lastSeekTime = now;
            try {
                if (player == null) {
                    return;
                }

                // MediaPlayer.seekTo takes int milliseconds, hence the cast.
                player.seekTo((int) seekPosition);
            } catch (Exception ignored) {
            }
            // Outside a drag the UI is refreshed at once and seekPosition is cleared so
            // updateProgress reads the player again; during a drag seekPosition stays set so the
            // time shown stays at the thumb.
            if (!seeking) {
                updateProgress();
                seekPosition = -1;
            }
        }
    }
    //total duration of the audio in millis
    public int mDuration = 0;



    public AudioManager audioManager;
    public WindowManager windowManager;
    /**
     * Overlay inflated and added in onCreate and removed in onDestroy.
     */
    public View popupView;
    //drop target shown while the popup is dragged
        public View trashView;
    //stores whether the popup is expanded
    public SharedPreferences preferences;
    /**
     * The service is only started, never bound; it is driven entirely by intents to
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds both overlay windows, wires the controls and creates the player. It runs before the
     * first onStartCommand, so the player exists when ACTION_START arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        popupView = inflater.inflate(R.layout.lay_audio_prev_flt, null);
        trashView = LayoutInflater.from(this).inflate(R.layout.layout_bubletrsh, null);
        // Add the view to the window manager
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // Flags
                PixelFormat.TRANSLUCENT // Format
        );

        // Define the gravity (position on screen)
        params.gravity = Gravity.TOP | Gravity.LEFT;

        // Set initial X and Y position (pixels)
        params.x = 0;
        // x and y are pixel offsets from the top-left corner because of the gravity above; the
        // touch listener moves the window by changing them.
        params.y = 100;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Adding a window of these overlay types needs the draw-over-other-apps permission;
        // without it addView throws.
        windowManager.addView(popupView, params);

        // Same window type and flags as the popup, but anchored at the bottom centre so it serves
        // as the drop target.
        WindowManager.LayoutParams trashparams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // Flags
                PixelFormat.TRANSLUCENT // Format
        );

        // Define the gravity (position on screen)
        trashparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        windowManager.addView(trashView, trashparams);


        View collapse = popupView.findViewById(R.id.collapse_view);

        // The stored flag defaults to true, so the detail area starts expanded until a tap
        // collapses it and stores false.
        boolean isCollapsed=!preferences.getBoolean("popupexpnd",true);
        collapse.setVisibility(isCollapsed?View.GONE:View.VISIBLE);

        progressBar=popupView.findViewById(R.id.progress);
        // The 1000-step range matches the per-mille math in onProgressChanged and updateProgress.
        progressBar.setMax(1000);
        mCurrentTime=popupView.findViewById(R.id.currenttime);
        mTotalTime=popupView.findViewById(R.id.totaltime);
        playButton=popupView.findViewById(R.id.play_btn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once into a local because onDestroy sets player to null.
                MediaPlayer mPlayer=player;
                if (mPlayer == null) {
                    return;
                }

                if (mPlayer.isPlaying()) {
                    mPlayer.pause();

                } else {
                    // Resuming goes through startPlayback so focus is requested again and the
                    // progress loop restarts; a pause needs no extra step because updatePlayButton
                    // cancels the loop.
                    startPlayback(fltService.this);
                }
                updatePlayButton();
            }
        });
        coverImage=popupView.findViewById(R.id.img_cover);
        ImageView close = popupView.findViewById(R.id.close_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeService(fltService.this);
            }
        });
        // Tells a tap from a drag, moves the window during a drag and detects a drop on the trash
        // view; the fields hold the state of the current gesture from ACTION_DOWN on.
        popupView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            public int startParamX,startParamY;
            public float touchDownRawX,touchDownRawY;
            public int movedX,movedY;

            public boolean moving=false;
            public boolean isOverTrashIcon=false;
            public final int[] trashLocation = new int[2];
            public int trashIconWidth = 0;


            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Window and raw pointer positions at touch-down; every move is computed
                        // from these, so the window follows the total finger travel instead of
                        // adding up small steps.
                        startParamX = params.x;
                        startParamY = params.y;
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();

                        trashView.setVisibility(View.GONE);
                        moving=false;
                        isOverTrashIcon=false;
                        // The trash view's screen position and width are taken once per gesture
                        // and used as the hit box during moves.
                        trashView.getLocationOnScreen(trashLocation);
                        trashIconWidth = trashView.getWidth();

                        MediaSettings.getScreenHeight(windowManager);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        movedX = (int)Math.abs(event.getRawX()-touchDownRawX);
                        movedY = (int)Math.abs(event.getRawY()-touchDownRawY);
                        // Movement must pass 50 px on an axis before a drag starts. For example,
                        // 30 px right and 10 px down leaves the window in place, while 60 px moves
                        // it and shows the trash view.
                        if(movedX>50||movedY>50){
                            if(!moving) {trashView.setVisibility(View.VISIBLE);moving=true;}
                            // The pointer counts as over the trash when it is below the trash's
                            // top edge and inside its horizontal span; with the trash at (500,
                            // 1800) and 120 px wide, (550, 1850) is over it and (450, 1850) is
                            // not.
                            if(trashLocation[1]<event.getRawY()
                                    && (event.getRawX() > trashLocation[0]
                                    && event.getRawX() < (trashLocation[0] + trashIconWidth))){
                                // The background is swapped only when the hover state changes, not
                                // on every move event.
                                if(!isOverTrashIcon){
                                    trashView.setBackgroundResource(R.drawable.bg_flot_trash_act);
                                }
                                isOverTrashIcon=true;
                            }else{
                                if(isOverTrashIcon) {
                                    trashView.setBackgroundResource(R.drawable.bg_flot_trash);
                                }
                                isOverTrashIcon=false;
                            }
                            // New position equals the start position plus the total pointer offset
                            // since touch-down.
                            params.x = startParamX+((int) (event.getRawX() - touchDownRawX));
                            params.y = startParamY+((int) (event.getRawY() - touchDownRawY));
                            windowManager.updateViewLayout(popupView, params);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        movedX = (int)Math.abs(event.getRawX()-touchDownRawX);
                        movedY = (int)Math.abs(event.getRawY()-touchDownRawY);
                        // Under 20 px on both axes counts as a tap and toggles the detail area. A
                        // release between 20 and 50 px neither toggles it nor moves the window.
                        if(movedX<20&&movedY<20){
                            // True when the detail area is hidden, so the tap expands it;
                            // otherwise it collapses. The choice is written to preferences so the
                            // next onCreate restores it.
                            boolean isExpand = popupView==null||popupView.findViewById(R.id.collapse_view).getVisibility()==View.GONE;
                            if(isExpand){
                                preferences.edit().putBoolean("popupexpnd",true).apply();
                                collapse.setVisibility(View.VISIBLE);
                            }else{
                                collapse.setVisibility(View.GONE);
                                preferences.edit().putBoolean("popupexpnd",false).apply();
                            }
                        }
                        trashView.setVisibility(View.INVISIBLE);
                        moving=false;
                        // Releasing over the trash ends the service; onDestroy then removes both
                        // windows.
                        if(isOverTrashIcon){
                            shutdown(); }
                        return true;

                }
                // Other actions are not consumed.
                return false;
            }});

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // One player per service instance: it handles its own prepare callback, while errors and
        // completion go to the service.
        if (player == null) {
            player = new FloatPlayer();
            player.service=this;
            player.setOnPreparedListener(player);
            player.setOnErrorListener(player.service);
            player.setOnCompletionListener(player.service);
        }
    }
    /**
     * Message id of the scheduled progress update
     */
    private static final int NOTIFY_MODE_FAKE = 1;

    /**
     * Command to stop the service
     */
    private static final String CMDSTOP = "music.search.player.mp3player.cut.music.ACTION_STOP";


    /**
     * MediaPlayer that is its own prepared listener and keeps a reference back to the service.
     * ready is true only after a prepare has finished, which tells ACTION_START when stop() may be
     * called.
     */
    public static class FloatPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {
        public fltService service;
        public boolean ready=false;
        @Override
        public void onPrepared(MediaPlayer mp) {
            ready=true;
            // Now we can start playback
            if (service.player != null) {
                // Reached only while the service still holds a player; onDestroy sets it to null,
                // so a prepare that finishes after release does nothing.
                service.player = (FloatPlayer) mp;

                service.player.start();
                FloatPlayer mPlayer = service.player;
                if (mPlayer == null) return;
                // Duration in ms, used by the seek mapping and by updateProgress; the bar and the
                // total label are set up only when it is nonzero.
                service.mDuration = mPlayer.getDuration();
                if (service.mDuration != 0) {
                    service.progressBar.setVisibility(View.VISIBLE);

                    service.mTotalTime.setText(MediaUtils.formatDuration(service, service.mDuration / 1000));
                }
                service.progressBar.setOnSeekBarChangeListener(service);
                // Transient focus, the same request startPlayback makes when resuming.
                service.audioManager.requestAudioFocus( service.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // Starts the progress loop 200 ms after playback begins.
                service.scheduleUpdate(200);
                service.updatePlayButton();
            }
        }
    }

    /**
     * A permanent loss pauses without setting pausedByFocus, so a later gain does not resume.
     * Transient losses, including the duck case, pause and set the flag only if playing, so a gain
     * resumes only playback that focus paused.
     */
    public final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            MediaPlayer mPlayer = player;
            if (mPlayer == null) {
                // no player anymore, so give the focus back
                audioManager.abandonAudioFocus(this);
                return;
            }

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausedByFocus = false;
                    mPlayer.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (player.isPlaying()) {
                        pausedByFocus = true;
                        player.pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (pausedByFocus) {
                        pausedByFocus = false;
                        startPlayback(fltService.this);
                    }
                    break;
            }

            // Also stops the progress loop whenever the player ended up paused.
            updatePlayButton();
        }
    };

    public boolean pausedByFocus;
    /**
     * Requests focus, starts the player and restarts the progress loop. The focus result is not
     * checked, so playback starts either way, and errors from start are printed rather than
     * thrown.
     */
    public static void startPlayback(fltService flotService) {
        AudioManager mAudioManager = flotService.audioManager;
        FloatPlayer mPlayer = flotService.player;
        if (mAudioManager == null || mPlayer == null) return;
        try {
            mAudioManager.requestAudioFocus(flotService.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mPlayer.start();

            // make sure we update the UI
            flotService.scheduleUpdate(200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The icon follows isPlaying. When not playing, the pending progress message is removed; since
     * only handleMessage reposts it, this ends the loop until scheduleUpdate is called again.
     */
    public final void updatePlayButton() {
        if (playButton != null) {
            if (player.isPlaying()) {
                playButton.setImageResource(R.drawable.drawable_widget_music_pause);
            } else {
                playButton.setImageResource(R.drawable.drawable_widget_music_play);
                mHandler.removeMessages(NOTIFY_MODE_FAKE);
            }
        }
    }

    /**
     * Delegates to updateProgress, which redraws the UI as a side effect and returns the delay
     * before the next refresh.
     */
    public static long getRefreshDelay(fltService context) {
        return context.updateProgress();
    }

    /**
     * Sets up an unblocking scheduled update for our seek bar
     *
     * @param delay delay in millis before the update
     */
    public final void scheduleUpdate(long delay) {
        // Removing before sending keeps at most one update pending, so repeated calls postpone the
        // update instead of stacking more.
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(NOTIFY_MODE_FAKE);
            mHandler.removeMessages(NOTIFY_MODE_FAKE);
            mHandler.sendMessageDelayed(message, delay);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {


            // Each action string selects one command: stop, or start with the "uri" and "id"
            // extras.
            switch (intent.getAction()) {
                case CMDSTOP:
                    shutdown();
                    break;
                case "music.search.player.mp3player.cut.music.ACTION_START":
                    String uri=intent.getStringExtra("uri");
                    String album_id=intent.getStringExtra("id");
                    try {
                        // Stop happens only after an earlier prepare finished; reset also ends a prepare
                        // still running or failed. ready is cleared before the new source so that
                        // onPrepared sets it again.
                        if (player.ready) {
                            player.stop();

                        }
                        player.reset();
                        Uri fileUri = Uri.parse(uri);
                        player.ready=false;
                        player.setDataSource(player.service, fileUri);
                        // Returns at once; playback starts later in FloatPlayer.onPrepared.
                        player.prepareAsync();

                    } catch (Exception e) {
                        e.printStackTrace();
                        String desc = "Failed to open file: " + e;


                        shutdown();
                    }




                    // The notification tap sends the stop action explicitly to this service, where
                    // the first case handles it.
                    ComponentName thisService = new ComponentName(this, fltService.class);
                    Intent intent2 = new Intent(CMDSTOP);
                    intent2.setComponent(thisService);
                    PendingIntent notifyIntent = PendingIntent.getService(this, 0, intent2, 0);


                    Notification.Builder builder;
                    // From Android O a notification needs a channel, so one is created and passed
                    // to the builder; older versions use the builder without one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelid = "my_service";
                        NotificationChannel channel = new NotificationChannel(
                                channelid,
                                "MyBgService", NotificationManager.IMPORTANCE_NONE);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                        builder = new Notification.Builder(this, channelid);


                    } else {
                        builder = new Notification.Builder(this);
                    }

                    // The same notification id on every start, so repeated starts replace one
                    // notification instead of adding more.
                    startForeground(9938, builder
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.touchstop))
                            .setSmallIcon(R.drawable.drawable_default_img_sm)
                            .setContentIntent(notifyIntent).build());

                    try {
                        if(coverImage!=null) {
                            // The cover is looked up in the media store's album art by the "id"
                            // extra and loaded into the view by the image loader.
                            ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/"+album_id, coverImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // Not recreated by the system after being killed; only a new intent starts it again.
        return Service.START_NOT_STICKY;
    }
public FloatPlayer player;
    /**
     * Processes delayed UI updates, specifically
     * the progress bar.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message refreshes the UI and posts the next one after the returned delay, which
            // keeps the loop running until updatePlayButton or onDestroy removes it.
            switch (msg.what) {
                case (NOTIFY_MODE_FAKE):
                    long delay = getRefreshDelay(fltService.this);
                    scheduleUpdate(delay);
                    break;
            }
        }
    };


    /**
     * Redraws the time and bar and returns the delay for the next refresh. Example: pos 61300,
     * duration 240000, bar 480 px wide: progress 61300*1000/240000 = 255, remaining 1000-300 =
     * 700, smooth 240000/480 = 500, so it returns 500. With duration 5000 the smooth time is 10,
     * which the floor raises to 20.
     */
    public final long updateProgress() {
        MediaPlayer mPlayer=player;
        if (mPlayer == null) {
            return 500;
        }
        try {
                long pos;
                // While a seek is pending or a drag is active, the target position is shown
                // instead of the player's.
                if (seekPosition < 0) {
                    pos = mPlayer.getCurrentPosition();
                } else {
                    pos = seekPosition;
                }
                int duration = mDuration;
                if ( (pos >= 0) && (duration > 0)) {
                    mCurrentTime.setText(MediaUtils.formatDuration(this, pos / 1000));

                    int progress = (int) (pos * 1000 / duration);
                    if (!seeking) {
                        progressBar.setProgress(progress);
                    }

                    // When paused, each call flips the counter's visibility and returns 500, so
                    // the counter blinks at half-second steps.
                    if (player.isPlaying()) {
                        mCurrentTime.setVisibility(View.VISIBLE);
                    } else {
                        // blink the counter
                        if (!seeking) {
                            int vis = mCurrentTime.getVisibility();
                            mCurrentTime.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                        } else {
                            mCurrentTime.setVisibility(View.VISIBLE);
                        }
                        return 500;
                    }
                } else {
                    // Without a known duration, a placeholder is shown and the bar is filled.
                    mCurrentTime.setText("--:--");
                    if (!seeking) {
                        progressBar.setProgress(1000);
                    }
                }
                // calculate the number of milliseconds until the next full second, so
                // the counter can be updated at just the right time
                long remaining = 1000 - (pos % 1000);

                // approximate how often we would need to refresh the slider to
                // move it smoothly
                int width = progressBar.getWidth();
                // The bar reports width 0 before layout, so 320 is used in its place.
                if (width == 0) width = 320;
                long smoothrefreshtime = duration / width;

                if (smoothrefreshtime > remaining) return remaining;
                if (smoothrefreshtime < 20) return 20;
                return smoothrefreshtime;
            } catch (Exception ignored) {

        }
        // Used when there is no player or a player call throws.
        return 500;
    }


    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // The reset lets the first drag seek pass the throttle, and seeking keeps updateProgress
        // from moving the bar under the finger.
        lastSeekTime=0;
        seeking=true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // A final forced seek on release, never skipped for an earlier seek, then the state is
        // cleared so updates follow the player again.
        lastSeekTime=0;
        throttledSeek(true);
        seekPosition = -1;
        seeking=false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer also call onCompletion, which fills the bar and resets
        // the button.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fills the bar; updatePlayButton then shows the play icon and stops the progress loop.
        progressBar.setProgress(1000);
        updatePlayButton();
    }
    public static void closeService(fltService flotService) {
        flotService.shutdown();
    }
    public ImageView playButton;
    public SeekBar progressBar;
    /**
     * stopSelf ends the service and stopForeground(true) removes the notification; all cleanup
     * happens in onDestroy.
     */
    public final void shutdown(){
        stopSelf();
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MediaPlayer mPlayer = player;
        // The loop is cancelled first so no queued update runs against the released player.
        if (mHandler != null) {
            mHandler.removeMessages(NOTIFY_MODE_FAKE);
        }
        if(mPlayer!=null) {
            // After release, player is set to null so later clicks, focus changes and prepare
            // callbacks see null and return early.
            mPlayer.release();
            player=null;
            audioManager.abandonAudioFocus(focusListener);
        }

        if(windowManager!=null) {
            // Both overlay windows were added in onCreate and must be removed, or they would stay
            // on screen after the service ends.
            if (popupView != null) windowManager.removeView(popupView);
            if (trashView != null) windowManager.removeView(trashView);
        }

    }

    public ImageView coverImage;
    public TextView mCurrentTime;
    public TextView mTotalTime;
}
