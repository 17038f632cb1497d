/* Stand-in for the attribution presenter library (not served): one attribution, sorted by name. */
package com.franmontiel.attributionpresenter.entities;

import java.util.List;

public class Attribution implements Comparable<Attribution> {
    public final String name;
    public final List<String> copyrightNotices;
    public final List<String> licenses;
    public final String website;

    public Attribution(String name, List<String> copyrightNotices, List<String> licenses, String website, Object extra) {
        this.name = name;
        this.copyrightNotices = copyrightNotices;
        this.licenses = licenses;
        this.website = website;
    }

    @Override
    public int compareTo(Attribution other) {
        return name.compareToIgnoreCase(other.name);
    }
}
