// Stand-in for the Cardinal Mobile SDK logger (renamed package com.solretix.shared.cs.utils.c), which is not served: it writes to the Android log.
package com.solretix.shared.cs.utils;

import android.util.Log;

public class c {
    private static final c INSTANCE = new c();

    private c() {
    }

    public static c a() {
        return INSTANCE;
    }

    public void a(String tag, String message) {
        Log.e(tag, message);
    }

    public void b(String tag, String message) {
        Log.d(tag, message);
    }
}
