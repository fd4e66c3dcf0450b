package br.com.gardatix.tms.modules.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import br.com.gardatix.oldtms.managers.DataManager;
import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.MigrationHelper;
import br.com.gardatix.tms.modules.home.HomeActivity;
import br.com.gardatix.tms.modules.menu.MenuActivity;

/**
 * The launcher. After the splash time it migrates the old app's data once, where the old app left
 * a logged user, then opens the menu for a logged user and the offline expense book for anyone
 * else.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DataHelper dataHelper = new DataHelper(this);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dataHelper.isOldDataMigrated() && new DataManager().isUserLogged(SplashActivity.this)) {
                    // The callback comes on a task's background thread.
                    new MigrationHelper().migrateOldData(SplashActivity.this, new MigrationHelper.Callback() {
                        @Override
                        public void onFinish(boolean success) {
                            dataHelper.setOldDataMigrated(success);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openFirstScreen();
                                }
                            });
                        }
                    });
                } else {
                    openFirstScreen();
                }
            }
        }, Configurations.SPLASH_SCREEN_DURATION_TIME);
    }

    private void openFirstScreen() {
        startActivity(new Intent(this, new DataHelper(this).isUsuarioLogado() ? MenuActivity.class : HomeActivity.class));
        finish();
    }
}
