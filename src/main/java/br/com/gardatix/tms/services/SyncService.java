package br.com.gardatix.tms.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.utils.EmailsUtil;

/**
 * Started by HomeActivity once a valid e-mail is stored and not yet sent. It marks the e-mail as
 * sent, so later resumes of Home no longer start it, and stops itself.
 */
public class SyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataHelper dataHelper = new DataHelper(SyncService.this);
                if (EmailsUtil.validate(dataHelper.getEmail()) && !dataHelper.isEmailSent())
                    dataHelper.setEmailSent(true);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
