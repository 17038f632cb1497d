/* Stand-in for EasyPermissions (only an androidx build is served), under the names the app calls: the permission callbacks. */
package e.a.a;

import android.support.v4.app.ActivityCompat;

import java.util.List;

public interface b_2 extends ActivityCompat.OnRequestPermissionsResultCallback {
    /** Permissions denied. */
    void a(int requestCode, List<String> perms);

    /** Permissions granted. */
    void c(int requestCode, List<String> perms);
}
