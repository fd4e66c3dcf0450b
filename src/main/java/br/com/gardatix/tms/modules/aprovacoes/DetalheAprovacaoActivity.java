/*
 * Shows one approval request and lets the user approve or reject it. onCreate binds the views and
 * downloads the request through AprovacaoManager. The callback stores it in solicitacao, sets
 * hasSolicitacao and calls displayData, which picks one of three builders by the request's travel
 * and expense status. Each builder parses the request JSON into a summary kept in resumo, and
 * fills a ViewPager with a summary page plus, for trips, one page per booked item. Approving
 * confirms, then sends the held approver; rejecting hands resumo to ReprovarActivity, and both
 * success paths return to the caller with RESULT_OK.
 */
package br.com.gardatix.tms.modules.aprovacoes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.FragmentTitledAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.managers.AprovacaoManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.managers.SolicitacaoParser;
import br.com.gardatix.tms.models.Approver;
import br.com.gardatix.tms.models.Locator;
import br.com.gardatix.tms.models.LocatorExpense;
import br.com.gardatix.tms.models.LocatorResumo;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.modules.solicitacoes.AereoFragment;
import br.com.gardatix.tms.modules.solicitacoes.HotelFragment;
import br.com.gardatix.tms.modules.solicitacoes.LocacaoFragment;
import br.com.gardatix.tms.modules.solicitacoes.RodoviarioFragment;
import br.com.gardatix.tms.utils.AlertUtils;

