/*
 * Runs the main screen of a merge tool. A file-browser fragment passes MediaItem entries to
 * onMergeItem, which adds them to mergeList, shown in a RecyclerView inside a sliding layer.
 * Tapping the merge header asks for an output name and bitrate, stores them in MediaSettings
 * statics, and binds to CmdService. onServiceConnected then starts the merge and attaches a
 * progress listener that drives the progress bar. Results arrive as EventBus strings in
 * onMessageEvent, which builds a result row with play, delete, share and close actions. The static
 * MediaSettings.isProcessing lets onCreate rebind to a running merge instead of starting a new
 * one.
 */
package cydano.fusionmaker.mp3cutter;

import app.ui.TextCodec;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mp3.core.CancelClickListener;
import app.mp3.core.CloseClickListener;
import app.mp3.core.DeleteClickListener;
import app.mp3.core.PlayClickListener;
import app.mp3.core.ShareClickListener;
import app.mp3.core.ShowFragmentRunnable;
import app.mp3.core.TrashClickListener;
import app.filebrowser.DragCardAdapter;
import app.filebrowser.FileBrowserFragment;
import c.a.a.listener.MergeListener;
import app.media.MediaItem;
import c.a.a.rate.DialogShowListener;
import c.a.a.rate.RateManager;
import c.a.a.rate.RateMarker;
import c.a.a.rate.RatingBarListener;
import c.a.a.rate.RatingTouchListener;
import app.mp3.tools.ItemTouchCallback;
import app.mp3.tools.MergeListHost;
import app.audio.util.MediaSettings;
import app.audio.util.MediaUtils;

import com.admob.ads.CmdService;
import com.admob.ads.ServiceUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.franmontiel.attributionpresenter.AttributionAdapter;
import com.franmontiel.attributionpresenter.entities.Attribution;
import com.franmontiel.attributionpresenter.entities.Library;
import com.franmontiel.attributionpresenter.entities.License;
import com.wunderlist.slidinglayer.SlidingLayer;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import pub.devrel.easypermissions.AfterPermissionGranted;

import cydano.fusionmaker.mp3cutter.act.PopupPlayer;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own ServiceConnection. The same instance is passed to ServiceUtils.bindToService, so
 * onServiceConnected below receives the CmdService binder. It also implements MergeListener and
 * MergeListHost, whose callbacks are onMergeItem and onItemsUpdated.
 */
public class ActivityHome extends ActivityPermissionWithEventBus implements MergeListHost, MergeListener, ServiceConnection {

    public static final boolean debug = true;

    // Service
    public static CmdService cmdService;

    // merge slider layer
    public SlidingLayer slidingLayer;

    // header image tip
    public ImageView sliderTipImage;

    //to get address of merged file
    public String completedFilePath;

    // header text for slider
    public TextView mergeText;
    /**
     * Wired in onCreate. If a merge is running, it stops the service and deletes the partial
     * output file. In every case it hides the progress UI.
     */
    public ImageButton closeButton;

    // Merge progress UI
    public RelativeLayout progressLayout;
    public ProgressBar mergeProgressBar;

    /**
     * During progress from 1 to 99 it reads "merging : n %". At 100 it shows the play label, and
     * at 0 it shows the cancel label with the percent.
     */
    public TextView progressText;
    /**
     * Holds at most one result row, because each path that adds a row first calls removeAllViews.
     * While it is visible, onKeyDown spends the next key press on hiding it.
     */
    public LinearLayout outputLayout;

    // recyclerview for files to merge
    public RecyclerView recyclerView;
    /**
     * Shown in place of recyclerView when mergeList is empty, and also right after a merge has
     * been started.
     */
    public LinearLayout addWarningLayout;

    /**
     * Set only by the tag lookup in SDPermissionReq; showFragment does not assign it. onPause
     * removes it when the activity is finishing.
     */
    public Fragment currentFragment;

    // for first time storage permission request
    public boolean storageReady;

    /**
     * -1 means no browser has been shown yet. 0 means a browser is current or queued, which turns
     * further showFragment(0) calls into no-ops.
     */
    public int fragmentIndex = -1;
    
