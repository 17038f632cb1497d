/*
 * Holds one audio entry; getInputFiles in CmdService reads only its path.
 */
package app.media;

public class MediaItem {

    public String path;
    public String label;
    public String name;

    public MediaItem(String name, String label, String path) {

        this.label = label;
        this.path = path;
        this.name = name;
    }
}