import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalheAprovacaoActivity extends Activity {

    /**
     * These are public so the ViewBinder can assign them. ButterKnife.bind in onCreate sets them,
     * and unbind clears them.
     */
    public Toolbar toolbar;
    public ViewPager viewPager;
    public CircleIndicator indicator;
    public View reprove;
    public View approve;

    /**
     * Replaced by each display method, so every displayData call rebuilds the pages.
     */
    FragmentTitledAdapter pagerAdapter;
    AprovacaoManager aprovacaoManager;
    /**
     * Summary JSON of the last displayed request, or null until a display method finishes building
     * it. reprovar forwards its text to ReprovarActivity, and onActivityResult and aprovar return
     * it to the caller.
     */
    JSONObject resumo;
    Solicitacao solicitacao;
    /**
     * Next approvers read from ProximosAprovadores. Only displayReembolso and displayMerito fill
     * this list; confirmarAprovacao uses it to decide whether an approver choice is required.
     */
    ArrayList<Approver> aprovadoresItems;
    /**
     * displayReembolso and displayMerito reset this to an empty Approver; selecionaAprovador
     * replaces it.
     */
    Approver selecionadoApprover;
    /**
     * Becomes true only after a successful download. onCreate uses it to decide whether to fetch,
     * and onResume uses it to decide whether to redisplay.
     */
    public boolean hasSolicitacao;
    private DataHelper dataHelper;
    /**
     * Duplicate flags for the current SolReembolso item. They are reset for each item and passed
     * into that item's LocatorExpense.
     */
    boolean temDuplicadoDespesa = false;
    boolean temDuplicadoComprovante = false;
    /**
     * Holds the current NaDespesa or NoComprovante array while its entries are shown, and is
     * overwritten for each one.
     */
    JSONArray duplicidades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detalhe_aprovacao);
        // Must run after setContentView so the binder can find the views; every later use of
        // toolbar, viewPager, indicator and the buttons depends on it.
        ButterKnife.bind(this);

        dataHelper = new DataHelper(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The toolbar colour comes from the agency colour text held by DataHelper, and
            // Color.parseColor throws IllegalArgumentException for text it cannot parse.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The up arrow acts like the back button, so finish below also plays its transition
            // here.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // The caller's request is the input to the download. The callback replaces this field with
        // the version returned by the server.
        solicitacao = (Solicitacao) getIntent().getExtras().get(Configurations.EXTRA_SOLICITACAO);

        aprovacaoManager = new AprovacaoManager();

        reprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reprovar();
            }
        });

        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmarAprovacao();
            }
        });
        // hasSolicitacao only turns true inside the download callback, so a newly created screen
        // fetches the request here and displays it from that callback.
        if (!hasSolicitacao) {
            recuperarSolicitacao(solicitacao);
        }
    }

    /**
     * Appends the duplicate description to the localized prefix, and OK only dismisses. It is
     * called once per listed entry, so several entries stack several dialogs.
     */
    private void exibeDuplicidadeDespesa(String motivo) {
        AlertDialog dialog = new AlertDialog.Builder(DetalheAprovacaoActivity.this)
                .setMessage(getString(R.string.duplicated_expense_msg) + motivo).create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_ok), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /**
     * Same as exibeDuplicidadeDespesa, but with the receipt-duplicate prefix.
     */
    private void exibeDuplicidadeComprovante(String motivo) {
        AlertDialog dialog = new AlertDialog.Builder(DetalheAprovacaoActivity.this)
                .setMessage(getString(R.string.duplicated_receipt_msg) + motivo).create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_ok), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.trackScreen("Aprovacao");
        toolbar.setTitle(getString(R.string.screen_label_approval));
        // On the first resume the download is usually still running and its callback does the
        // display. Later resumes rebuild the pager from the stored request.
        if (hasSolicitacao) {
            displayData();
        }
    }

    @Override
    public void finish() {
        // Every close, whether by the up arrow, back, approval or rejection, plays the left_right
        // animations.
        super.finish();
        overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
    }

    /**
     * The approver stored here is the one aprovar sends. A null argument leaves
     * selecionadoApprover null, and confirmarAprovacao then skips its approver check.
     */
    public void selecionaAprovador(Approver aprovador) {
        selecionadoApprover = aprovador;
    }

    /**
     * Only a RESULT_OK return is acted on. A successful rejection passes the summary text on to
     * this screen's caller and closes this screen; cancelled results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Returned from ReprovarActivity
                case Configurations.REQUEST_CODE_REPROVAR:
                    Intent intent = new Intent();
                    intent.putExtra(Configurations.EXTRA_SOLICITACAO, resumo.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Shows a progress dialog the user cannot cancel while the request downloads.
     * RESULT_FIRST_USER means failure and shows an alert with nothing displayed. Any other code
     * reads the downloaded Solicitacao from the bundle and displays it.
     */
    private void recuperarSolicitacao(final Solicitacao solicitacao) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_downloading_approval), true);
        progressDialog.setCancelable(false);

        aprovacaoManager.recuperarSolicitacao(solicitacao, this, new Manager.Callback() {
            @Override
            public void onComplete(int response, Bundle bundle) {
                progressDialog.dismiss();
                if (response == RESULT_FIRST_USER) {
                    AlertUtils.alert(DetalheAprovacaoActivity.this, getString(R.string.message_approval_download_error), "Ok", null);
                } else {
                    hasSolicitacao = true;
                    // The outer class name is needed because the parameter named solicitacao hides
                    // the field.
                    DetalheAprovacaoActivity.this.solicitacao = (Solicitacao) bundle.getSerializable(Configurations.EXTRA_SOLICITACAO);
                    displayData();
                }
            }
        });
    }

    /**
     * Travel status MER goes to displayMerito. Otherwise expense status AUT or CON goes to
     * displayReembolso, and any other value goes to displayViagem. Example: a travel status other
     * than MER with expense status CON shows the reimbursement summary. Nothing is shown while the
     * request or its JSON data is null.
     */
    private void displayData() {
        if (solicitacao != null && solicitacao.getData() != null) {
            if (solicitacao.getStatusViagem().equals("MER")) {
                displayMerito();
            } else {
                if (solicitacao.getStatusDespesa().equals("AUT") || solicitacao.getStatusDespesa().equals("CON"))
                    displayReembolso();
                else displayViagem();
            }
        }
    }

    /**
     * True when any policy text from DataHelper contains ALDDUP. Only then are duplicate warnings
     * read and shown.
     */
    public boolean temAldDup() {
        return dataHelper.getPolitics().stream().anyMatch(p -> p.contains("ALDDUP"));
    }

    /**
     * Turns the reimbursement JSON into a summary object, an expense list with totals per
     * currency, and the next approvers, and shows them on one summary page. Missing required keys,
     * such as SolicitacaoId, Viajante, ProximosAprovadores or SolReembolso, throw JSONException.
     * The exception is printed, and the pager stays as it was.
     */
    private void displayReembolso() {
        try {

            JSONObject jsonSolicitacao = new JSONObject(solicitacao.getData());
            JSONObject jsonResumo = new JSONObject();
            ArrayList<Locator> locators = new ArrayList<>();
            ArrayList<LocatorResumo> despesaItems = new ArrayList<>();
            aprovadoresItems = new ArrayList<>();

            jsonResumo.put("SolicitacaoId", jsonSolicitacao.getString("SolicitacaoId"));
            jsonResumo.put("NroSolic", jsonSolicitacao.getInt("NroSolic"));
            jsonResumo.put("MotivoViagem", jsonSolicitacao.getString("MotivoViagem"));
            // For reimbursements, DataIniViagem is filled from DataSolicitacao.
            jsonResumo.put("DataIniViagem", jsonSolicitacao.getString("DataSolicitacao"));
            jsonResumo.put("Agencia", jsonSolicitacao.getString("Agencia"));
            jsonResumo.put("Viajante", jsonSolicitacao.getJSONObject("Viajante").getString("NomeCompleto"));

            // Observacao is copied only when it is present, not null and not empty.
            if (jsonSolicitacao.has("Observacao") && !jsonSolicitacao.isNull("Observacao") && jsonSolicitacao.getString("Observacao").length() > 0) {
                jsonResumo.put("Observacao", jsonSolicitacao.getString("Observacao"));
            }

            for (int i = 0; i < jsonSolicitacao.getJSONArray("ProximosAprovadores").length(); i++) {
                String name = jsonSolicitacao.getJSONArray("ProximosAprovadores").getJSONObject(i).getString("NomeCompleto");
                String approverId = jsonSolicitacao.getJSONArray("ProximosAprovadores").getJSONObject(i).getString("AprovadorId");
                String approvalId = jsonSolicitacao.getJSONArray("ProximosAprovadores").getJSONObject(i).getString("AprovacaoId");
                aprovadoresItems.add(new Approver(name, approverId, approvalId));
            }

            // Justifications are joined with ". " after each one, so descriptions A and B give "A.
            // B. ".
            if (jsonSolicitacao.has("JustificativasViagem") && !jsonSolicitacao.isNull("JustificativasViagem") && jsonSolicitacao.getJSONArray("JustificativasViagem").length() > 0) {
                StringBuilder justification = new StringBuilder();
                for (int i = 0; i < jsonSolicitacao.getJSONArray("JustificativasViagem").length(); i++) {
                    justification.append(jsonSolicitacao.getJSONArray("JustificativasViagem").getJSONObject(i).getString("Descricao")).append(". ");
                }
                jsonResumo.put("JustificativasViagem", justification.toString());
            }

            // Adds one LocatorResumo per ResumoLancamentos row, built from its Moeda and the four
            // amounts Adiantamento, Prestacao, Reembolso and Devolucao in that order.
            if (jsonSolicitacao.has("ResumoLancamentos") && !jsonSolicitacao.isNull("ResumoLancamentos")) {
                for (int i = 0; i < jsonSolicitacao.getJSONArray("ResumoLancamentos").length(); i++) {
                    despesaItems.add(new LocatorResumo(
                            jsonSolicitacao.getJSONArray("ResumoLancamentos").getJSONObject(i).getString("Moeda"),
                            jsonSolicitacao.getJSONArray("ResumoLancamentos").getJSONObject(i).getDouble("Adiantamento"),
                            jsonSolicitacao.getJSONArray("ResumoLancamentos").getJSONObject(i).getDouble("Prestacao"),
                            jsonSolicitacao.getJSONArray("ResumoLancamentos").getJSONObject(i).getDouble("Reembolso"),
                            jsonSolicitacao.getJSONArray("ResumoLancamentos").getJSONObject(i).getDouble("Devolucao")));
                }
            }

            // More than one SolRateio entry gives "Rateado", none gives "Não informado", and
            // exactly one gives "CodCentroCusto - DescCentroCusto". When SolRateio is missing or
            // null, no CentroDeCusto is written.
            if (jsonSolicitacao.has("SolRateio") && !jsonSolicitacao.isNull("SolRateio")) {
                JSONArray listaCentro = jsonSolicitacao.getJSONArray("SolRateio");
                if (listaCentro.length() > 1) {
                    jsonResumo.put("CentroDeCusto", "Rateado");
                } else {
                    if (listaCentro.length() == 0) {
                        jsonResumo.put("CentroDeCusto", "Não informado");
                    } else {
                        String centro = listaCentro.getJSONObject(0).getString("CodCentroCusto") + " - " + listaCentro.getJSONObject(0).getString("DescCentroCusto");
                        jsonResumo.put("CentroDeCusto", centro);
                    }
                }
            }
            // Total per currency
            Map<String, Double> moedas = new LinkedHashMap<>();


            // moedas is a LinkedHashMap, so currencies keep the order in which they first appear.
            // Example: BRL 10 x 3, USD 5 x 1 and BRL 20 x 1 give BRL 50 followed by USD 5.
            for (int i = 0; i < jsonSolicitacao.getJSONArray("SolReembolso").length(); i++) {
                // Each expense starts unflagged; only its own PrestacaoComDuplicacao flags it.
                temDuplicadoDespesa = temDuplicadoComprovante = false;

                // The receipt image, the receipt type and Historico are optional; a missing or
                // null key becomes null.
                String image = (jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).has("ComprovanteImagem") && !jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).isNull("ComprovanteImagem"))?jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("ComprovanteImagem"):null;

                // With the ALDDUP policy off, both flags stay false for every expense and no
                // duplicate dialog appears.
                if (temAldDup()) {

                    if (jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).has("PrestacaoComDuplicacao") && !jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).isNull("PrestacaoComDuplicacao")) {
                        if (jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getJSONObject("PrestacaoComDuplicacao").has("NaDespesa") && !jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getJSONObject("PrestacaoComDuplicacao").isNull("NaDespesa")) {
                            // The flag tests the text of NaDespesa. An empty array "[]" has length
                            // 2, so only a non-empty array sets it, and then one dialog is shown
                            // per listed entry.
                            temDuplicadoDespesa = jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getJSONObject("PrestacaoComDuplicacao").getString("NaDespesa").length() > 2;
                            duplicidades = jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getJSONObject("PrestacaoComDuplicacao").getJSONArray("NaDespesa");
                            for (int j = 0; j < duplicidades.length(); j++) {
                                if (temDuplicadoDespesa) exibeDuplicidadeDespesa(duplicidades.getString(j));
                            }
                        }

                        if (jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getJSONObject("PrestacaoComDuplicacao").has("NoComprovante") && !jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getJSONObject("PrestacaoComDuplicacao").isNull("NoComprovante")) {
                            // NoComprovante follows the same rule and is shown with the
                            // receipt-duplicate message.
                            temDuplicadoComprovante = jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getJSONObject("PrestacaoComDuplicacao").getString("NoComprovante").length() > 2;
                            duplicidades = jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getJSONObject("PrestacaoComDuplicacao").getJSONArray("NoComprovante");
                            for (int j = 0; j < duplicidades.length(); j++) {
                                if (temDuplicadoComprovante) exibeDuplicidadeComprovante(duplicidades.getString(j));
                            }
                        }


                    }

                }


                String attachmentType = (jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).has("ComprovanteTipo") && !jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).isNull("ComprovanteTipo"))?jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("ComprovanteTipo"):null;


                String obs = (jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).has("Historico") && !jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).isNull("Historico"))?jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("Historico"):null;

                // Valor times Quantidade is added to that currency's running total; a currency
                // seen for the first time starts at that product.
                if (moedas.containsKey(jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("Moeda"))) {
                    moedas.put(jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("Moeda"),
                            moedas.get(jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("Moeda")) +
                                    jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getDouble("Valor") *
                                    jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getInt("Quantidade"));
                } else {
                    moedas.put(jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("Moeda"),
                            jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getDouble("Valor") *
                                    jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getInt("Quantidade"));

                }
                // Each expense carries its own Valor x Quantidade amount and the two duplicate
                // flags computed above for this item.
                locators.add(new LocatorExpense(
                                jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("Despesa"),
                                6,
                                jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("Moeda"),
                                obs,
                                jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getDouble("Valor") * jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getInt("Quantidade"),
                                jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("ContaContabil"),
                                image,
                                attachmentType,
                                jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getBoolean("Reembolsado"),
                                jsonSolicitacao.getJSONArray("SolReembolso").getJSONObject(i).getString("DataDespesaIni"),
                                temDuplicadoDespesa, temDuplicadoComprovante)
                );
            }

            // The totals become ResumoValores, a list of objects with Moeda and ValorTotal, in the
            // map's order.
            JSONArray locatorDespesaResumo = new JSONArray();
            Iterator<Map.Entry<String, Double>> iterator = moedas.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Double> pair = iterator.next();
                locatorDespesaResumo.put(new JSONObject().put("Moeda", pair.getKey()).put("ValorTotal", pair.getValue()));
            }
            jsonResumo.put("ResumoValores", locatorDespesaResumo);



            Fragment[] fragments = new Fragment[1];
            String[] titles = new String[1];

            // The approver choice restarts each time this summary is rebuilt, so a choice made
            // before a redisplay is replaced.
            selecionadoApprover = new Approver();
            AprovacaoResumoFragment resumoFragment = new AprovacaoResumoFragment();
            // No separate values array is passed here, because the per-currency totals travel
            // inside jsonResumo.
            resumoFragment.setViewData(jsonResumo, locators, null, aprovadoresItems);
            resumoFragment.setResumoData(despesaItems);
            fragments[0] = resumoFragment;
            titles[0] = getString(R.string.label_resume);

            // Assigned only once the summary is complete, so reprovar and aprovar see either the
            // previous summary or this finished one.
            resumo = jsonResumo;

            pagerAdapter = new FragmentTitledAdapter(getSupportFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
            indicator.setViewPager(viewPager);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the single summary page for requests with travel status MER. The next approvers come
     * from ProximosAprovadores, and SolicitacaoParser.parseResumo fills the summary and locators.
     * Any exception, not only JSONException, is printed and leaves the pager as it was.
     */
    private void displayMerito() {
        try {
            JSONObject data = new JSONObject(solicitacao.getData());
            // This local resumo hides the field; it is copied to this.resumo once the page is
            // built.
            JSONObject resumo = new JSONObject();
            ArrayList<Locator> locators = new ArrayList<>();

            aprovadoresItems = new ArrayList<>();


            for (int i = 0; i < data.getJSONArray("ProximosAprovadores").length(); i++) {
                String name = data.getJSONArray("ProximosAprovadores").getJSONObject(i).getString("NomeCompleto");
                String approverId = data.getJSONArray("ProximosAprovadores").getJSONObject(i).getString("AprovadorId");
                String approvalId = data.getJSONArray("ProximosAprovadores").getJSONObject(i).getString("AprovacaoId");
                aprovadoresItems.add(new Approver(name, approverId, approvalId));
            }

            SolicitacaoParser.parseResumo(data, resumo, locators, this);


            Fragment[] fragments = new Fragment[1];
            String[] titles = new String[1];

            selecionadoApprover = new Approver();
            AprovacaoResumoFragment fragment = new AprovacaoResumoFragment();
            fragment.setViewData(resumo, locators, null, aprovadoresItems);
            fragments[0] = fragment;
            titles[0] = getString(R.string.label_resume);

            this.resumo = resumo;

            pagerAdapter = new FragmentTitledAdapter(getSupportFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
            indicator.setViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the trip view: a summary page followed by one page per flight, bus trip, hotel and
     * car rental. If the data cannot be parsed, the method returns at once. Each later parse step
     * has its own try, so a failing section is left empty while the others still show.
     */
    private void displayViagem() {
        JSONObject data;
        try {
            data = new JSONObject(solicitacao.getData());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JSONArray aereos = new JSONArray();
        JSONArray hoteis = new JSONArray();
        JSONArray locacoes = new JSONArray();
        JSONArray rodoviarios = new JSONArray();

        // Stays an empty array when the request has no ResumoValores, and is passed to the summary
        // page as it is.
        JSONArray resumoValores = new JSONArray();
        JSONObject resumo = new JSONObject();
        ArrayList<Locator> locators = new ArrayList<>();

        try {
            resumoValores = data.getJSONArray("ResumoValores");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SolicitacaoParser.parseResumo(data, locators, resumo, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SolicitacaoParser.parseRodoviarios(data, rodoviarios);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SolicitacaoParser.parseAereos(data, aereos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SolicitacaoParser.parseHoteis(data, hoteis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SolicitacaoParser.parseLocacoes(data, locacoes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: 2 flights and 1 hotel give size 3 and a four-slot array, with pages ordered
        // summary, flight, flight, hotel. Bus pages always come after flights and before hotels,
        // whatever the parse order.
        int size = aereos.length() + hoteis.length() + locacoes.length() + rodoviarios.length();
        int position = 1;
        Fragment[] fragments = new Fragment[size + 1];
        String[] titles = new String[size + 1];

        AprovacaoResumoFragment fragment = new AprovacaoResumoFragment();
        // Trip summaries get an empty approver list, and aprovadoresItems and selecionadoApprover
        // are not touched here.
        fragment.setViewData(resumo, locators, resumoValores, new ArrayList<>());
        fragments[0] = fragment;
        titles[0] = getString(R.string.label_resume);

        this.resumo = resumo;

        // position counts the slots filled after the summary and advances only after a page is
        // stored.
        for (int i = 0; i < aereos.length(); i++) {
            try {
                // One analytics event is logged for each flight page built; the other loops do the
                // same with their own event names.
                Amplitude.getInstance().logEvent("aprovacao_aereo_mobile");

                AereoFragment aereoFragment = new AereoFragment();
                aereoFragment.setViewData(aereos.getJSONObject(i));
                // showPrevisao(false) is called on flight and hotel pages only.
                aereoFragment.showPrevisao(false);
                fragments[position] = aereoFragment;
                titles[position] = getString(R.string.label_flight);
                position++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < rodoviarios.length(); i++) {
            try {
                Amplitude.getInstance().logEvent("aprovacao_rodoviario_mobile");

                RodoviarioFragment rodoviarioFragment = new RodoviarioFragment();
                rodoviarioFragment.setViewData(rodoviarios.getJSONObject(i));
                fragments[position] = rodoviarioFragment;
                titles[position] = "Rodoviário";
                position++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < hoteis.length(); i++) {
            try {
                Amplitude.getInstance().logEvent("aprovacao_hospedagem_mobile");

                HotelFragment hotelFragment = new HotelFragment();
                hotelFragment.setViewData(hoteis.getJSONObject(i));
                hotelFragment.showPrevisao(false);
                fragments[position] = hotelFragment;
                titles[position] = getString(R.string.label_hotel);
                position++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < locacoes.length(); i++) {
            try {
                Amplitude.getInstance().logEvent("aprovacao_locacao_mobile");

                LocacaoFragment locacaoFragment = new LocacaoFragment();
                locacaoFragment.setViewData(locacoes.getJSONObject(i));
                fragments[position] = locacaoFragment;
                titles[position] = getString(R.string.label_rent);
                position++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (fragments.length > 0) {
            pagerAdapter = new FragmentTitledAdapter(getSupportFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
            indicator.setViewPager(viewPager);
        }
    }

    /**
     * Hands the serialized summary to ReprovarActivity. The outcome comes back through
     * onActivityResult with request code 1017. Before a summary is built it hands "null", which
     * ReprovarActivity reads as an empty summary.
     */
    private void reprovar() {
        Intent intent = new Intent(this, ReprovarActivity.class);
        intent.putExtra(Configurations.EXTRA_SOLICITACAO, String.valueOf(resumo));
        startActivityForResult(intent, Configurations.REQUEST_CODE_REPROVAR);
        overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
    }


    /**
     * An approver is required only when one is held and the request listed next approvers; in that
     * case the held approver must have both an id and an approval id. Example: after
     * displayReembolso with two listed approvers, approving before choosing shows the hint
     * whenever the empty Approver lacks either id.
     */
    private void confirmarAprovacao() {
        if (!(selecionadoApprover == null || aprovadoresItems.size() <= 0) && (selecionadoApprover.getId() == null || selecionadoApprover.getAprovacaoId() == null)) {
            AlertDialog dialog = new AlertDialog.Builder(DetalheAprovacaoActivity.this).setMessage(R.string.expense_approver_input_hint).create();
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_ok), (DialogInterface.OnClickListener) null);
            dialog.show();
            return;
        }

        // Expense status AUT gets the expense-approval wording, and every other status gets the
        // general wording. Only Yes calls aprovar.
        String message = solicitacao.getStatusDespesa().equals("AUT") ? getString(R.string.message_approve_expense_confirm) : getString(R.string.message_approve_confirm);
        AlertDialog dialog = new AlertDialog.Builder(DetalheAprovacaoActivity.this)
                .setMessage(message).create();
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.label_no), (DialogInterface.OnClickListener) null);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                aprovar();
            }
        });
        dialog.show();
    }

    /**
     * Sends the request id with the held approver's two ids, or two nulls when none is held,
     * behind a progress dialog the user cannot cancel.
     */
    private void aprovar() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_approving), true);
        progressDialog.setCancelable(false);
        String approverId = null;
        String approvalId = null;

        if (selecionadoApprover != null) {
            approverId = selecionadoApprover.getId();
            approvalId = selecionadoApprover.getAprovacaoId();
        }
        Amplitude.getInstance().logEvent("botao_aprovar_mobile");

        aprovacaoManager.aprovarSolicitacao(solicitacao.getSolicitacaoId(), approverId, approvalId, this, new Manager.Callback() {
            @Override
            public void onComplete(int response, Bundle data) {
                progressDialog.dismiss();

                // On failure, the server message is read from the Message field of the JSON in the
                // EXTRA_SELECTED_ITEM extra. Example: {"Message":"X"} gives the generic error
                // text, a newline and "(X)". Missing or unparseable text gives the generic text
                // alone.
                if (response == RESULT_FIRST_USER) {
                    String errorMessage = null;
                    String msgErro = data.getString(Configurations.EXTRA_SELECTED_ITEM, null);
                    if (msgErro != null) {
                        try {
                            errorMessage = new JSONObject(msgErro).getString("Message");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (errorMessage == null) {
                        errorMessage = getString(R.string.message_approval_error);
                    } else {
                        errorMessage = getString(R.string.message_approval_error) + "\n(" + errorMessage + ")";
                    }

                    AlertDialog dialog = new AlertDialog.Builder(DetalheAprovacaoActivity.this).setMessage(errorMessage).create();
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_ok), (DialogInterface.OnClickListener) null);
                    dialog.show();
                } else {
                    // On success the caller gets RESULT_OK, with the summary text attached only
                    // when one was built, and this screen closes.
                    Intent intent = new Intent();
                    if (resumo != null) {
                        intent.putExtra(Configurations.EXTRA_SOLICITACAO, resumo.toString());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
