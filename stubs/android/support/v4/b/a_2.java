// Stand-in for the support library's ContextCompat under its obfuscated name: the permission
// check, handed on to the framework's Context.
package android.support.v4.b;

import android.content.Context;

public class a_2 {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
