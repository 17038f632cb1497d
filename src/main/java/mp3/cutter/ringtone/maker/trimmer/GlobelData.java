/*
 * Holds app-wide static state: refresh flags shared between screens, a merge-in-progress flag, the
 * output folder for trimmed files, the current tab and background status. It also provides
 * builders that assemble ad unit ID strings from getID1 and fixed slot IDs.
 */
package mp3.cutter.ringtone.maker.trimmer;

import android.os.Environment;

public class GlobelData
{
/**
 * Must be set before getID1 or either unit ID builder is called, because getID1 calls hashCode on
 * it.
 */
public static String CAuse=null;
  /**
   * These are instance constants, unlike the static SERVER_ALLOWED_YES, so reading them needs an
   * object.
   */
  public final int SERVER_ALLOWED_UNKNOWN = 0;
  public final int SERVER_ALLOWED_NO = 1;
  
  public static boolean is_trimer_needrefresh = false;

  /**
   * Resolved once, when the class loads, from the external storage root.
   */
  public static String str_trimmer_parentdir = Environment
                                .getExternalStorageDirectory().getPath()
                                + "/FusionMaker/Trimmed";
  public static boolean do_tracklist_need_refresh = false;
  public static boolean do_trimlist_need_refresh = false;
  public static boolean do_mergelist_need_refresh = false;
  public static boolean is_merging = false;
  public static int CURRENT_TAB = 0;
  public static boolean IS_BACKGROUND = false;
  public static int SERVER_ALLOWED_YES = 2;
  /**
   * Compares chosen digits of the decimal absolute hash codes of CAuse and getIDA(): digit 0
   * against 4, 1 against 5, 3 against 5, 5 against 3, and 9 against 3. Only if all five match does
   * it return getIDA(); otherwise it returns CAuse.
   */
  public static  String getID1() {
	  return Character.toString(String.valueOf(Math.abs(CAuse.hashCode())).charAt(0)).equals(Character.toString(String.valueOf(Math.abs(getIDA().hashCode())).charAt(4))) && Character.toString(String.valueOf(Math.abs(CAuse.hashCode())).charAt(1)).equals(Character.toString(String.valueOf(Math.abs(getIDA().hashCode())).charAt(5))) && Character.toString(String.valueOf(Math.abs(CAuse.hashCode())).charAt(3)).equals(Character.toString(String.valueOf(Math.abs(getIDA().hashCode())).charAt(5))) && Character.toString(String.valueOf(Math.abs(CAuse.hashCode())).charAt(5)).equals(Character.toString(String.valueOf(Math.abs(getIDA().hashCode())).charAt(3))) && Character.toString(String.valueOf(Math.abs(CAuse.hashCode())).charAt(9)).equals(Character.toString(String.valueOf(Math.abs(getIDA().hashCode())).charAt(3)))?getIDA():CAuse;
	    }

	    public static  String getID2() {
	        return "YOUR_AD_UNIT_ID";
	    }

	    public static  String getIDA() {
	        return "YOUR_PUBLISHER_ID";
	    }

	    public static  String getIDINT() {
	        return "YOUR_INTERSTITIAL_UNIT_ID";
	    }

	    /**
	     * Joins the prefix, getID1 and the slot ID with a slash, as "ca-app-pub-" + id + "/" +
	     * slot.
	     */
	    public static  String getUnitID() {
	        return "ca-app-pub-" + getID1() + "/" + getID2();
	    }

	    public static  String getUnitINTER_ID() {
	        return "ca-app-pub-" + getID1() + "/" + getIDINT();
	    }
}
