// Stand-in for org.jivesoftware.smack.SmackAndroid (aSmack / smack-android; not in smack 3.2.1, which the app
// builds with): prepares Smack once for use in the app and lets it go again.
// init() loads Smack's configuration (META-INF/smack-config.xml and the classes it names) before the first
// connection is made, and, as aSmack does on Android, has the debugger write the traffic to the log rather than
// open Smack's Swing window; onDestroy() drops the instance, so the next init() starts afresh.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private static SmackAndroid instance;

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }

    private SmackAndroid() {
        SmackConfiguration.getVersion();
        if (System.getProperty("smack.debuggerClass") == null) {
            System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        }
    }

    public void onDestroy() {
        synchronized (SmackAndroid.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
