/*
 * Fills a road-trip itinerary screen from one JSON object passed in through setViewData, much like
 * the rental fragment does. onCreateView caches the TextViews, and several of them reuse
 * airport-style layout ids. onViewCreated then reads the stored itinerary once. Each field sits in
 * its own try block, so one missing key or unparsable date leaves only that view unset. Arrival
 * shows only a time, while departure also gets day and month, weekday and year.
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

public class RodoviarioFragment extends Fragment {
    /**
     * Must be set through setViewData before onViewCreated; otherwise each read throws, the
     * exception is printed, and all views keep their layout text.
     */
    private JSONObject itinerary;

    private TextView txtDepartureName;
    private TextView txtDepartureCity;
    private TextView txtDepartureDate;
    private TextView txtDepartureYear;
    private TextView txtDepartureWeekDay;
    private TextView txtDepartureHour;
    private TextView txtDepartureTime;
    private TextView txtArrivalName;
    private TextView txtArrivalCity;
    private TextView txtFinalCity;
    private TextView txtArrivalTime;
    private TextView txtOperator;
    private TextView txtTicket;
    private TextView txtSeat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id names are those of an airport layout, but here they hold bus terminal and city
        // data.
        View view = inflater.inflate(R.layout.fragment_rodoviario, container, false);
        txtArrivalName = view.findViewById(R.id.txt_airport_arr_name);
        txtArrivalTime = view.findViewById(R.id.txt_airport_arr_time);
        txtArrivalCity = view.findViewById(R.id.txt_airport_arr_city);
        txtFinalCity = view.findViewById(R.id.txtCity);
        txtDepartureName = view.findViewById(R.id.txt_airport_dep_name);
        txtDepartureTime = view.findViewById(R.id.txt_airport_dep_time);
        txtDepartureCity = view.findViewById(R.id.txt_airport_dep_city);
        txtDepartureDate = view.findViewById(R.id.txt_departure_date);
        txtDepartureYear = view.findViewById(R.id.txt_departure_year);
        txtDepartureWeekDay = view.findViewById(R.id.txt_departure_week_day);
        txtDepartureHour = view.findViewById(R.id.txt_departure_hour);
        txtOperator = view.findViewById(R.id.txt_operator);
        txtTicket = view.findViewById(R.id.txt_ticket);
        txtSeat = view.findViewById(R.id.txt_seat);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Arrival gets only the HH:mm string: for example 7:45 becomes "07:45" through the
            // hour padding, and a minute of 0 becomes "00".
            Calendar cal = DateUtils.parseDate(itinerary.getString("DataChegada"));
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

            txtArrivalTime.setText(timeString);

        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            // Departure is parsed separately, so a bad arrival date does not stop departure from
            // showing.
            Calendar cal = DateUtils.parseDate(itinerary.getString("DataSaida"));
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

            txtDepartureDate.setText(cal.get(Calendar.DAY_OF_MONTH) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));
            // The same time string goes to two views, the time next to the terminal and the hour
            // in the date header.
            txtDepartureTime.setText(timeString);
            txtDepartureYear.setText(cal.get(Calendar.YEAR) + "");
            txtDepartureWeekDay.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
            txtDepartureHour.setText(timeString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            txtArrivalName.setText(itinerary.getString("TerminalDestino"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Both views take the destination city, but if the key is missing neither is set.
            txtArrivalCity.setText(itinerary.getString("CidadeDestino"));
            txtFinalCity.setText(itinerary.getString("CidadeDestino"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtDepartureName.setText(itinerary.getString("TerminalOrigem"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtDepartureCity.setText(itinerary.getString("CidadeOrigem"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtOperator.setText(itinerary.getString("CiaOperadora"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtTicket.setText(itinerary.getString("Voucher"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each remaining field is independent, so a missing seat still leaves operator and
            // voucher filled.
            txtSeat.setText(itinerary.getString("Assento"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the reference; since the views are filled once in onViewCreated, later calls do
     * not change what is shown.
     */
    public void setViewData(JSONObject itinerary) {
        this.itinerary = itinerary;
    }
}
