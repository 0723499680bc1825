// Stand-in for Google's datatransport backend discovery service, whose manifest meta-data names the
// backends: com.google.android.datatransport is not served by a registry here.
package com.google.android.datatransport.runtime.backends;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TransportBackendDiscovery extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
