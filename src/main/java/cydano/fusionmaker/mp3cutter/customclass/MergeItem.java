/*
 * Plain holder for a track's title, artist and file path, set only through the constructor and
 * never changed afterwards.
 */
package cydano.fusionmaker.mp3cutter.customclass;

public class MergeItem
{
    String artist;
    String path;
    String title;

    /**
     * The arguments come in the order title, artist, path.
     */
    public MergeItem(String str_Title, String str_Artist, String str_Path)
    {
        artist = str_Artist;
        path = str_Path;
        title = str_Title;
    }

    public String getStr_Artist()
    {
        return artist;
    }

    public String getStr_Path()
    {
        return path;
    }

    public String getStr_Title()
    {
        return title;
    }

}
