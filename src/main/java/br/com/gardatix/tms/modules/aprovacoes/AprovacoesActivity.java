/*
 * Shows the pending approval requests in a list that can be refreshed by swiping, opens a detail
 * screen for a tapped request, and removes that request from the list when the detail screen
 * returns RESULT_OK. onCreate wires the adapter and toolbar, then loads the list through
 * AprovacaoManager. Each load, whether initial or from a swipe, shows a blocking progress dialog
 * until the manager's callback either replaces the adapter's items or shows an error. onItemClick
 * stores the tapped request in solicitacaoAberta, and onActivityResult later looks it up in
 * solicitacoes. The toolbar's back button may first ask for a store rating, with the count and
 * time kept in DataHelper.
 */
package br.com.gardatix.tms.modules.aprovacoes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.AprovacaoAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.NotificationHelper;
import br.com.gardatix.tms.interfaces.ListClickListener;
import br.com.gardatix.tms.managers.AprovacaoManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.utils.AlertUtils;

import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AprovacoesActivity extends Activity implements ListClickListener {

    public Toolbar toolbar;

    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefreshLayout;

    AprovacaoAdapter adapter;
    AprovacaoManager aprovacaoManager;
    /**
     * Holds the last list delivered by the manager and stays null until a load succeeds;
     * onActivityResult removes rows from it by index.
     */
    ArrayList<Solicitacao> solicitacoes;
    /**
     * Holds the request last opened in the detail screen; onItemClick sets it and onActivityResult
     * reads it.
     */
    Solicitacao solicitacaoAberta;
    DataHelper dataHelper;

    /**
     * One week in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000, which still fits in an int,
     * so the int product does not overflow before it widens to long.
     */
    private static final long RATING_PROMPT_INTERVAL = 1000 * 60 * 60 * 24 * 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aprovacoes);
        // Fills toolbar, recyclerView and swipeRefreshLayout through the generated binder, so it
        // must run after setContentView and before any of those fields are used below.
        ButterKnife.bind(this);

        dataHelper = new DataHelper(this);
        aprovacaoManager = new AprovacaoManager();

        // The adapter starts empty; listarSolicitacoes replaces its items once the manager
        // responds.
        adapter = new AprovacaoAdapter(new ArrayList<Solicitacao>());
        adapter.setListClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        Amplitude.getInstance().logEvent("aprovacoes_mobile");

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Color.parseColor throws IllegalArgumentException when the stored agency color is not
            // a color string it can parse.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // These are the number of rating prompts shown so far and when the last one
                    // was shown; a time of 0 is treated as no earlier prompt.
                    long lastAvaliacao = dataHelper.getDataAvaliacaoLoja();
                    int avaliacao = dataHelper.getAvaliacaoLoja();

                    // Ask for a store rating at most three times, at least a week apart
                    if (avaliacao < 3 && (lastAvaliacao == 0 || System.currentTimeMillis()-lastAvaliacao > RATING_PROMPT_INTERVAL)) {

                        // The count and time are saved before the dialog appears, so closing it
                        // without choosing still uses up a prompt. For example, with count 2 and
                        // the last prompt 8 days ago, 8 days exceeds the interval, so the dialog
                        // shows, the count becomes 3, and no later prompt will appear.
                        dataHelper.setAvaliacaoLoja(avaliacao + 1);
                        dataHelper.setDataAvaliacaoLoja(System.currentTimeMillis());

                        AlertDialog alerta = new AlertDialog.Builder(AprovacoesActivity.this).setMessage(getString(R.string.messageAvaliacaoMsg)).create();
                        alerta.setTitle(getString(R.string.messageAvaliacaoTitle));

                        // Both buttons end with onBackPressed, so either choice also closes this
                        // screen.
                        alerta.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.messageAvaliacaoBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                        alerta.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.messageAvaliacaoBtnAvaliar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=br.com.gardatix.tms");
                                // Opens this app's store page in whatever app handles ACTION_VIEW
                                // for that URI, then leaves the screen.
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);

                                onBackPressed();
                            }
                        });

                        alerta.show();
                    } else {
                        onBackPressed();
                    }

                }
            });
        }

        // The list loads once at creation and onResume does not reload it, so returning from the
        // detail screen relies on onActivityResult to update the list.
        listarSolicitacoes();

        swipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    listarSolicitacoes();
                }
            }
        );

        new NotificationHelper().fecharNotificacoes(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.trackScreen("AprovacaoList");
        toolbar.setTitle(getString(R.string.screen_label_approvals));
        // Resets both the stored badge count and the launcher icon badge each time the screen is
        // shown; any exception from either call goes to Crashlytics instead of stopping onResume.
        try{
            dataHelper.setBadgeCount(0L);
            ShortcutBadger.removeCount(this);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that every way of closing, including onBackPressed, gets the
        // left-to-right exit that mirrors the transition used when the detail screen opens.
        overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The opened request was handled in the detail screen; drop it from the list
        if (resultCode == RESULT_OK && requestCode == Configurations.REQUEST_CODE_VIEW_SOLIC) {
            // If no load has succeeded yet, there is no list to remove from, so nothing is done.
            if (solicitacoes != null) {
                // The request is found by equality with solicitacaoAberta. The same index goes to
                // the adapter, so this list and the adapter's rows must stay in the same order.
                int index = solicitacoes.indexOf(solicitacaoAberta);
                solicitacoes.remove(index);
                adapter.notifyItemRemoved(index);
            }
        }
    }

    @Override
    public void onItemClick(int position, Object item) {
        // Kept so onActivityResult can find this request in solicitacoes after the detail screen
        // closes; position itself is not used.
        solicitacaoAberta = (Solicitacao) item;
        Intent i = new Intent(AprovacoesActivity.this, DetalheAprovacaoActivity.class);
        i.putExtra(Configurations.EXTRA_SOLICITACAO, solicitacaoAberta);
        Amplitude.getInstance().logEvent("detalhe_aprovacao_mobile");
        // The request code lets onActivityResult recognise this result, and only RESULT_OK with
        // this code removes the row.
        startActivityForResult(i, Configurations.REQUEST_CODE_VIEW_SOLIC);
        overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
    }

    private void listarSolicitacoes() {
        // The non-cancelable, indeterminate dialog blocks the screen until the callback dismisses
        // it; a swipe refresh also has its own spinner, which the callback stops too.
        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_downloading_approvals), true);
        dialog.setCancelable(false);

        aprovacaoManager.listarSolicitacoes(this, new Manager.Callback() {
            @Override
            public void onComplete(int resultCode, Bundle data) {
                dialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);

                // RESULT_FIRST_USER is the failure code from the manager; in that case the list
                // and adapter keep their previous contents.
                if(resultCode == RESULT_FIRST_USER){
                    AlertUtils.alert(AprovacoesActivity.this, getString(R.string.message_approvals_update_error), "Ok", null);
                }else{
                    // A missing extra gives null, which is handled like an empty list: the empty
                    // message is shown and the adapter receives the value as is.
                    solicitacoes = (ArrayList<Solicitacao>) data.getSerializable(Configurations.EXTRA_SOLICITACOES);
                    if (solicitacoes == null || solicitacoes.size() <= 0) {
                        AlertUtils.alert(AprovacoesActivity.this, getString(R.string.message_approvals_empty), "Ok", null);
                    }
                    adapter.setItems(solicitacoes);
                }
            }
        });
    }
}
