/*
 * Main menu shown after login: it wires the drawer and the menu tiles to other screens, fills the
 * header with version, user name and agency colour and logos, tags crash reports with the user,
 * and asks the server to validate the user. The dataHelper field is created in onCreate before
 * anything else uses it; onResume then refreshes user data, categories and currencies at most once
 * per MINUTE while online. Logout always goes through deleteDevice: after a failed validation or a
 * confirmed dialog, DeleteDeviceTask runs and its callback calls logout, which wipes local data
 * and returns to QR login.
 */
package br.com.gardatix.tms.modules.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import br.com.gardatix.argomobile.Constants;
import br.com.gardatix.argomobile.helpers.NotificationsHelper;
import br.com.gardatix.argomobile.tasks.AlterTokenFCMTask;
import br.com.gardatix.argomobile.tasks.ArgoTask;
import br.com.gardatix.argomobile.tasks.DeleteDeviceTask;
import br.com.gardatix.argomobile.tasks.GetCategoriesTask;
import br.com.gardatix.argomobile.tasks.GetCurrenciesTask;
import br.com.gardatix.argomobile.tasks.GetUserDataTask;
import br.com.gardatix.argomobile.tasks.GetUserValidTask;
import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.databinding.ActivityMenuBinding;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.helpers.ObjectMapper;
import br.com.gardatix.tms.models.Currency;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.models.User;
import br.com.gardatix.tms.modules.aprovacoes.AprovacoesActivity;
import br.com.gardatix.tms.modules.dashboard.DashboardActivity;
import br.com.gardatix.tms.modules.home.HomeActivity;
import br.com.gardatix.tms.modules.login.QrCodeLoginActivity;
import br.com.gardatix.tms.modules.novasolicitacao.NovaSolicitacao;
import br.com.gardatix.tms.modules.novasolicitacao.NovaSolicitacaoDoor2Door;
import br.com.gardatix.tms.modules.report.ReportListActivity;
import br.com.gardatix.tms.modules.solicitacoes.SolicitacoesActivity;
import br.com.gardatix.tms.utils.DeviceUtil;
import br.com.gardatix.tms.utils.FirebaseUtils;

