/*
 * Wraps android.util.Log so that every call is dropped unless isDebug is true. Each level (v, i,
 * d, w, e) takes an explicit tag or falls back to m_DefaultTag. LogInit sets isDebug from the
 * package's debuggable flag.
 */
package jp.daldabex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DebugLog {
    public static String m_DefaultTag = "Test";
    /**
     * Stays true until LogInit runs, so messages logged before ActivityGroupActivity.onCreate
     * calls it still print.
     */
    public static boolean isDebug = true;

    public DebugLog() {
    }

    public static void LogInit(Context context) {
        PackageManager pm = context.getPackageManager();

        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, isDebug keeps its earlier value.
            return;
        }
        // logging is enabled only for debuggable builds
        if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
            isDebug = true;
        } else {
            isDebug = false;
        }
    }

    public static void v(String _Tag, String _Body) {
        if (isDebug) {
            Log.v(_Tag, _Body);
        }
    }

    public static void v(String _Body) {
        if (isDebug) {
            Log.v(m_DefaultTag, _Body);
        }
    }

    public static void i(String _Tag, String _Body) {
        if (isDebug) {
            Log.i(_Tag, _Body);
        }
    }

    public static void i(String _Body) {
        if (isDebug) {
            Log.i(m_DefaultTag, _Body);
        }
    }

    public static void d(String _Tag, String _Body) {
        if (isDebug) {
            Log.d(_Tag, _Body);
        }
    }

    public static void d(String _Body) {
        if (isDebug) {
            Log.d(m_DefaultTag, _Body);
        }
    }

    public static void w(String _Tag, String _Body) {
        if (isDebug) {
            Log.w(_Tag, _Body);
        }
    }

    public static void w(String _Body) {
        if (isDebug) {
            Log.w(m_DefaultTag, _Body);
        }
    }

    public static void e(String _Tag, String _Body) {
        if (isDebug) {
            Log.e(_Tag, _Body);
        }
    }

    public static void e(String _Body) {
        if (isDebug) {
            Log.e(m_DefaultTag, _Body);
        }
    }
}
