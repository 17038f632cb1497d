/* Stand-in for the attribution presenter library (not served), under the names the app calls:
 * one attribution, sorted by name. */
package b.c.a.c;

import java.util.List;

public class a_2 implements Comparable<a_2> {
    public final String name;
    public final List<String> copyrightNotices;
    public final List<String> licenses;
    public final String website;

    public a_2(String name, List<String> copyrightNotices, List<String> licenses, String website, Object extra) {
        this.name = name;
        this.copyrightNotices = copyrightNotices;
        this.licenses = licenses;
        this.website = website;
    }

    @Override
    public int compareTo(a_2 other) {
        return name.compareToIgnoreCase(other.name);
    }
}
