package br.com.gardatix.tms.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.gardatix.tms.helpers.DataHelper;

/**
 * Started by HomeActivity once a valid e-mail is stored and not yet sent. It marks the e-mail as
 * sent, so later resumes of Home no longer start it, and stops itself.
 */
public class SyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new DataHelper(this).setEmailSent(true);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
