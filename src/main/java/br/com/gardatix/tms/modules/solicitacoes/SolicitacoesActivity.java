/*
 * Shows the user's list of requests. The list is fetched with ListItinerariesTask on create and
 * again on every swipe refresh, and the results go into a SolicitacaoAdapter. When the intent asks
 * for select mode, a tapped item is returned to the caller; otherwise its detail screen opens. Up
 * navigation may first show a store-rating prompt, limited by a count and a timestamp kept in
 * DataHelper. onResume resets the launcher badge.
 */
package br.com.gardatix.tms.modules.solicitacoes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.gardatix.argomobile.tasks.ArgoTask;
import br.com.gardatix.argomobile.tasks.ListItinerariesTask;
import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.SolicitacaoAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.NotificationHelper;
import br.com.gardatix.tms.interfaces.ListClickListener;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.utils.AlertUtils;

import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SolicitacoesActivity extends Activity implements ListClickListener {
    /**
     * These three fields are written directly by the generated ViewBinder during ButterKnife.bind,
     * so they cannot be private.
     */
    public Toolbar toolbar;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    SolicitacaoAdapter adapter;
    DataHelper dataHelper;
    /**
     * Read from the launching intent in onCreate, it decides in onItemClick whether a tap returns
     * a result or opens details.
     */
    boolean isSelectItem;
    ArrayList<Solicitacao> solicitacoes;
    /**
     * One week in milliseconds: 7 * 24 * 3600 * 1000 = 604,800,000.
     */
    private static final long RATING_PROMPT_INTERVAL = 7 * 24 * 3600 * 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitacoes);

        // Must come before the views are used, because recyclerView, toolbar and
        // swipeRefreshLayout are null until bound.
        ButterKnife.bind(this);

        dataHelper = new DataHelper(this);

        // The adapter starts empty and is filled by listarSolicitacoes when the task finishes.
        adapter = new SolicitacaoAdapter(new ArrayList<Solicitacao>());
        adapter.setListClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long dataAvaliaLoja = dataHelper.getDataAvaliacaoLoja();
                    int avaliaLoja = dataHelper.getAvaliacaoLoja();

                    // The prompt shows only while fewer than 3 prompts have been counted and
                    // either none was recorded or the last was over a week ago. For example, a
                    // count of 1 with the last prompt 8 days ago shows it and stores count 2 with
                    // the current time.
                    if (avaliaLoja < 3 && (dataAvaliaLoja == 0 || System.currentTimeMillis() - dataAvaliaLoja > RATING_PROMPT_INTERVAL)) {
                        dataHelper.setAvaliacaoLoja(avaliaLoja + 1);
                        dataHelper.setDataAvaliacaoLoja(System.currentTimeMillis());
                        AlertDialog alertDialog = new AlertDialog.Builder(SolicitacoesActivity.this).setMessage(getString(R.string.messageAvaliacaoMsg)).create();
                        alertDialog.setTitle(getString(R.string.messageAvaliacaoTitle));
                        // Both buttons end in onBackPressed, so the prompt never keeps the user on
                        // this screen.
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.messageAvaliacaoBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.messageAvaliacaoBtnAvaliar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=br.com.gardatix.tms");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                onBackPressed();
                            }
                        });
                        alertDialog.show();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }

        listarSolicitacoes();

        NotificationHelper helper = new NotificationHelper();
        helper.fecharNotificacoes(this);

        // Read after the fetch has started; it is only needed once the user taps an item.
        isSelectItem = this.getIntent().getBooleanExtra(Configurations.EXTRA_SELECT_ITEM, false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listarSolicitacoes();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.trackScreen("SolicitacaoList");

        toolbar.setTitle(getString(R.string.label_solicitations));

        try {
            // Badge reset failures are sent to Crashlytics instead of breaking onResume.
            dataHelper.setBadgeCount(0L);
            ShortcutBadger.removeCount(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, whether from back navigation or from returning a selection, uses the
        // left-to-right exit animation.
        overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
    }

    private void listarSolicitacoes() {

        showProgressDialog(getString(R.string.message_please_wait), getString(R.string.message_downloading_itineraries), false);

        new ListItinerariesTask(this, new ArgoTask.TaskCallback() {
            @Override
            public Void onTaskFinished(String errorMessage, Bundle data) {
                // The dialog is closed on both outcomes. The list and the refresh spinner are
                // updated through runOnUiThread, so they run on the UI thread whichever thread
                // calls back.
                closeProgressDialog();
                // On error the adapter keeps the items it already had, and only the spinner is
                // stopped.
                if (errorMessage != null) {
                    AlertUtils.alert(SolicitacoesActivity.this, getString(R.string.message_itineraries_update_error), "Ok", null);
                    runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                    return null;
                }

                // The task returns the list as a Serializable in the bundle, and it is cast back
                // to ArrayList here.
                solicitacoes = (ArrayList<Solicitacao>) data.getSerializable(Configurations.EXTRA_SOLICITACOES);

                // An empty or missing list only triggers an alert; the adapter is still given that
                // value below, so old items are replaced.
                if (solicitacoes == null || solicitacoes.size() <= 0) {
                    AlertUtils.alert(SolicitacoesActivity.this, getString(R.string.message_itineraries_empty), "Ok", null);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(solicitacoes);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                return null;
            }
        }).execute(dataHelper.getLogin());
    }

    @Override
    public void onItemClick(int position, Object item) {
        if (isSelectItem) { // ao selecionar o item
            Intent intent = new Intent();
            // Solicitacao is put into the intent as an extra, and the caller gets it back with
            // RESULT_OK.
            intent.putExtra(Configurations.EXTRA_SELECTED_ITEM, (Solicitacao) item);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
        } else {
            Intent intent = new Intent(this, DetalheSolicitacaoActivity.class);
            // Only the id is passed; the detail screen is opened for a result under
            // REQUEST_CODE_VIEW_SOLIC, with web check-in allowed.
            intent.putExtra(Configurations.EXTRA_SOLICITACAO_ID, ((Solicitacao) item).getSolicitacaoId());
            intent.putExtra(Configurations.EXTRA_PERMITE_WEBCHECKIN, true);
            startActivityForResult(intent, Configurations.REQUEST_CODE_VIEW_SOLIC);
            overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
        }
    }
}
