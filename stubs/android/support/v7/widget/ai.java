// Stand-in for the support library's LinearLayoutCompat under its obfuscated name: only its
// layout params, the framework's LinearLayout params.
package android.support.v7.widget;

import android.widget.LinearLayout;

public class ai {
    public static class a_2 extends LinearLayout.LayoutParams {
        public a_2(int width, int height) {
            super(width, height);
        }
    }
}
