/*
 * Shows a request's details and lets the user reject it with a written justification. onCreate
 * parses the request, passed in as a JSON string extra, into resumo. onResume fills each text view
 * from resumo, putting '-' in a field whose key is missing or has the wrong type. The reject
 * button runs reprovar, which checks the justification and the request id, then calls
 * AprovacaoManager behind a blocking progress dialog. On success the same JSON goes back to the
 * caller with RESULT_OK and the screen closes; on failure the dialog closes and the screen stays
 * open.
 */
package br.com.gardatix.tms.modules.aprovacoes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.managers.AprovacaoManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.FormatterUtil;

import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;

import org.json.JSONException;
import org.json.JSONObject;

public class ReprovarActivity extends Activity {

    public Toolbar toolbar;

    public TextView txtOs;

    public TextView txtData;

    public TextView txtTimeLimit;

    public TextView txtViajante;

    public TextView txtMotivo;

    public TextView txtObservacao;

    public TextView txtRateio;

    public TextView txtTotal;

    public EditText editTextObservation;

    public View reprove;

    /**
     * The request parsed in onCreate, read by both onResume and reprovar.
     */
    private JSONObject resumo;
    AprovacaoManager aprovacaoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprovar);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        aprovacaoManager = new AprovacaoManager();

        try {
            // If parsing fails, resumo falls back to an empty object, so onResume shows '-' in the
            // guarded fields and reprovar stops at the missing id.
            resumo = new JSONObject(getIntent().getStringExtra(Configurations.EXTRA_SOLICITACAO));
        } catch (JSONException e) {
            e.printStackTrace();
            resumo = new JSONObject();
        }

        reprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reprovar();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.trackScreen("ReprovarSolicitacao");
        toolbar.setTitle(getString(R.string.screen_label_reproval));

        try {
            // Each field has its own try block, so one missing or mistyped key blanks only its own
            // view.
            txtViajante.setText(resumo.getString("Viajante"));
        } catch (JSONException e) {
            txtViajante.setText("-");
            e.printStackTrace();
        }

        try {
            txtRateio.setText(resumo.getString("CentroDeCusto"));
        } catch (JSONException e) {
            txtRateio.setText("-");
            e.printStackTrace();
        }

        try {
            txtMotivo.setText(resumo.getString("MotivoViagem"));
        } catch (JSONException e) {
            txtMotivo.setText("-");
            e.printStackTrace();
        }

        try {
            txtObservacao.setText(resumo.getString("Observacao"));
        } catch (JSONException e) {
            txtObservacao.setText("-");
            e.printStackTrace();
        }

        try {
            // JSONObject.getInt also accepts a numeric string, so "123" is shown as 123; a
            // non-numeric value falls through to '-'.
            txtOs.setText(String.valueOf(resumo.getInt("NroSolic")));
        } catch (JSONException e) {
            txtOs.setText("-");
            e.printStackTrace();
        }

        try {
            txtTotal.setText(FormatterUtil.formatCurrency(resumo.getDouble("ValorTotal")));
        } catch (JSONException e) {
            txtTotal.setText("-");
            e.printStackTrace();
        }

        try {
            // Unlike the other fields, a missing or null start date leaves txtData with the
            // layout's own text rather than '-'.
            if(resumo.has("DataIniViagem") && !resumo.isNull("DataIniViagem")){
                txtData.setText(FormatterUtil.formatDate(DateUtils.parseDate(resumo.getString("DataIniViagem")).getTimeInMillis()));
            }
        } catch (JSONException e) {
            txtData.setText("-");
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Uses the same left-to-right exit as the list screen, so closing after a rejection or
        // going back looks the same.
        overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
    }

    private void reprovar() {
        String justificativa = editTextObservation.getText().toString();
        // A justification needs at least five non-space characters
        if (justificativa.replaceAll(" ", "").length() < 5) {
            Toast.makeText(this, getString(R.string.message_invalid_justify), Toast.LENGTH_SHORT).show();
            return;
        }
        String solicitacaoId;
        try {
            // Without the id there is nothing to send, so the rejection stops with a failure
            // message before any dialog is shown.
            solicitacaoId = resumo.getString("SolicitacaoId");
        } catch (JSONException e) {
            Toast.makeText(this, getString(R.string.message_reprove_fail), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        Amplitude.getInstance().logEvent("botao_reprovar_mobile");
        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_reproving), true);
        dialog.setCancelable(false);

        // The justification is sent as typed, with its spaces; only the length check ignores them.
        aprovacaoManager.reprovarSolicitacao(solicitacaoId, justificativa, this, new Manager.Callback(){
            @Override
            public void onComplete(int resultCode, Bundle data) {
                dialog.dismiss();
                // On failure this callback only closes the dialog and shows no message, so the
                // user can edit the text and try again.
                if(resultCode == RESULT_FIRST_USER)
                    return;

                Intent i = new Intent();
                // Sends the unchanged request JSON back under EXTRA_SOLICITACAO with RESULT_OK,
                // and finish then plays the exit animation.
                i.putExtra(Configurations.EXTRA_SOLICITACAO, resumo.toString());
                setResult(RESULT_OK, i);
                finish();
            }
        });

    }
}
