// Stand-in for Firebase Performance's URLConnection wrapper (see FirebasePerformance): it hands the
// call on unchanged and measures nothing.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;

public class FirebasePerfUrlConnection {
    public static Object getContent(URL url) throws IOException {
        return url.openConnection().getContent();
    }
}
