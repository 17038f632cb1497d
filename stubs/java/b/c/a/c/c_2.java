/* Stand-in for the attribution presenter library (not served): the licences, a holding the name. */
package b.c.a.c;

public enum c_2 {
    APACHE("Apache License 2.0"), MIT("MIT License"), LGPL("GNU Lesser General Public License 2.1");

    public final String a;

    c_2(String name) {
        a = name;
    }
}
