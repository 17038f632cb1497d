package c.a.a.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Date;

public class RateManager {

  /**
   * Current instance.
   */
  public static RateManager instance;
  /**
   * Android context.
   */
  public final Context context;
  public int daysUntilPrompt = 10;
  public int launchesUntilPrompt = 10;
  public int promptCount = 1;
  public boolean showPrompt = true;
  public View customView;
  public RateMarker callback;
  public boolean debugMode = false;

  /**
   * Constructor.
   *
   * @param context any context; its application context is kept.
   */
  public RateManager(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * Return singleton instance, creates new if there is none.
   *
   * @param context the application context
   * @return the instance
   */
  public static RateManager getInstance(Context context) {
    // The first caller's context creates the instance; contexts passed on later calls are ignored.
    RateManager i = instance;
    if (i == null) {
      synchronized (RateManager.class) {
        i = instance;
        if (i == null) {
          i = new RateManager(context);
          instance = i;
        }
      }
    }
    return i;
  }

  /**
   * Is application installed for more than promptDays days.
   *
   * @param installDate Install date.
   * @param promptDays Promt days.
   * @return true or false
   */
  public final boolean isOverDays(long installDate, int promptDays) {
    // The 24L makes the product a long; in int arithmetic, 25 days (2,160,000,000 ms) would
    // overflow. For example, 10 days is 864,000,000 ms.
    return (new Date().getTime() - installDate) >= promptDays * 24L * 60 * 60 * 1000;
  }

  /**
   * Stores the install date on the first launch and counts the launches.
   */
  public void onAppLaunched() {

    SharedPreferences prefs = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);

    long dateFirstLaunch = prefs.getLong("android_rate_install_date", 0L);

    // A stored date of 0 means no launch was recorded yet, so the current time becomes the install
    // date.
    if (dateFirstLaunch == 0L) {
      prefs = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("android_rate_install_date", new Date().getTime());
      editor.apply();
    } else {
      prefs = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }

    // Every call adds one launch; apply() writes to disk in the background.
    long launchTimes = prefs.getInt("android_rate_launch_times", 0) + 1;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("android_rate_launch_times", (int) launchTimes);
    editor.apply();
  }
}
