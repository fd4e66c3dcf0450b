/*
 * Shows one flight leg, given as a JSON object, as an Android fragment: airports, cities, times,
 * flight number, ticket, seat, terminal, locator and airline logo, plus a four-day weather
 * forecast for the destination. The caller must pass the leg through setViewData, and set the
 * forecast flag through showPrevisao, before the view is created, because onCreateView and
 * onViewCreated read those fields directly. onCreateView binds the views and decides whether the
 * web check-in link is offered. onViewCreated fills the text fields, each in its own try block. It
 * then starts GetWeatherTask, whose callback hands the result to setPrevisaoTempo on the UI
 * thread.
 */
package br.com.gardatix.tms.modules.solicitacoes;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.gardatix.argomobile.tasks.ArgoTask;
import br.com.gardatix.argomobile.tasks.GetWeatherTask;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.models.PrevisaoTempo;
import br.com.gardatix.tms.modules.webcheckin.WebCheckinActivity;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.WeatherUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AereoFragment extends Fragment {

    /**
     * Flight leg supplied by setViewData; when it is null, the web check-in link is hidden and
     * onViewCreated leaves every field empty.
     */
    private JSONObject itinerary;

    private TextView txtWebCheckin;
    private TextView txtDepartureDate;
    private TextView txtDepartureYear;
    private TextView txtDepartureWeekDay;
    private TextView txtDepartureName;
    private TextView txtDepartureCity;
    private TextView txtDepartureTime;
    private TextView txtArrivalName;
    private TextView txtArrivalCity;
    private TextView txtArrivalTime;
    private TextView txtFlight;
    private TextView txtTicket;
    private TextView txtSeat;
    private TextView txtLocalizador;
    private TextView txtTerminal;

    private TextView txtWeatherCity;
    private TextView txtWeatherDay2;
    private TextView txtWeatherDay3;
    private TextView txtWeatherDay4;
    private TextView txtWeatherMax1;
    private TextView txtWeatherMax2;
    private TextView txtWeatherMax3;
    private TextView txtWeatherMax4;
    private TextView txtWeatherMin1;
    private TextView txtWeatherMin2;
    private TextView txtWeatherMin3;
    private TextView txtWeatherMin4;
    private TextView txtWeatherUmi;
    private ImageView imgWeather1;
    private ImageView imgWeather2;
    private ImageView imgWeather3;
    private ImageView imgWeather4;
    private RelativeLayout layoutWeather;

    private TextView txtCity;
    private TextView txtArrival;
    private TextView txtDeparture;
    private TextView txtEquipment;

    private ImageView imgCiaAerea;

    /**
     * Decides whether the weather block is shown once a forecast arrives; read only inside
     * setPrevisaoTempo, so it must be set before the task finishes.
     */
    private boolean showPrevisao;

    /**
     * Last forecast received from GetWeatherTask; written on the task's callback thread and then
     * read on the UI thread.
     */
    private PrevisaoTempo previsaoTempo;

    /**
     * Empty public constructor so the framework can recreate the fragment; state only comes in
     * through the setters.
     */
    public AereoFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_aereo, container, false);
        txtWebCheckin = rootView.findViewById(R.id.txt_web_checkin);

        txtCity = rootView.findViewById(R.id.txt_airport_arr_city_title);
        txtArrival = rootView.findViewById(R.id.txt_arrival);
        txtArrivalName = rootView.findViewById(R.id.txt_airport_arr_name);
        txtArrivalTime = rootView.findViewById(R.id.txt_airport_arr_time);
        txtArrivalCity = rootView.findViewById(R.id.txt_airport_arr_city);
        txtDeparture = rootView.findViewById(R.id.txt_departure);
        txtDepartureName = rootView.findViewById(R.id.txt_airport_dep_name);
        txtDepartureTime = rootView.findViewById(R.id.txt_airport_dep_time);
        txtDepartureCity = rootView.findViewById(R.id.txt_airport_dep_city);
        txtDepartureDate = rootView.findViewById(R.id.txt_departure_date);
        txtDepartureYear = rootView.findViewById(R.id.txt_departure_year);
        txtDepartureWeekDay = rootView.findViewById(R.id.txt_departure_week_day);
        txtLocalizador = rootView.findViewById(R.id.txt_localizador);
        txtEquipment = rootView.findViewById(R.id.txt_equipment);
        txtFlight = rootView.findViewById(R.id.txt_flight);
        txtTicket = rootView.findViewById(R.id.txt_ticket);
        txtSeat = rootView.findViewById(R.id.txt_seat);
        txtTerminal = rootView.findViewById(R.id.txt_terminal);

        txtWeatherCity = rootView.findViewById(R.id.weatherCity);
        txtWeatherDay2 = rootView.findViewById(R.id.weatherDay2);
        txtWeatherDay3 = rootView.findViewById(R.id.weatherDay3);
        txtWeatherDay4 = rootView.findViewById(R.id.weatherDay4);
        txtWeatherMax1 = rootView.findViewById(R.id.weatherTempMax1);
        txtWeatherMax2 = rootView.findViewById(R.id.weatherTempMax2);
        txtWeatherMax3 = rootView.findViewById(R.id.weatherTempMax3);
        txtWeatherMax4 = rootView.findViewById(R.id.weatherTempMax4);
        txtWeatherMin1 = rootView.findViewById(R.id.weatherTempMin1);
        txtWeatherMin2 = rootView.findViewById(R.id.weatherTempMin2);
        txtWeatherMin3 = rootView.findViewById(R.id.weatherTempMin3);
        txtWeatherMin4 = rootView.findViewById(R.id.weatherTempMin4);
        txtWeatherUmi = rootView.findViewById(R.id.weatherUmi);
        imgWeather1 = rootView.findViewById(R.id.weatherImg1);
        imgWeather2 = rootView.findViewById(R.id.weatherImg2);
        imgWeather3 = rootView.findViewById(R.id.weatherImg3);
        imgWeather4 = rootView.findViewById(R.id.weatherImg4);
        layoutWeather = rootView.findViewById(R.id.weatherLayout);

        imgCiaAerea = rootView.findViewById(R.id.imgCiaAerea);

        // A single try covers the whole condition, so a missing or unparsable DataSaida hides the
        // link in the catch, just as a false condition does.
        try {
            // Four conditions must all hold: a leg is set, the fragment is attached, the launching
            // intent allows web check-in, and departure is still in the future. A flight that left
            // an hour ago therefore gets no link.
            if (itinerary != null && getActivity() != null && getActivity().getIntent().getBooleanExtra(Configurations.EXTRA_PERMITE_WEBCHECKIN, false) && DateUtils.parseDate(itinerary.getString("DataSaida")).getTimeInMillis() > System.currentTimeMillis()) {
                txtWebCheckin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The airline code is added when it can be read; if CiaAerea is missing,
                        // the stack trace is printed and the activity still starts without that
                        // extra.
                        Intent intent = new Intent(getContext(), WebCheckinActivity.class);
                        try {
                            intent.putExtra(Configurations.EXTRA_CIA_AEREA, itinerary.getString("CiaAerea"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                        // The fragment may have been detached while the click was handled, so the
                        // transition animation is only applied when an activity is still present.
                        if (getActivity() != null)
                            getActivity().overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
                    }
                });
            } else
                txtWebCheckin.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
            txtWebCheckin.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a leg there is nothing to show, and the weather request is skipped as well.
        if (itinerary == null)
            return;

        try {
            // Any exception from the date parse or the missing key is caught below, and the
            // arrival time label is left unchanged.
            Calendar dataChegada = DateUtils.parseDate(itinerary.getString("DataChegada"));
            String horaChegada = "";
            // Pads one-digit hours and minutes with a zero, so 7:05 becomes "07:05" and 14:30
            // stays "14:30".
            if (String.valueOf(dataChegada.get(Calendar.HOUR_OF_DAY)).length() == 1) {
                horaChegada += "0" + dataChegada.get(Calendar.HOUR_OF_DAY) + ":";
            } else {
                horaChegada += dataChegada.get(Calendar.HOUR_OF_DAY) + ":";
            }
            if (String.valueOf(dataChegada.get(Calendar.MINUTE)).length() == 1) {
                horaChegada += "0" + dataChegada.get(Calendar.MINUTE);
            } else {
                horaChegada += dataChegada.get(Calendar.MINUTE);
            }
            txtArrivalTime.setText(horaChegada);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Calendar dataSaida = DateUtils.parseDate(itinerary.getString("DataSaida"));
            String horaSaida = "";

            if (String.valueOf(dataSaida.get(Calendar.HOUR_OF_DAY)).length() == 1) {
                horaSaida += "0" + dataSaida.get(Calendar.HOUR_OF_DAY) + ":";
            } else {
                horaSaida += dataSaida.get(Calendar.HOUR_OF_DAY) + ":";
            }
            if (String.valueOf(dataSaida.get(Calendar.MINUTE)).length() == 1) {
                horaSaida += "0" + dataSaida.get(Calendar.MINUTE);
            } else {
                horaSaida += dataSaida.get(Calendar.MINUTE);
            }
            // The day of month is followed by the short month name upper-cased in the device
            // locale, e.g. day 5 of the first month; the year and full weekday name go in their
            // own labels.
            txtDepartureDate.setText(dataSaida.get(Calendar.DAY_OF_MONTH) + " " + dataSaida.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));
            txtDepartureTime.setText(horaSaida);
            txtDepartureYear.setText(dataSaida.get(Calendar.YEAR) + "");
            txtDepartureWeekDay.setText(dataSaida.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each field is read in its own try block, so a key missing from the leg only leaves that
        // one label blank and does not stop the ones after it.
        try {
            // The airline's own locator is used when present and not JSON null; otherwise the
            // general Localizador key is used.
            if (itinerary.has("LocalizadorCia") && !itinerary.isNull("LocalizadorCia"))
                txtLocalizador.setText(itinerary.getString("LocalizadorCia"));
            else
                txtLocalizador.setText(itinerary.getString("Localizador"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtArrival.setText(itinerary.getString("Destino"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtArrivalName.setText(itinerary.getString("DestinoDescricao"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtArrivalCity.setText(itinerary.getString("DestinoCidade"));
            // The destination city fills both the airport detail line and the title label.
            txtCity.setText(itinerary.getString("DestinoCidade"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtDeparture.setText(itinerary.getString("Origem"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtDepartureName.setText(itinerary.getString("OrigemDescricao"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtDepartureCity.setText(itinerary.getString("OrigemCidade"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtEquipment.setText(itinerary.getString("Equipamento"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Shown as airline code and flight number joined by a hyphen; if either key is
            // missing, the label is not set.
            txtFlight.setText(itinerary.getString("CiaAerea") + "-" + itinerary.getString("NroVoo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The same airline code also selects the logo image.
            loadLogoCia(itinerary.getString("CiaAerea"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtTicket.setText(itinerary.getString("Bilhete"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Terminal and seat are optional; an absent or JSON null value leaves whatever text
            // the layout already holds.
            if (itinerary.has("TerminalEmbarque") && !itinerary.isNull("TerminalEmbarque"))
                txtTerminal.setText(itinerary.getString("TerminalEmbarque"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (itinerary.has("Assento") && !itinerary.isNull("Assento"))
                txtSeat.setText(itinerary.getString("Assento"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the locator asks for confirmation before copying it, so it cannot be copied by a
        // stray touch.
        txtLocalizador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.message_copy_locator))
                        .create();
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the label's current text, which is the locator chosen above, or
                        // the layout's default text if neither key could be read.
                        clipboardManager.setText(txtLocalizador.getText().toString());
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Query in the form city/country, e.g. a city and its country joined by a slash; if either
        // key is missing, cidade stays null and the task is still started with it.
        String cidade = null;
        try {
            cidade = itinerary.getString("DestinoCidade") + "/" + itinerary.getString("DestinoPais");
        } catch (Exception e) {
            e.printStackTrace();
        }

        new GetWeatherTask(getContext(), new ArgoTask.TaskCallback() {
            @Override
            public Void onTaskFinished(String error, Bundle data) {
                // On error the weather block is left as the layout declares it, because
                // setPrevisaoTempo is never called.
                if (error != null)
                    return null;

                previsaoTempo = (PrevisaoTempo) data.getSerializable(Configurations.EXTRA_PREVISAO);

                // The callback may arrive after the fragment has been detached; in that case the
                // result is kept in previsaoTempo but not shown.
                if (getActivity() != null) {
                    // setPrevisaoTempo changes views, so it is posted to the UI thread instead of
                    // running where the callback runs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPrevisaoTempo(previsaoTempo);
                        }
                    });
                }

                return null;
            }
        }).execute(new String[]{cidade});
    }

    /**
     * Must be called before the fragment's view is created; calling it later changes neither the
     * shown fields nor the web check-in decision.
     */
    public void setViewData(JSONObject itinerary) {
        this.itinerary = itinerary;
    }

    public void showPrevisao(boolean showPrevisao) {
        this.showPrevisao = showPrevisao;
    }

    /**
     * Expects at least four daily entries: index 0 is today, and indexes 1 to 3 are the following
     * days. A shorter list throws on get, and the catch then hides the whole weather block.
     */
    public void setPrevisaoTempo(PrevisaoTempo previsaoTempo) {
        try {
            // Starts at the current date, not the departure date, so the weekday labels count from
            // today.
            Calendar dia = Calendar.getInstance();

            txtWeatherCity.setText(previsaoTempo.getNomeCidade());

            // Humidity is taken from today's entry only.
            txtWeatherUmi.setText("U:" + previsaoTempo.getPrevisao().get(0).getUmidade());

            txtWeatherMax1.setText(previsaoTempo.getPrevisao().get(0).getMaxima() + "º");
            txtWeatherMin1.setText("m:" + previsaoTempo.getPrevisao().get(0).getMinima() + "º");

            // Moves one day ahead before each later column; if today is a Monday, the three labels
            // read the short names of Tuesday, Wednesday and Thursday, upper-cased in the device
            // locale.
            dia.add(Calendar.DAY_OF_WEEK, 1);
            txtWeatherMax2.setText("M:" + previsaoTempo.getPrevisao().get(1).getMaxima() + "º");
            txtWeatherMin2.setText("m:" + previsaoTempo.getPrevisao().get(1).getMinima() + "º");
            txtWeatherDay2.setText(dia.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));

            dia.add(Calendar.DAY_OF_WEEK, 1);
            txtWeatherMax3.setText("M:" + previsaoTempo.getPrevisao().get(2).getMaxima() + "º");
            txtWeatherMin3.setText("m:" + previsaoTempo.getPrevisao().get(2).getMinima() + "º");
            txtWeatherDay3.setText(dia.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));

            dia.add(Calendar.DAY_OF_WEEK, 1);
            txtWeatherMax4.setText("M:" + previsaoTempo.getPrevisao().get(3).getMaxima() + "º");
            txtWeatherMin4.setText("m:" + previsaoTempo.getPrevisao().get(3).getMinima() + "º");
            txtWeatherDay4.setText(dia.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));

            // WeatherUtils maps each entry's image code to a drawable resource for the matching
            // column.
            imgWeather1.setImageResource(WeatherUtils.getIcon(previsaoTempo.getPrevisao().get(0).getImagem()));
            imgWeather2.setImageResource(WeatherUtils.getIcon(previsaoTempo.getPrevisao().get(1).getImagem()));
            imgWeather3.setImageResource(WeatherUtils.getIcon(previsaoTempo.getPrevisao().get(2).getImagem()));
            imgWeather4.setImageResource(WeatherUtils.getIcon(previsaoTempo.getPrevisao().get(3).getImagem()));

            // Visibility is only set after all four columns have filled, so a partial forecast is
            // never shown.
            if (showPrevisao)
                layoutWeather.setVisibility(View.VISIBLE);
            else
                layoutWeather.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
            // Hiding is wrapped again so a failure here is only logged and never escapes to the
            // caller.
            try {
                layoutWeather.setVisibility(View.GONE);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Loads the airline logo into imgCiaAerea through the shared ImageLoader instance, which
     * fetches the image asynchronously.
     */
    private void loadLogoCia(String cia) {
        // An empty or null code would give an address with no file name, so nothing is loaded.
        if (cia == null || cia.length() == 0)
            return;

        // Skipped when the fragment is detached, since the image view would no longer be on
        // screen.
        if (getActivity() == null)
            return;

        // The image address is built from the trimmed airline code plus a .gif suffix, so " XY "
        // and "XY" load the same file.
        ImageLoader.getInstance().displayImage("https://static.example/images/airlines/" + cia.trim() + ".gif", imgCiaAerea);
    }
}
