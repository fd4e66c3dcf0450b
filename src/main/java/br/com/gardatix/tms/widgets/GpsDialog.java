/*
 * Shows the GPS banner layout as an AlertDialog. Its OK button logs an Amplitude event and closes
 * the dialog, and if the switch is checked it first saves through DataManager that the banner
 * should not be shown again.
 */
package br.com.gardatix.tms.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import br.com.gardatix.oldtms.managers.DataManager;
import br.com.gardatix.tms.R;

import com.amplitude.api.Amplitude;

import java.util.List;

/**
 * The public view fields stay null until onCreate runs, which happens when the dialog is first
 * shown.
 */
public class GpsDialog extends AlertDialog implements View.OnClickListener {
    public Button button;
    public Switch mSwitch;
    private DataManager dataManager;

    public GpsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gps_banner);
        button = findViewById(R.id.btn_ok);
        mSwitch = findViewById(R.id.switch2);
        button.setOnClickListener(this);
        dataManager = new DataManager();

        // Tapping the switch only logs an event; its checked state is read when the OK button is
        // pressed.
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amplitude.getInstance().logEvent("android/newroute/swtDontShowBannerAgain");
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (mSwitch.isChecked()) {
            dataManager.saveShowGpsBanner(getContext(), false);
        }
        Amplitude.getInstance().logEvent("android/newroute/btnGotIt");
        cancel();
    }


    /**
     * Both overrides only call the superclass.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

}
