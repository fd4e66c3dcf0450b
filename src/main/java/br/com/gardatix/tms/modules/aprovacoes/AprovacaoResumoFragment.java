/*
 * Shows the summary of an approval request: the host first calls setViewData and setResumoData,
 * and the view callbacks then read those fields. onCreateView binds the views and builds the
 * approver spinner only when approvers were provided. onViewCreated fills the three lists and the
 * text fields from the resumo JSON, showing "-" where a key is missing or unreadable. Tapping an
 * expense row opens its base64 receipt, either as a PDF handed to another app or as an image in a
 * dialog. The chosen approver is sent to the host activity, which must be a
 * DetalheAprovacaoActivity.
 */
package br.com.gardatix.tms.modules.aprovacoes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.LocatorAdapter;
import br.com.gardatix.tms.adapters.ResumoAdapter;
import br.com.gardatix.tms.adapters.ResumoValoresAdapter;
import br.com.gardatix.tms.databinding.DialogWithImageBinding;
import br.com.gardatix.tms.models.Approver;
import br.com.gardatix.tms.models.Locator;
import br.com.gardatix.tms.models.LocatorExpense;
import br.com.gardatix.tms.models.LocatorResumo;
import br.com.gardatix.tms.utils.BitmapsUtil;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.DeviceUtil;
import br.com.gardatix.tms.utils.FilesUtil;
import br.com.gardatix.tms.utils.FormatterUtil;
import br.com.gardatix.tms.utils.StringUtils;
import br.com.gardatix.tms.utils.ViewsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AprovacaoResumoFragment extends Fragment {
    private ListView listView;
    private ListView listViewResumo;
    private TextView txtData;
    private TextView txtAgency;
    private TextView txtViajante;
    private TextView txtOs;
    private TextView txtRateio;
    private TextView txtJustificativa;
    private TextView txtObservation;
    private TextView txtMotivo;
    private TextView txtQtdDespesas;
    private View viewResumo;
    private View viewQtdDespesas;
    private LocatorAdapter adapter;
    private ResumoAdapter resumoAdapter;
    private ResumoValoresAdapter resumoValoresAdapter;
    private JSONObject resumo;
    private ArrayList<Locator> locators;
    private ArrayList<LocatorResumo> locatorsResumo;
    private JSONArray resumoValores;
    private ArrayList<Approver> approvers;
    private AppCompatSpinner spinnerAprovadores;
    private ListView listViewResumoValores;
    private int selectedAprovadorIndex;
    private View resumoValoresLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aprovacao_resumo, container, false);

        listView = v.findViewById(R.id.listView);
        listViewResumo = v.findViewById(R.id.listViewResumo);
        listViewResumoValores= v.findViewById(R.id.resumoValores);
        viewResumo = v.findViewById(R.id.layout_resumo);
        viewQtdDespesas = v.findViewById(R.id.layout_qtd_despesas);
        resumoValoresLayout = v.findViewById(R.id.resumoValoresLayout);
        txtData = v.findViewById(R.id.txtApprovalDate);
        txtAgency = v.findViewById(R.id.txtAgency);
        txtRateio = v.findViewById(R.id.txtApprovalCC);
        txtMotivo = v.findViewById(R.id.txtApprovalCause);
        txtJustificativa = v.findViewById(R.id.txtJustify);
        txtObservation = v.findViewById(R.id.txtObservation);
        txtOs = v.findViewById(R.id.txtApprovalOs);
        txtViajante = v.findViewById(R.id.txtApprovalUser);
        txtQtdDespesas = v.findViewById(R.id.txtQtdDespesas);

        spinnerAprovadores = v.findViewById(R.id.spinner_aprovador);
        // Approvers are read only here, so setViewData must run before the view is created; data
        // supplied later leaves the spinner hidden, because nothing runs this check again.
        if(approvers != null && approvers.size() > 0) {
            spinnerAprovadores.setVisibility(View.VISIBLE);
            setupViewsBehaviors();
        } else {
            spinnerAprovadores.setVisibility(View.GONE);

        }

        return v;
    }

    private void setupViewsBehaviors() {

// Seta comportamentos da tela

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DeviceUtil.hideSoftKeyboard(getActivity());
                return false;
            }
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.support_simple_spinner_dropdown_item,
                StringUtils.parseListString(approvers));

        // Coloca a mensagem para o usuário como primeiro item do spinner
        adapter.insert(getString(R.string.expense_approver_input_hint), 0);

        spinnerAprovadores.setAdapter(adapter);
        spinnerAprovadores.setOnTouchListener(touchListener);

        spinnerAprovadores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The cast throws if the fragment is hosted by any other activity.
                DetalheAprovacaoActivity activity  = (DetalheAprovacaoActivity) getActivity();

                // Position 2, for example, maps to approvers.get(1); position 0 is the hint and
                // sends an empty Approver rather than null.
                if(position > 0) {
                    activity.selecionaAprovador(approvers.get(position - 1));
                } else {
                    activity.selecionaAprovador(new Approver());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without resumo the method stops before any adapter is set, so all lists and text fields
        // keep their layout defaults.
        if(resumo == null) return;

        adapter = new LocatorAdapter(locators, getActivity().getLayoutInflater());

        // Only the first item is checked, so the list is expected to hold a single kind of item;
        // the click handler casts every tapped locator to LocatorExpense.
        if(locators != null && locators.size() > 0 && locators.get(0) instanceof LocatorExpense) {
            adapter.setListener(new LocatorAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Locator locator) {
                    LocatorExpense expense = (LocatorExpense) locator;
                    // Any receipt type other than the PDF MIME string from resources is shown as
                    // an image.
                    if(expense.getComprovanteTipo().equals(getContext().getString(R.string.MIME_PDF))) {
                        openPdf(expense.getComprovanteImagem());
                    } else {
                        showImage(expense.getComprovanteImagem());
                    }
                }
            });
        }
        listView.setAdapter(adapter);
        ViewsUtils.setListViewHeightBasedOnItems(listView);

        if(locatorsResumo != null && locatorsResumo.size() > 0) {
            resumoAdapter = new ResumoAdapter(locatorsResumo,getActivity().getLayoutInflater());
            listViewResumo.setAdapter(resumoAdapter);
            viewResumo.setVisibility(View.VISIBLE);
            ViewsUtils.setListViewHeightBasedOnItems(listViewResumo);
        }else{
            viewResumo.setVisibility(View.GONE);
        }

        if(resumoValores != null && resumoValores.length() > 0) {
            resumoValoresAdapter = new ResumoValoresAdapter(resumoValores,getActivity().getLayoutInflater());
            listViewResumoValores.setAdapter(resumoValoresAdapter);
            listViewResumoValores.setVisibility(View.VISIBLE);
            resumoValoresLayout.setVisibility(View.VISIBLE);
            ViewsUtils.setListViewHeightBasedOnItems(listViewResumoValores);
        }else{
            listViewResumoValores.setVisibility(View.GONE);
            resumoValoresLayout.setVisibility(View.GONE);
        }

        try {
            // Each field follows the same pattern: has() guards against a missing key, and the
            // catch covers values that cannot be read as the requested type. In either case the
            // field shows "-".
            if(resumo.has("Agencia")) {
                txtAgency.setText(resumo.getString("Agencia"));
            } else {
                txtAgency.setText("-");
            }
        } catch (JSONException e) {
            txtAgency.setText("-");
            e.printStackTrace();
        }

        try {
            if(resumo.has("Viajante")) {
                txtViajante.setText(resumo.getString("Viajante"));
            } else {
                txtViajante.setText("-");
            }
            txtViajante.setText(resumo.getString("Viajante"));
        } catch (JSONException e) {
            txtViajante.setText("-");
            e.printStackTrace();
        }

        try {
            if(resumo.has("CentroDeCusto")) {
                txtRateio.setText(resumo.getString("CentroDeCusto"));
            } else {
                txtRateio.setText("-");
            }
        } catch (JSONException e) {
            txtRateio.setText("-");
            e.printStackTrace();
        }

        try {
            if(resumo.has("MotivoViagem")) {
                txtMotivo.setText(resumo.getString("MotivoViagem"));
            } else {
                txtMotivo.setText("-");
            }
        } catch (JSONException e) {
            txtMotivo.setText("-");
            e.printStackTrace();
        }

        try {
            if(resumo.has("NroSolic")) {
                // getInt accepts a number or a numeric string such as "123"; any other value
                // throws and the field shows "-".
                txtOs.setText(String.valueOf(resumo.getInt("NroSolic")));
            } else {
                txtOs.setText("-");
            }
        } catch (JSONException e) {
            txtOs.setText("-");
            e.printStackTrace();
        }

        try {
            if(resumo.has("DataIniViagem")) {
                // The date text is parsed by DateUtils into a calendar object and formatted again
                // from its epoch milliseconds.
                txtData.setText(FormatterUtil.formatDate(DateUtils.parseDate(resumo.getString("DataIniViagem")).getTimeInMillis()));
            } else {
                txtData.setText("-");
            }
        } catch (JSONException e) {
            txtData.setText("-");
            e.printStackTrace();
        }

        try {
            // Unlike the other fields, a missing or unreadable count hides the whole expense-count
            // row instead of showing "-".
            if(resumo.has("QtdDespesas")) {
                txtQtdDespesas.setText(String.valueOf(resumo.getInt("QtdDespesas")));
            } else {
                viewQtdDespesas.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            viewQtdDespesas.setVisibility(View.GONE);
            e.printStackTrace();
        }

        try {
            if (resumo.has("JustificativasViagem")) {
                txtJustificativa.setText(String.valueOf(resumo.getString("JustificativasViagem")));
            } else {
                txtJustificativa.setText("-");
            }
        } catch (JSONException e) {
            txtJustificativa.setText("-");
            e.printStackTrace();
        }

        try {
            if (resumo.has("Observacao")) {
                txtObservation.setText(String.valueOf(resumo.getString("Observacao")));
            } else {
                txtObservation.setText("-");
            }
        } catch (JSONException e) {
            txtObservation.setText("-");
            e.printStackTrace();
        }
    }

    private void openPdf(String base64Pdf) {

        // Rows with no receipt data are ignored silently.
        if (base64Pdf == null) {
            return;
        }

        try {

            // The PDF is decoded into a file so that it can be shared by URI; the authority string
            // must match the FileProvider declared for the app, otherwise getUriForFile throws and
            // the toast below is shown.
            File file = FilesUtil.createPdfFromBase64(getContext(), base64Pdf);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri uri = FileProvider.getUriForFile(getContext(), "br.com.gardatix.tms".concat(".fileprovider"), file);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent pdfOpenIntent = Intent.createChooser(intent, getString(R.string.label_open_pdf));

            // Besides the flag on the intent, read access to the URI is granted explicitly to each
            // package that PackageManager resolves for the chooser intent.
            List<ResolveInfo> resInfoList =
                    getContext().getPackageManager().queryIntentActivities(pdfOpenIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivity(pdfOpenIntent);

        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.error_msg_open_pdf), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the references are stored; nothing is drawn until onCreateView and onViewCreated read
     * them, so this must be called before the fragment's view is created.
     */
    public void setViewData(JSONObject resumo, ArrayList<Locator> locators, JSONArray resumoValores,ArrayList<Approver> approvers) {
        this.resumo = resumo;
        this.locators = locators;
        this.resumoValores = resumoValores;
        this.approvers = approvers;
    }

    /**
     * Kept apart from setViewData; onViewCreated hides the summary block when this list is null or
     * empty.
     */
    public void setResumoData( ArrayList<LocatorResumo> locatorsResumo) {
        this.locatorsResumo = locatorsResumo;
    }

    public void showImage(String base64Image){

        if(base64Image == null) {
            return;
        }

        // The tap is tracked before the image is decoded, so it is counted even if decoding fails.
        Application.trackAction("Click", "ViewReceiptImage");

        final DialogWithImageBinding binding = DialogWithImageBinding.inflate(getLayoutInflater());
        final ImageView image = binding.ivImage;

        image.setImageBitmap(BitmapsUtil.convertStringToBitmap(base64Image, 4));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.label_receipt))
                .setNegativeButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the OK button clears the image from the ImageView; closing the
                        // dialog any other way does not run this.
                        image.setImageDrawable(null);
                    }
                })
                .setView(binding.getRoot());

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

    }
}
