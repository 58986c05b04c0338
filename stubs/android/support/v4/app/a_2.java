// Stand-in for the support library's ActivityCompat under its obfuscated name: the permission
// calls, handed on to the framework's Activity.
package android.support.v4.app;

import android.app.Activity;

public class a_2 {

    /** Whether to show a rationale for the permission. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Requests the permissions; the answer comes to onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