    // merged list items
    public ArrayList<MediaItem> mergeList;
    /**
     * Wraps the same mergeList instance, so each change to the list here is followed by
     * notifyDataSetChanged.
     */
    public DragCardAdapter adapter;

    public IntentFilter progressFilter;

    /**
     * Each bindToService call overwrites this field. onDestroy unbinds only the latest token.
     */
    public ServiceUtils.ServiceToken serviceToken;
    // The progress listener this screen handed to the service, dropped again at onDestroy.
    private CmdService.EventListener progressListener;

    /**
     * Output folder for merges. onCreate creates it if it is missing, and the save dialog checks
     * name clashes against it. The close button builds the same path on its own, so the two
     * strings have to match.
     */
    public final String mergedDir = Environment.getExternalStorageDirectory() + "/FusionMaker/Merged/";
    private String trimmedDir = Environment.getExternalStorageDirectory() + "/FusionMaker/Trimmed/";

    /**
     * Limits the rating flow in handleBackPress to one run per activity instance, once a
     * connection is found. Later back presses go straight to the double-press exit logic.
     */
    public boolean ratingShown = false;

    /**
     * Created and loaded at the end of onCreate. showInterstitialAd shows it only if it has
     * finished loading by the time it is called.
     */
    public InterstitialAd interstitialAd;

    public ItemTouchHelper touchHelper;

    /**
     * Set by the first back press and cleared 2000 ms later. A second press inside that window
     * calls finish().
     */
    public boolean exitPending = false;