import com.amplitude.api.Amplitude;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Inflated in onCreate; every view access goes through it, so nothing touching views may run
     * before setContentView.
     */
    ActivityMenuBinding mMenuBinding;
    /**
     * Shared by the callbacks, the tile listeners and onResume; logout builds its own local
     * DataHelper instead.
     */
    DataHelper dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any listener wiring, since the binding's view fields exist only after
        // inflation.
        mMenuBinding = DataBindingUtil.setContentView(this, R.layout.activity_menu);
        dataHelper = new DataHelper(this);

        FirebaseUtils.verifyIfHasUpdateAndDisplayDialog(this);

        mMenuBinding.navView.setNavigationItemSelectedListener(this);

        mMenuBinding.sideMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the left drawer: the same icon both opens and closes it.
                if (mMenuBinding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mMenuBinding.drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mMenuBinding.drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        setMenuItems();
        setVersionLabel();
        setUserData();
        setWhiteLabel();
        setCrashlyticsData();

        // Validation is asynchronous, so the menu is already shown and usable before the server
        // answers.
        validaUsuario();

        // Decided once at creation, so a later change to the approver flag shows only when the
        // activity is recreated.
        if (dataHelper.getUsuarioAprovador()) {
            mMenuBinding.viewAprovacoes.setVisibility(View.VISIBLE);
        } else {
            mMenuBinding.viewAprovacoes.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the stored login to GetUserValidTask. A non-null message counts as failure: it is
     * toasted and the device is deleted, which logs out only if the device is online. On success
     * the ArgoWeb URL is stored when returned, and the FCM token is pushed only when the
     * "AlterarTokenFCM" preference is exactly "true"; a missing preference defaults to "" and
     * skips it.
     */
    protected void validaUsuario() {
        GetUserValidTask mTask = new GetUserValidTask(this, new ArgoTask.TaskCallback() {
            @Override
            public Void onTaskFinished(String message, Bundle result) {

                if (message != null) {
                    NotificationsHelper.showToast(MenuActivity.this, message, true);
                    deleteDevice();
                } else {
                    if (result != null && result.getString(Configurations.SP_URL_ARGOWEB) != null) {
                        dataHelper.setUrlArgoWeb(result.getString(Configurations.SP_URL_ARGOWEB));
                    }

                    if ("true".equals(PreferenceManager
                        .getDefaultSharedPreferences(getBaseContext())
                        .getString("AlterarTokenFCM", ""))) {
                        alterTokenFCM();
                    }
                }
                return null;
            }
        });
        mTask.execute(dataHelper.getLogin());
    }

    /**
     * Fire-and-forget: the callback ignores both message and result, so a failed token update is
     * neither reported nor retried here.
     */
    protected void alterTokenFCM() {
        AlterTokenFCMTask mTask = new AlterTokenFCMTask(this, new ArgoTask.TaskCallback() {
            @Override
            public Void onTaskFinished(String message, Bundle result) {
                return null;
            }
        });
        mTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first display, so returning from a sub-screen is
        // tracked again.
        Application.trackScreen("Menu");
        Application.trackLogin();
        // Also runs right after onCreate, where dataHelper has just been set.
        checkUpdateData();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Closes the drawer for any item, even ids not handled below, which then return false.
        mMenuBinding.drawerLayout.closeDrawer(Gravity.LEFT);
        switch (menuItem.getItemId()) {
            case R.id.nav_logout:
                Amplitude.getInstance().logEvent("deslogar_mobile");
                showLogoutDialog();
                return true;
            case R.id.nav_rating:
                // Hands the store page to whatever app handles ACTION_VIEW; no slide transition is
                // applied to an external app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=br.com.gardatix.tms"));
                startActivity(intent);
                return true;
            case R.id.nav_charts:
                Amplitude.getInstance().logEvent("grafico_mobile");
                startActivity(new Intent(MenuActivity.this, DashboardActivity.class));
                overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
                return true;
            case R.id.nav_reports:
                startActivity(new Intent(MenuActivity.this, ReportListActivity.class));
                overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
                return true;
        }

        return false;
    }

    /**
     * Each tile opens its screen with the same right-to-left slide; every tile except door-to-door
     * also logs an Amplitude event first.
     */
    private void setMenuItems() {
        mMenuBinding.viewExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amplitude.getInstance().logEvent("expense_mobile");
                startActivity(new Intent(MenuActivity.this, HomeActivity.class));
                overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
            }
        });

        mMenuBinding.viewSolicitacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amplitude.getInstance().logEvent("itinerarios_mobile");
                startActivity(new Intent(MenuActivity.this, SolicitacoesActivity.class));
                overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
            }
        });

        mMenuBinding.viewAprovacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amplitude.getInstance().logEvent("aprovacoes_mobile");
                startActivity(new Intent(MenuActivity.this, AprovacoesActivity.class));
                overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
            }
        });

        mMenuBinding.viewNovaSolicitacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amplitude.getInstance().logEvent("solicitacao_mobile");
                // Validation runs in the background and does not gate the launch below, so a
                // failed check can log out while the new request screen is already open.
                validaUsuario();
                startActivity(new Intent(MenuActivity.this, NovaSolicitacao.class));
                overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
            }
        });

        mMenuBinding.viewDoor2door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, NovaSolicitacaoDoor2Door.class));
                overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
            }
        });
    }

    private void setWhiteLabel() {
        // The stored colour must be a string Color.parseColor accepts, such as "#RRGGBB"; any
        // other value throws and aborts onCreate.
        mMenuBinding.topbar.setBackgroundColor(Color.parseColor(dataHelper.getCorAgencia()));
        // Values under five characters count as no logo: a four-character value falls back to the
        // bundled logo, while a five-character one is decoded as Base64.
        if (dataHelper.getLogoAgencia() != null && dataHelper.getLogoAgencia().length() >= 5) {
            byte[] decodedLogoAgencia = Base64.decode(dataHelper.getLogoAgencia(), Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not an image, and setImageBitmap(null)
            // leaves the view empty rather than showing the default.
            Bitmap logoAgenciaBitmap = BitmapFactory.decodeByteArray(decodedLogoAgencia, 0, decodedLogoAgencia.length);
            mMenuBinding.logoAgencia.setImageBitmap(logoAgenciaBitmap);
        } else {
            mMenuBinding.logoAgencia.setImageResource(R.drawable.tms_logo);
        }

        // Unlike the agency logo, a missing client logo hides the view instead of using a
        // fallback.
        if (dataHelper.getLogoCliente() != null && dataHelper.getLogoCliente().length() >= 5) {
            byte[] decodedLogoCliente = Base64.decode(dataHelper.getLogoCliente(), Base64.DEFAULT);
            Bitmap logoClienteBitmap = BitmapFactory.decodeByteArray(decodedLogoCliente, 0, decodedLogoCliente.length);
            mMenuBinding.logoCliente.setImageBitmap(logoClienteBitmap);
        } else {
            mMenuBinding.logoCliente.setVisibility(View.GONE);
        }
    }



    /**
     * Builds "name - agency" from the stored user JSON. For example, NomeCompleto "A" with
     * NomeAgencia "B" gives "A - B", and the same with MultiAgencia true gives just "A". An empty
     * name with an agency yields " - B". A parse error leaves the label in its layout state.
     */
    private void setUserData() {
        JSONObject usuario;
            try {
                usuario = new JSONObject(dataHelper.getUsuario());

                String message = "";

                if (usuario.has("NomeCompleto") && usuario.getString("NomeCompleto").length() > 0) {
                    message += usuario.getString("NomeCompleto");
                }

                if (usuario.has("NomeAgencia") && usuario.getString("NomeAgencia").length() > 0) {
                    // getBoolean throws JSONException for a value it can't read as a boolean; the
                    // catch below then skips setting the label.
                    if(!usuario.has("MultiAgencia") || !usuario.getBoolean("MultiAgencia")){
                        message += " - " + usuario.getString("NomeAgencia");
                    }
                }


                if (message.length() > 0) {
                    mMenuBinding.nomeUsuario.setVisibility(View.VISIBLE);
                    mMenuBinding.nomeUsuario.setText(message);
                } else {
                    mMenuBinding.nomeUsuario.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    private void setVersionLabel() {
        try {
            // Stores the version name and shows it with a "v" prefix; a lookup failure is caught
            // and leaves the label unchanged.
            dataHelper.setVersion(getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName);
            mMenuBinding.lblAppVersion.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two separate try blocks, so failing to deserialize the user still lets the custom keys be
     * set.
     */
    private void setCrashlyticsData() {

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        try {
            User usuario = ObjectMapper.deserialize(User.class, dataHelper.getUsuario());
            crashlytics.setUserId(usuario.getUserId());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            crashlytics.setCustomKey("agency_url", dataHelper.getUrlAgencia());
            crashlytics.setCustomKey("client_url", dataHelper.getUrlCliente());
            crashlytics.setCustomKey("usuario", dataHelper.getLogin());
            crashlytics.setCustomKey("urlWebService", dataHelper.getUrlWS());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Cancel only dismisses; OK goes through deleteDevice, so local logout waits for the server
     * task to finish.
     */
    public void showLogoutDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.message_logout))
                .setNegativeButton(getString(R.string.label_cancel), null)
                .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDevice();
                    }
                }).show();
    }

    /**
     * Online, the task's callback calls logout whatever message it gets, so local logout happens
     * even if server deletion fails. Offline, only a notice is shown and the user stays logged in,
     * including after a failed validation.
     */
    private void deleteDevice() {
        if (DeviceUtil.isInternetAvailable(this)) {
            DeleteDeviceTask mTask = new DeleteDeviceTask(this, new ArgoTask.TaskCallback() {
                @Override
                public Void onTaskFinished(String message, Bundle result) {
                    logout();
                    return null;
                }
            });
            mTask.execute();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.error_msg_checkyourinternet))
                    .create();
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_ok), (DialogInterface.OnClickListener) null);
            dialog.show();
        }
    }

    /**
     * The login is read before clearData, which would otherwise lose it; it limits the currency
     * delete to this user, while all Solicitacao rows are removed. Calling finish keeps Back from
     * returning to the menu.
     */
    private void logout() {
        DataHelper dataHelper = new DataHelper(this);
        String userId = dataHelper.getLogin();
        dataHelper.clearData();

        ExpenseDatabase database = new ExpenseDatabase(this);
        database.delete(new Currency(), "COL_USER_ID=?", new String[]{userId});
        database.delete(new Solicitacao(), null, null);

        startActivity(new Intent(this, QrCodeLoginActivity.class));
        finish();
        overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);

    }

    /**
     * 60000 == 1 Minute
     **/
    private void checkUpdateData() {

        // Refresh happens only when the gap strictly exceeds Constants.MINUTE and a network is
        // available; with previous = 1000 and current = 1000 + MINUTE the gap equals MINUTE, so
        // nothing is fetched.
        long previousTime = dataHelper.getLastUpdate();
        long currentTime = System.currentTimeMillis();
        boolean isNetworkAvailable = DeviceUtil.isInternetAvailable(this);

        long diff = currentTime - previousTime;

        if (diff > Constants.MINUTE && isNetworkAvailable) {
            // All three tasks get a null callback, so their results and errors are not reported
            // here.
            GetUserDataTask getUserDataTask = new GetUserDataTask(this, null);
            getUserDataTask.execute();

            GetCategoriesTask getCategoriesTask = new GetCategoriesTask(this, null);
            // The login is read through a fresh DataHelper rather than the dataHelper field; the
            // second argument is passed as null.
            getCategoriesTask.execute(new DataHelper(this).getLogin(), null);

            GetCurrenciesTask getCurrenciesTask = new GetCurrenciesTask(this, null);
            getCurrenciesTask.execute(new DataHelper(this).getLogin());

            // The timestamp is written right after the tasks start, not when they finish, so a
            // failed fetch waits another MINUTE before the next attempt.
            dataHelper.setLastUpdate(System.currentTimeMillis());
        }
    }
}
