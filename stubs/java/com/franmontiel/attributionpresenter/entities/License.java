/* Stand-in for the attribution presenter library (not served): the licences by name. */
package com.franmontiel.attributionpresenter.entities;

public enum License {
    APACHE("Apache License 2.0"), MIT("MIT License"), LGPL("GNU Lesser General Public License 2.1");

    public final String name;

    License(String name) {
        this.name = name;
    }
}
