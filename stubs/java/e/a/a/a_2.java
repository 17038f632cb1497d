/* Stand-in for EasyPermissions (only an androidx build is served), under the names the app calls: marks the method to run once every permission of the request code is granted. */
package e.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface a_2 {
    int value();
}