    /**
     * Backed by the "Prefs" file. Its MediaSettings.usedLabel flag is set after any completed
     * merge or trim, and handleBackPress reads it to decide whether to try the rating prompt.
     */
    public SharedPreferences prefs;
    /**
     * One editor is reused for every write here, and each write is followed by apply().
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * Runs from onCreate and again after request code 123 is granted, through the EasyPermissions
     * annotation. With permission, a fragment already registered under "myfragmenttag" that is a
     * FileBrowserFragment is kept. Any other case queues a new browser through showFragment(0).
     * Without permission, storageReady stays false, which stops onKeyDown from routing back
     * presses to handleBackPress.
     */
    @AfterPermissionGranted(123)
    private void SDPermissionReq() {
        if (hasStoragePermissions()) {
            try {
                storageReady = true;
                currentFragment = getSupportFragmentManager().findFragmentByTag("myfragmenttag");
                if (currentFragment == null)
                    showFragment(0);
                else if (currentFragment instanceof FileBrowserFragment) {

                    // Adopts the existing browser as current without replacing it, so later
                    // showFragment(0) calls post nothing.
                    fragmentIndex = 0;
                } else
                    showFragment(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestStoragePermissions();
            // Set after the request call returns. On a grant, the annotated method runs again and
            // sets storageReady to true.
            storageReady = false;
        }
    }

    /**
     * Opens the recorder editor when TextCodec.hasPermission reports RECORD_AUDIO. Otherwise it
     * requests the permission, and the annotation runs this method again once request code 124 is
     * granted.
     */
    @AfterPermissionGranted(124)
    private void RecPermissionReq() {
        if (TextCodec.hasPermission(this, Manifest.permission.RECORD_AUDIO))
            MediaUtils.openRecorderEditor(this);
        else
            requestRecordAudioPermission();
    }


    /**
     * Sends the file through a chooser as an ACTION_SEND_MULTIPLE stream list with at most one
     * content URI. A null file returns at once. A missing file or a FileProvider exception still
     * opens the chooser, but with an empty stream list.
     */
    public static void shareMergedFile(ActivityHome activity, File file) {
        if (file == null)
            return;
        ArrayList<Uri> files = new ArrayList<>();
        try {
            if (file.exists()) {
                // The authority string passed here has to match the provider the app declares; on
                // a mismatch getUriForFile throws and the catch below leaves the list empty.
                Uri icp = FileProvider.getUriForFile(activity, "cydano.fusionmaker.mp3cutter.provider", file);
                files.add(icp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        // The wildcard type lets any target that accepts streams appear in the chooser.
        share.setType("*/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        activity.startActivity(android.content.Intent.createChooser(share, activity.getString(R.string.send)));
    }

    /**
     * Every result-row action calls this, so the row disappears once any of its buttons is used.
     */
    public static void clearOutputView(ActivityHome activity) {
        activity.outputLayout.setVisibility(View.GONE);
        activity.outputLayout.removeAllViews();
    }

    /**
     * The message fills the delete_desc format string with the file name. The actual delete and
     * the cancel behaviour live in DeleteClickListener and CancelClickListener.
     */
    public static void showDeleteDialog(ActivityHome activity, final File file) {
        AlertDialog.Builder deleteFileDialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

        deleteFileDialogBuilder.setTitle(activity.getResources().getString(R.string.delete));
        deleteFileDialogBuilder.setMessage(String.format(activity.getString(R.string.delete_desc), file.getName()));
        deleteFileDialogBuilder.setNegativeButton(android.R.string.cancel, new CancelClickListener(activity));

        deleteFileDialogBuilder.setPositiveButton(activity.getResources().getString(android.R.string.ok), new DeleteClickListener(activity, file));
        deleteFileDialogBuilder.create().show();
    }


    @Override
    public void onMergeItem(MediaItem item) {
        try {
            if (item != null)
                addItem(item);
            else if (mergeList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                addWarningLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public final void showInterstitialAd() {
        // Shows the ad only while MediaSettings.counter is 0 and interstitialShown is false.
        // onInterstitialDisplayed sets interstitialShown, and nothing in this class clears it, so
        // after one display later calls show nothing.
        if (MediaSettings.counter == 0 && !MediaSettings.interstitialShown) {
            // If the ad has not finished loading, nothing is shown, and this method does not
            // retry.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Only mode 0 builds a fragment, and every other mode does nothing. The transaction is posted
     * to a Handler, so it runs on a later pass of the main loop rather than inside the current
     * call, such as onCreate.
     */
    public final void showFragment(int fragMode) {
        FileBrowserFragment nextFragment;
        switch (fragMode) {
            case 0:
                // When fragmentIndex is already 0 the browser is current, so nextFragment stays
                // null and nothing is posted.
                nextFragment = fragmentIndex == 0 ? null : new FileBrowserFragment();
                if (nextFragment != null)
                    fragmentIndex = 0;
                break;
            default:
                nextFragment = null;
        }

        if (nextFragment != null)
            new Handler().post(new ShowFragmentRunnable(this, nextFragment));

    }


    /**
     * Works in two stages. The first stage runs once usedLabel is set, meaning a merge or trim has
     * finished at some point. Its first connected back press runs the rating flow and returns
     * without arming exit. The second stage arms exitPending for 2000 ms, and a second press in
     * that window finishes. For example, a press at 0 s arms, a press at 1.5 s finishes, and a
     * press at 2.5 s only arms again.
     */
    public void handleBackPress() {
        boolean isShow = prefs.getBoolean(MediaSettings.usedLabel, false);
        if (isShow) {
            System.out.println();
            boolean con = false;

            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                // From Lollipop on, networks are walked with getAllNetworks; older releases use
                // getAllNetworkInfo. Any single network in the CONNECTED state is enough.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (Network network : cm.getAllNetworks()) {
                        if (cm.getNetworkInfo(network).getState().equals(NetworkInfo.State.CONNECTED)) {
                            con = true;

                            break;
                        }
                    }
                } else {
                    if (cm != null) {
                        NetworkInfo[] info = cm.getAllNetworkInfo();
                        if (info != null) {
                            for (int i = 0; i < info.length; i++) {
                                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                                    con = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception i) {
                i.printStackTrace();
                // a failed check counts as connected
                con = true;
            }
            // Without a connection ratingShown stays false, so each back press repeats the check.
            // Once this branch is entered, ratingShown is set whether or not a dialog appears, and
            // the method returns without touching exitPending.
            if (con && !ratingShown) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.ask_rating, null);
                // getInstance gets the inflated ask_rating view as customView before onAppLaunched
                // runs. That call runs here in addition to the one in onCreate.
                RateManager rateManager1 = RateManager.getInstance(this);
                rateManager1.customView = v;
                rateManager1.onAppLaunched();
                RateManager rateManager = RateManager.instance;
                // The dialog appears if debugMode is set. Otherwise all of these must hold: the
                // agree flag (default true), a stored launch count of at least
                // launchesUntilPrompt, isOverDays on the install date with daysUntilPrompt, and
                // isOverDays on the remind interval with promptCount. With onCreate's
                // launchesUntilPrompt of 0, the launch test holds for any non-negative stored
                // count.
                if (rateManager.debugMode
                        || (rateManager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getBoolean("android_rate_is_agree_show_dialog_1", true)
                        && rateManager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getInt("android_rate_launch_times", 0) >= rateManager.launchesUntilPrompt
                        && rateManager.isOverDays(rateManager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getLong("android_rate_install_date", 0L), rateManager.daysUntilPrompt)
                        && rateManager.isOverDays(rateManager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getLong("android_rate_remind_interval", 0L), rateManager.promptCount))) {
                    // Skips building the dialog when the activity is already finishing.
                    if (!isFinishing()) {
                        View dialogView = rateManager.customView;
                        // Keeps the rating bar and message view in TextCodec statics so the rating
                        // listeners set just below can reach them.
                        TextCodec.ratingBar = dialogView.findViewById(R.id.rateappbar);
                        TextCodec.rateText = dialogView.findViewById(R.id.rat_msg);
                        TextCodec.ratingBar.setOnRatingBarChangeListener(new RatingBarListener(this));
                        TextCodec.ratingBar.setOnTouchListener(new RatingTouchListener(this));
                        // Both buttons get null listeners here. The dialog is then handed to
                        // DialogShowListener, which runs once the dialog is shown.
                        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).setView(dialogView)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNegativeButton(R.string.rate_dialog_no, null).create();
                        dialog.setOnShowListener(new DialogShowListener(dialog, this));
                        dialog.getWindow()
                                .setBackgroundDrawable(getResources().getDrawable(R.drawable.backgrounddialog));
                        dialog.show();
                    }
                }
                ratingShown = true;
                return;
            }
        }
        if (exitPending) {
            finish();
        } else {
            exitPending = true;
            // Clears exitPending after 2000 ms, so a single later press does not close the screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000L);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Android calls this only for configuration changes the activity handles itself. It then
     * reloads the native banner into its container.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NativeAdLayout nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        TextCodec.loadNativeAd(this, nativeAdLayout);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            // getStringExtra returns null when "ot" is absent. That null selects the normal
            // startup path further down.
            completedFilePath = getIntent().getStringExtra("ot");
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Created before the adapter, so the adapter and this activity share one list instance.
        mergeList = new ArrayList<>();

        // mkdirs also creates the missing FusionMaker parent; its boolean result is ignored.
        if (!new File(mergedDir).exists()) {
            new File(mergedDir).mkdirs();
        }

        // Recyclerview adapter and initialization
        recyclerView = findViewById(R.id.draglistview);
        adapter = new DragCardAdapter(this, this, mergeList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The callback wraps the adapter, so touch gestures on rows act on the adapter's data.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);

        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        progressFilter = new IntentFilter();
        progressFilter.addAction("prog.fusion");

        mergeProgressBar = findViewById(R.id.progress_merge);
        progressLayout = findViewById(R.id.progress_ui);
        outputLayout = findViewById(R.id.linearlayout_out);
        addWarningLayout = findViewById(R.id.lnr_addmerger_warn);

        // The range 0 to 100 matches the percent values the service listener reports.
        mergeProgressBar.setMax(100);
        slidingLayer = findViewById(R.id.slidingLayer1);
        mergeText = findViewById(R.id.txt_merge);

        sliderTipImage = findViewById(R.id.img_slider_tip);
        progressText = findViewById(R.id.txt_prog);
        closeButton = findViewById(R.id.img_close);

        sliderTipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tip opens the layer fully, while addItem only moves it to the
                // preview state.
                slidingLayer.setLayerState(SlidingLayer.STATE_OPENED, true, false);
            }
        });


        // The "ot" extra carries a completed file path, so its result row is shown as if a merge
        // had just finished. It also stops the service if isProcessing is still set.
        if (completedFilePath != null) {
            if (MediaSettings.isProcessing) {
                stopService(new Intent(ActivityHome.this, CmdService.class));
                MediaSettings.isProcessing = false;
            }
            mergeProgressBar.setProgress(0);
            progressLayout.setVisibility(View.GONE);
            outputLayout.removeAllViews();
            outputLayout.setVisibility(View.VISIBLE);
            mergeProgressBar.setProgress(0);
            progressLayout.setVisibility(View.GONE);
            final File file = new File(completedFilePath);
            View sbv = getLayoutInflater().inflate(R.layout.row_mergecomplete, null);
            ((TextView) sbv.findViewById(R.id.txt_filename)).setText(file.getName());
            // This path uses the app.mp3.core listener classes for the row. onMessageEvent builds
            // inline listeners for the same four buttons.
            sbv.findViewById(R.id.img_play).setOnClickListener(new PlayClickListener(this, file));
            sbv.findViewById(R.id.img_trash).setOnClickListener(new TrashClickListener(this, file));
            sbv.findViewById(R.id.img_share).setOnClickListener(new ShareClickListener(this, file));
            sbv.findViewById(R.id.img_close).setOnClickListener(new CloseClickListener(this));
            sbv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            outputLayout.addView(sbv);
            // Setting usedLabel turns on the rating flow for later back presses.
            prefsEditor.putBoolean(MediaSettings.usedLabel, true);
            prefsEditor.apply();
        }

        // Merge text click handle
        mergeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // While isProcessing is set, a merge is treated as running, and only the busy
                // toast is shown.
                if (MediaSettings.isProcessing) {
                    Toast.makeText(ActivityHome.this, getString(R.string.merge_bsy), Toast.LENGTH_LONG).show();

                } else {
                    // A merge needs at least two items; with zero or one, the twofileneeded toast
                    // shows instead.
                    if (mergeList.size() > 1) {


                        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ActivityHome.this);
                        alert.setTitle(R.string.filename);
                        alert.setMessage("sdcard/FusionMaker/Merged/");
                        final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_merger_save, null);
                        final EditText input = dialogLayout.findViewById(R.id.edt_filename);
                        // The default name is "Merged" plus a timestamp. "hh" is a 12-hour field
                        // with no AM/PM marker, so 14:05:09 ends in 02-05-09. The zone is fixed to
                        // PST whatever the device setting.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                        String date = sdf.format(new Date());
                        String name = "Merged" + date;
                        input.setText(String.format(name));
                        alert.setView(dialogLayout);
                        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The length test runs on the untrimmed text, while the file name
                                // uses trimmed text. A name of only spaces passes the test and
                                // becomes ".mp3".
                                if (input.getText().length() > 0) {
                                    File file = new File(mergedDir + input.getText().toString().trim() + ".mp3");
                                    // A name that already exists in mergedDir is refused with a
                                    // toast, and no bind happens.
                                    if (file.exists()) {
                                        Toast.makeText(ActivityHome.this, getString(R.string.alreadyexistfile), Toast.LENGTH_LONG).show();
                                    } else {
                                        Bundle b = new Bundle();
                                        b.putString("filename", input.getText().toString().trim());
                                        // onServiceConnected reads defaultTitle for the output
                                        // name, the close button for the partial file, and
                                        // onMessageEvent for the result row. That is why it is set
                                        // before binding.
                                        MediaSettings.defaultTitle = input.getText().toString().trim();

                                        RadioGroup rg = dialogLayout.findViewById(R.id.rad_group_aq);
                                        int rbId = rg.getCheckedRadioButtonId();
                                        // Mid maps to "192" and low to "96". Any other id,
                                        // including -1 for no selection, gives "320".
                                        MediaSettings.defaultBitrate = (rbId == R.id.radbtn_mid ? "192" : (rbId == R.id.radbtn_low ? "96" : "320"));
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                        slidingLayer.setLayerState(SlidingLayer.STATE_CLOSED, true, false);

                                        try {
                                            // Binds with mode 0. The merge itself starts in
                                            // onServiceConnected once the binder arrives, using
                                            // mergeList and defaultTitle as they are at that
                                            // moment. If binding throws, a toast shows and the
                                            // list stays as it is.
                                            serviceToken = ServiceUtils.bindToService(ActivityHome.this, ActivityHome.this, 0);
                                        } catch (Exception e) {
                                            Toast.makeText(ActivityHome.this, getString(R.string.failedprocess), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        clearOutputView(ActivityHome.this);

                                        // Hides the list right away, although mergeList is only
                                        // cleared later in onServiceConnected.
                                        addWarningLayout.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);

                                    }
                                } else {
                                    Toast.makeText(ActivityHome.this, getString(R.string.enterfilename), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alert.show();
                    } else
                        Toast.makeText(ActivityHome.this, getString(R.string.twofileneeded), Toast.LENGTH_LONG).show();
                }
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only while a merge is marked running. The partial file path is rebuilt from
                // defaultTitle, and cancelled records that the user stopped it.
                if (MediaSettings.isProcessing) {
                    stopService(new Intent(ActivityHome.this, CmdService.class));

                    File f = new File(Environment.getExternalStorageDirectory() + "/FusionMaker/Merged/" + MediaSettings.defaultTitle + ".mp3");
                    if (f.exists())
                        f.delete();
                    MediaSettings.cancelled = true;
                    Toast.makeText(ActivityHome.this, R.string.mergecanceled, Toast.LENGTH_LONG).show();
                }

                // The progress UI is reset even when no merge was running.
                mergeProgressBar.setProgress(0);
                progressLayout.setVisibility(View.GONE);
            }
        });
        // Sets the thresholds the rating check in handleBackPress reads: zero days and zero
        // launches, promptCount 2, and an empty callback.
        RateManager mRateManager = RateManager.getInstance(this);
        mRateManager.daysUntilPrompt = 0;
        mRateManager.launchesUntilPrompt = 0;
        mRateManager.promptCount = 2;
        mRateManager.showPrompt = false;
        mRateManager.callback = new RateMarker() {};

        mRateManager.onAppLaunched();

        // Runs after every view exists, because the posted fragment and the permission path rely
        // on them.
        SDPermissionReq();

        if (MediaSettings.isProcessing) {
            // isProcessing is a static that outlives the activity. When a merge is still running,
            // this rebinds with CmdService.processType so onServiceConnected only reattaches the
            // progress listener.
            serviceToken = ServiceUtils.bindToService(this, this, CmdService.processType);

        } else if (completedFilePath == null) {
            outputLayout.removeAllViews();
            outputLayout.setVisibility(View.GONE);
            mergeProgressBar.setProgress(0);
            progressLayout.setVisibility(View.GONE);
        }

        NativeAdLayout nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        TextCodec.loadNativeAd(this, nativeAdLayout);

        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                MediaSettings.interstitialShown = true;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                adError.getErrorMessage();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Load the interstitial ad.
        interstitialAd.loadAd();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Marks the app as in background, then releases the binding held in serviceToken.
        MediaSettings.inBackground = true;

        super.onDestroy();
        if (serviceToken != null)
            ServiceUtils.unbindFromService(serviceToken);
        // Only this screen's own listener is dropped: a screen relaunched before this one is
        // destroyed has already set its own.
        if (progressListener != null && CmdService.mEventListener == progressListener)
            cmdService.setListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key pressed while the result row is visible only hides the row. That press never
        // reaches handleBackPress or the default handling.
        if (outputLayout.getVisibility() == View.VISIBLE) {
            outputLayout.setVisibility(View.GONE);
            outputLayout.removeAllViews();
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses go to handleBackPress only after storageReady. Before that, or if
            // handleBackPress throws, the default handling in super applies.
            if (storageReady)
                try {
                    handleBackPress();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    // merge service sends message
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String text) {
        if (text != null) {
            if (text.equals("exit")) {

                outputLayout.removeAllViews();
                outputLayout.setVisibility(View.VISIBLE);
                mergeProgressBar.setProgress(0);
                progressLayout.setVisibility(View.GONE);
                // Builds the result path from MediaSettings.defaultTitle, so that title must still
                // hold the name set in the save dialog when the merge started.
                final File file = new File(mergedDir + MediaSettings.defaultTitle + ".mp3");
                View sbv = getLayoutInflater().inflate(R.layout.row_mergecomplete, null);
                ((TextView) sbv.findViewById(R.id.txt_filename)).setText(MediaSettings.defaultTitle + ".mp3");

                sbv.findViewById(R.id.img_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens PopupPlayer with a file URI for the merged output, then clears the
                        // row.
                        Intent intent = new Intent(ActivityHome.this, PopupPlayer.class).setData(Uri.fromFile((file)));
                        startActivity(intent);
                        clearOutputView(ActivityHome.this);
                    }
                });
                sbv.findViewById(R.id.img_trash).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearOutputView(ActivityHome.this);
                        showDeleteDialog(ActivityHome.this, file);
                    }
                });
                sbv.findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareMergedFile(ActivityHome.this, file);
                        clearOutputView(ActivityHome.this);
                    }
                });
                sbv.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearOutputView(ActivityHome.this);
                    }
                });
                sbv.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                outputLayout.addView(sbv);


