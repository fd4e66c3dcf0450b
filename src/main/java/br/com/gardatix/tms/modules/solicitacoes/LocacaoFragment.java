/*
 * Fills a car-rental detail screen from one JSON object handed in through setViewData.
 * onCreateView inflates the layout and caches each TextView, and onViewCreated then reads the
 * cached rental object once and writes its fields into those views. Each field is read inside its
 * own try block, so a missing key or a bad date only leaves that part blank and the other fields
 * still show. Pickup and return dates are parsed with DateUtils and split into day and month,
 * zero-padded time, weekday and year.
 */
package br.com.gardatix.tms.modules.solicitacoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class LocacaoFragment extends Fragment {
    /**
     * Set by setViewData, which must run before onViewCreated; if it is still null, every
     * getString below throws, the exception is printed, and each view keeps its layout text except
     * the voucher, which shows "-".
     */
    private JSONObject rental;
    private TextView txtLocadora;
    private TextView txtConfirmacao;
    private TextView txtRetiradaDate;
    private TextView txtRetiradaTime;
    private TextView txtRetiradaAddress;
    private TextView txtDevolucaoDate;
    private TextView txtDevolucaoTime;
    private TextView txtDevolucaoAddress;
    private TextView txtVeiculo;
    private TextView txtCategoria;

    private TextView txtRetiradaYear;
    private TextView txtRetiradaWeekDay;

    private TextView txtDevolucaoYear;
    private TextView txtDevolucaoWeekDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up once here and kept in fields so that onViewCreated can fill them
        // after inflation.
        View view = inflater.inflate(R.layout.fragment_locacao, container, false);
        txtLocadora = view.findViewById(R.id.txtLocadora);
        txtConfirmacao = view.findViewById(R.id.txtConfirmation);
        txtRetiradaDate = view.findViewById(R.id.txtRetiradaDate);
        txtRetiradaTime = view.findViewById(R.id.txtRetiradaTime);
        txtRetiradaAddress = view.findViewById(R.id.txtRetiradaAddress);
        txtDevolucaoDate = view.findViewById(R.id.txtDevolucaoDate);
        txtDevolucaoTime = view.findViewById(R.id.txtDevolucaoTime);
        txtDevolucaoAddress = view.findViewById(R.id.txtDevolucaoAddress);
        txtCategoria = view.findViewById(R.id.txtCategory);
        txtVeiculo = view.findViewById(R.id.txtCar);
        txtRetiradaYear = view.findViewById(R.id.txt_retirada_year);
        txtRetiradaWeekDay = view.findViewById(R.id.txt_retirada_week_day);
        txtDevolucaoYear = view.findViewById(R.id.txt_devolucao_year);
        txtDevolucaoWeekDay = view.findViewById(R.id.txt_devolucao_week_day);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            txtLocadora.setText(rental.getString("Locadora"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtConfirmacao.setText(rental.getString("Voucher"));
        } catch (Exception e) {
            e.printStackTrace();
            // Only the voucher gets a visible placeholder when its key is missing; the other
            // fields keep their layout text.
            txtConfirmacao.setText("-");
        }
        try {
            txtCategoria.setText(rental.getString("Categoria"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtVeiculo.setText(rental.getString("Veiculo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Both keys must exist, because if either getString throws, the whole address line is
            // skipped.
            txtRetiradaAddress.setText(rental.getString("LocalRetirada") + " - " + rental.getString("EnderecoRetirada"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // The time is built as HH:mm by hand: hour 9, minute 5 gives "9" and then "09:", "5"
            // and then "05", so "09:05"; hour 14, minute 30 gives "14:30" unchanged.
            Calendar cal = DateUtils.parseDate(rental.getString("DataRetirada"));
            String hora = "";
            String minuto = "";
            String timeString = "";

            hora = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));

            if (hora.length() == 1) {
                hora = "0" + cal.get(Calendar.HOUR_OF_DAY) + ":";
            } else {
                hora = cal.get(Calendar.HOUR_OF_DAY) + ":";
            }

            minuto = String.valueOf(cal.get(Calendar.MINUTE));

            if (minuto.length() == 1) {
                minuto = "0" + cal.get(Calendar.MINUTE);
                timeString = hora + minuto;
            } else {
                timeString = hora + cal.get(Calendar.MINUTE);
            }

            // The day is not padded and the short month name is upper-cased in the device locale,
            // for example "3 MAR" on an English device.
            txtRetiradaDate.setText(cal.get(Calendar.DAY_OF_MONTH) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));
            txtRetiradaTime.setText(timeString);
            txtRetiradaWeekDay.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
            // Concatenating with "" turns the int year into text for setText.
            txtRetiradaYear.setText(cal.get(Calendar.YEAR) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtDevolucaoAddress.setText(rental.getString("LocalDevolucao") + " - " + rental.getString("EnderecoDevolucao"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Same formatting as the pickup block, applied to the return date and its own four
            // views.
            Calendar cal = DateUtils.parseDate(rental.getString("DataDevolucao"));
            String hora = "";
            String minuto = "";
            String timeString = "";

            hora = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));

            if (hora.length() == 1) {
                hora = "0" + cal.get(Calendar.HOUR_OF_DAY) + ":";
            } else {
                hora = cal.get(Calendar.HOUR_OF_DAY) + ":";
            }

            minuto = String.valueOf(cal.get(Calendar.MINUTE));

            if (minuto.length() == 1) {
                minuto = "0" + cal.get(Calendar.MINUTE);
                timeString = hora + minuto;
            } else {
                timeString = hora + cal.get(Calendar.MINUTE);
            }

            txtDevolucaoDate.setText(cal.get(Calendar.DAY_OF_MONTH) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));
            txtDevolucaoTime.setText(timeString);
            txtDevolucaoWeekDay.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
            txtDevolucaoYear.setText(cal.get(Calendar.YEAR) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the reference; nothing is redrawn, so it has to be called before the fragment's
     * view is created for the data to appear.
     */
    public void setViewData(JSONObject rental) {
        this.rental = rental;
    }
}