                Toast.makeText(ActivityHome.this, getString(R.string.mergesucess), Toast.LENGTH_SHORT).show();
                //show interstitial
                showInterstitialAd();
                prefsEditor.putBoolean(MediaSettings.usedLabel, true);
                prefsEditor.apply();
            } else if (text.equals("failedmerge")) {
                mergeProgressBar.setProgress(0);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(ActivityHome.this, getString(R.string.errormerge) + " !!", Toast.LENGTH_SHORT).show();
            } else if (text.equals("canmer")) {
                mergeProgressBar.setProgress(0);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(ActivityHome.this, R.string.mergecanceled, Toast.LENGTH_LONG).show();
            } else if (text.equals("nspace")) {
                mergeProgressBar.setProgress(0);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(ActivityHome.this, getString(R.string.nospacesd) + " !!", Toast.LENGTH_SHORT).show();
            } else if (text.contains("Trimmed")) {
                outputLayout.removeAllViews();
                outputLayout.setVisibility(View.VISIBLE);
                mergeProgressBar.setProgress(0);
                progressLayout.setVisibility(View.GONE);
                // Drops the first seven characters, the length of "Trimmed". For example,
                // "Trimmed/storage/a.mp3" becomes "/storage/a.mp3". The cut is always from the
                // start, wherever the match was found.
                final File file = new File(text.substring(7));
                View sbv = getLayoutInflater().inflate(R.layout.row_mergecomplete, null);
                ((TextView) sbv.findViewById(R.id.txt_filename)).setText(file.getName());
                sbv.findViewById(R.id.img_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityHome.this, PopupPlayer.class).setData(Uri.fromFile((file)));
                        startActivity(intent);
                        clearOutputView(ActivityHome.this);
                    }
                });
                sbv.findViewById(R.id.img_trash).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearOutputView(ActivityHome.this);
                        showDeleteDialog(ActivityHome.this, file);
                    }
                });
                sbv.findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareMergedFile(ActivityHome.this, file);
                        clearOutputView(ActivityHome.this);
                    }
                });
                sbv.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearOutputView(ActivityHome.this);
                    }
                });
                sbv.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                outputLayout.addView(sbv);
                Toast.makeText(ActivityHome.this, getString(R.string.trmed), Toast.LENGTH_SHORT).show();
                //show interstitial
                showInterstitialAd();
                prefsEditor.putBoolean(MediaSettings.usedLabel, true);
                prefsEditor.apply();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!hasStoragePermissions()) {
            requestStoragePermissions();
            return true;
        }
        int id = item.getItemId();

        if (id == R.id.action_record) {
            RecPermissionReq();
            return true;
        } else if (id == R.id.action_sendapp) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Shares a store link built from this app's package name as plain text.
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            share.setType("text/plain");
            startActivity(share);
            return true;

        } else if (id == R.id.action_licence) {

            // A TreeSet keeps entries in the natural ordering of the Attribution elements and
            // drops entries that compare equal. The dialog order therefore does not follow the
            // array below.
            SortedSet attributions = new TreeSet<>();

            List<String> copyrightNotices = new ArrayList<>();
            List licenses = new ArrayList<>();
            copyrightNotices.add("Copyright 2017 Example Author");
            licenses.add(License.APACHE.name);
            Attribution attributionPresenter = new Attribution("AttributionPresenter", copyrightNotices, licenses, "https://code.example/AttributionPresenter", null);
            attributions.addAll(Arrays.asList(attributionPresenter));
            Library[] libraryTypes = new Library[]{
                    Library.EVENT_BUS,
                    Library.AUDIO_TAGGER,
                    Library.RIPPLE_BG,
                    Library.IMAGE_LOADER,
                    Library.COMMON_IO,
                    Library.SIDING_LAYER,
                    Library.SHOWCASE_VIEW,
                    Library.PERMISSION,
                    Library.RINGDROID,
                    Library.RIPPLE,
                    Library.LIBMP3LAME,
                    Library.ANDROID
            };
            for (Library libraryType : libraryTypes)
                attributions.add(libraryType.attribution);
            new AlertDialog.Builder(this)
                    .setTitle("Open Source Libraries")
                    .setAdapter(new AttributionAdapter(
                            attributions,
                            R.layout.default_item_attribution,
                            R.layout.default_license_text,
                            null,
                            null
                    ), null)
                    .show();
            return true;
        } else if (id == R.id.action_moreapps) {
            // An exception from startActivity, for example when no app handles the link, is
            // swallowed.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
                startActivity(intent);
            } catch (Exception r) {
            }
            return true;
        } else if (id == R.id.action_privacypolicy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://privacypolicy.example/mp3-merger-mp3-cutter-privacy-policy.html"));
            startActivity(intent);
            return true;
        }


        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onPause() {

        MediaSettings.inBackground = true;
        if (this.isFinishing()) {
            if (currentFragment != null)
                getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();

        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // inBackground is cleared in onStart and onResume, and set in onPause, onStop and
        // onDestroy.
        super.onResume();
        MediaSettings.inBackground = false;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder iservice) {
        try {
            CmdService.LocalBinder binder = (CmdService.LocalBinder) iservice;

            cmdService = binder.getService();

            // The progress UI is shown both for a new merge and for a merge already in progress.
            progressLayout.setVisibility(View.VISIBLE);
            // A new merge starts only when isProcessing is false. When it is true, onCreate has
            // rebound to a merge already running, and only the progress listener is attached
            // again.
            if (!MediaSettings.isProcessing) {
                // Starts the merge with the current list and title. The list is then emptied and
                // the adapter refreshed, and completedFilePath is reset.
                cmdService.mergeSongs(mergeList, MediaSettings.defaultTitle);
                completedFilePath = null;
                mergeList.clear();
                adapter.notifyDataSetChanged();
            }
            // The listener is kept in progressListener so onDestroy can tell whether it is still
            // the one the service holds.
            cmdService.setListener(progressListener = new CmdService.EventListener() {
                @Override
                public void onProgress(final int progress) {

                    // UI changes are posted through runOnUiThread, so the listener works whichever
                    // thread calls onProgress.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressText != null) {
                                //If progress is 100 show Play instead of cancel
                                progressText.setText(progress == 100 ? getString(R.string.play) : getString(android.R.string.cancel) + "(" + progress + "%)");
                                // For values 1 to 99 the bar moves and the label is replaced. For
                                // example, 42 sets the bar to 42 and the text to "merging : 42 %".
                                // At 0 the bar is untouched and the cancel label stays.
                                if (progress < 100 && progress > 0) {
                                    mergeProgressBar.setProgress(progress);
                                    progressText.setText(getString(R.string.merging) + " : " + progress + " %");
                                }
                            }
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    @Override
    public void onStart() {
        super.onStart();
        MediaSettings.inBackground = false;
    }


    @Override
    public void onStop() {
        MediaSettings.inBackground = true;
        super.onStop();
    }


    @Override
    public void onItemsUpdated() {

    }

    /**
     * Throws when slidingLayer.previewOffsetDistance is -1, before the list or views change.
     * onMergeItem swallows that exception, so the item is dropped with no message.
     */
    public void addItem(MediaItem item) {
        if (slidingLayer.previewOffsetDistance == -1) {
            throw new IllegalStateException("A value offset for the preview has to be specified in order to open the layer in preview mode. Use setPreviewOffsetDistance or set its associated XML property ");
        }
        // The preview state leaves the layer partly open so the growing list stays in view after
        // each add.
        slidingLayer.setLayerState(SlidingLayer.STATE_PREVIEW, true, false);
        mergeList.add(item);
        recyclerView.setVisibility(View.VISIBLE);
        addWarningLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }


}
