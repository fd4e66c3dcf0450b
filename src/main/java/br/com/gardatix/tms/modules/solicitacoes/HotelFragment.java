/*
 * Shows one hotel booking held as a JSONObject: name, voucher, check-in and check-out date parts,
 * address, a static map image and a four-day weather forecast. The caller must pass the JSON with
 * setViewData, and the weather flag with showPrevisao, before the view is created. onCreateView
 * only looks up the widgets, and onViewCreated reads the hotel field once to fill them. The map
 * arrives asynchronously from ImageLoader. The forecast arrives from GetWeatherTask, whose
 * callback moves to the UI thread before setPrevisaoTempo writes the weather widgets.
 */
package br.com.gardatix.tms.modules.solicitacoes;

import android.graphics.Bitmap;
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
import br.com.gardatix.tms.models.Previsao;
import br.com.gardatix.tms.models.PrevisaoTempo;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.WeatherUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelFragment extends Fragment {

    private TextView txtHotelName, txtConfirmation, txtCheckinDate, txtCheckoutDate, txtMapInfo,
            txtCheckinTime, txtCheckinYear, txtCheckinWeekDay, txtCheckoutTime, txtCheckoutYear,
            txtCheckoutWeekDay, txtWeatherCity, txtWeatherDay2, txtWeatherDay3, txtWeatherDay4,
            txtWeatherMin1, txtWeatherMin2, txtWeatherMin3, txtWeatherMin4, txtWeatherMax1,
            txtWeatherMax2, txtWeatherMax3, txtWeatherMax4, txtWeatherUmi;

    private ImageView imageView;
    private ImageView imgWeather1, imgWeather2, imgWeather3, imgWeather4;
    private PrevisaoTempo previsaoTempo;
    private RelativeLayout layoutWeather;
    /**
     * Read only inside setPrevisaoTempo, so changing it after the forecast has arrived does not
     * change the weather panel's visibility.
     */
    private boolean showPrevisao;

    /**
     * Booking data given by setViewData; when it is still null at onViewCreated, nothing is filled
     * and no weather request is made.
     */
    private JSONObject hotel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_hotel, container, false);

        txtHotelName = view.findViewById(R.id.txtHotelName);
        txtConfirmation = view.findViewById(R.id.txtConfirmation);
        txtCheckinDate = view.findViewById(R.id.txtCheckinDate);
        txtCheckinTime = view.findViewById(R.id.txtCheckinTime);
        txtCheckinYear = view.findViewById(R.id.txt_Checkin_year);
        txtCheckinWeekDay = view.findViewById(R.id.txt_Checkin_week_day);
        txtCheckoutDate = view.findViewById(R.id.txtCheckoutDate);
        txtCheckoutTime = view.findViewById(R.id.txtCheckoutTime);
        txtCheckoutYear = view.findViewById(R.id.txt_Checkout_year);
        txtCheckoutWeekDay = view.findViewById(R.id.txt_Checkout_week_day);
        txtMapInfo = view.findViewById(R.id.txtMapInfo);
        imageView = view.findViewById(R.id.imgMap);
        txtWeatherCity = view.findViewById(R.id.weatherCity);
        txtWeatherDay2 = view.findViewById(R.id.weatherDay2);
        txtWeatherDay3 = view.findViewById(R.id.weatherDay3);
        txtWeatherDay4 = view.findViewById(R.id.weatherDay4);
        txtWeatherMax1 = view.findViewById(R.id.weatherTempMax1);
        txtWeatherMax2 = view.findViewById(R.id.weatherTempMax2);
        txtWeatherMax3 = view.findViewById(R.id.weatherTempMax3);
        txtWeatherMax4 = view.findViewById(R.id.weatherTempMax4);
        txtWeatherMin1 = view.findViewById(R.id.weatherTempMin1);
        txtWeatherMin2 = view.findViewById(R.id.weatherTempMin2);
        txtWeatherMin3 = view.findViewById(R.id.weatherTempMin3);
        txtWeatherMin4 = view.findViewById(R.id.weatherTempMin4);
        txtWeatherUmi = view.findViewById(R.id.weatherUmi);
        imgWeather1 = view.findViewById(R.id.weatherImg1);
        imgWeather2 = view.findViewById(R.id.weatherImg2);
        imgWeather3 = view.findViewById(R.id.weatherImg3);
        imgWeather4 = view.findViewById(R.id.weatherImg4);
        layoutWeather = view.findViewById(R.id.weatherLayout);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without hotel data every widget keeps its layout defaults, and the weather request is
        // skipped as well.
        if(hotel == null) return;

        Calendar checkinCalendar;
        // A missing or unparseable Checkin falls back to the current moment, so the screen shows
        // the present time instead of failing.
        try {
            checkinCalendar = DateUtils.parseDate(hotel.getString("Checkin"));
        } catch (Exception e) {
            checkinCalendar = Calendar.getInstance();
            e.printStackTrace();
        }

        // Zero-pads hour and minute to two digits by checking the printed length, so 9:05 becomes
        // "09:05" while 14:30 stays "14:30".
        String checkinTimeText = String.valueOf(checkinCalendar.get(Calendar.HOUR_OF_DAY)).length() == 1 ? "0" + checkinCalendar.get(Calendar.HOUR_OF_DAY) + ":" : checkinCalendar.get(Calendar.HOUR_OF_DAY) + ":";
        checkinTimeText += String.valueOf(checkinCalendar.get(Calendar.MINUTE)).length() == 1 ? "0" + checkinCalendar.get(Calendar.MINUTE) : checkinCalendar.get(Calendar.MINUTE);

        // Day plus the short month name in the device locale, upper-cased; for example, day 7 of
        // March gives "7 MAR" in English.
        txtCheckinDate.setText(checkinCalendar.get(Calendar.DAY_OF_MONTH) + " " +  checkinCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));
        txtCheckinTime.setText(checkinTimeText);
        txtCheckinWeekDay.setText(checkinCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        txtCheckinYear.setText(checkinCalendar.get(Calendar.YEAR) + "");

        Calendar checkoutCalendar;
        // Same fallback and formatting as check-in, applied to the Checkout field.
        try {
            checkoutCalendar = DateUtils.parseDate(hotel.getString("Checkout"));
        } catch (Exception ex) {
            checkoutCalendar = Calendar.getInstance();
            ex.printStackTrace();
        }

        String checkoutTimeText = String.valueOf(checkoutCalendar.get(Calendar.HOUR_OF_DAY)).length() == 1 ? "0" + checkoutCalendar.get(Calendar.HOUR_OF_DAY) + ":" : checkoutCalendar.get(Calendar.HOUR_OF_DAY) + ":";
        checkoutTimeText += String.valueOf(checkoutCalendar.get(Calendar.MINUTE)).length() == 1 ? "0" + checkoutCalendar.get(Calendar.MINUTE) : checkoutCalendar.get(Calendar.MINUTE);

        txtCheckoutDate.setText(checkoutCalendar.get(Calendar.DAY_OF_MONTH) + " " +  checkoutCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));
        txtCheckoutTime.setText(checkoutTimeText);
        txtCheckoutWeekDay.setText(checkoutCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        txtCheckoutYear.setText(checkoutCalendar.get(Calendar.YEAR) + "");

        // Each field has its own try so one missing key does not stop the rest; a missing Hotel
        // leaves the name at its layout default, while a missing Voucher shows "-".
        try {
            txtHotelName.setText(hotel.getString("Hotel"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            txtConfirmation.setText(hotel.getString("Voucher"));
        } catch (Exception ex) {
            ex.printStackTrace();
            txtConfirmation.setText("-");
        }

        try {
            // Prefers the address and city nested in HotelDados and otherwise uses the top-level
            // Localizacao and Cidade; when neither pair is complete, the text is left untouched.
            if(hotel.has("HotelDados") && hotel.getJSONObject("HotelDados").has("Endereco") && hotel.getJSONObject("HotelDados").has("Cidade")){
                txtMapInfo.setText(hotel.getJSONObject("HotelDados").getString("Endereco") + "\n" + hotel.getJSONObject("HotelDados").getString("Cidade"));
            } else if (hotel.has("Localizacao") && hotel.has("Cidade")){
                txtMapInfo.setText(hotel.getString("Localizacao") + "\n" + hotel.getString("Cidade"));
            }

            // Without HotelDados this getJSONObject throws, the catch below swallows it, and the
            // map image keeps its layout visibility.
            if(hotel.getJSONObject("HotelDados").has("Latitude") && hotel.getJSONObject("HotelDados").has("Longitude")) {
                this.getHotelMap(hotel.getJSONObject("HotelDados").getString("Latitude"), hotel.getJSONObject("HotelDados").getString("Longitude"));
                // The image view is made visible right away, before the bitmap has loaded.
                imageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Weather info
        String cidPais = null;
        try {
            // Weather is looked up by "city/country", e.g. "Lisboa/Portugal"; if either key is
            // missing, cidPais stays null and the task is still started with it.
            cidPais = hotel.getString("Cidade") + "/" + hotel.getString("Pais");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new GetWeatherTask(getContext(), new ArgoTask.TaskCallback() {
            @Override
            public Void onTaskFinished(String errorMessage, Bundle tripExtras) {
                // On error the weather panel is left as the layout defines it.
                if (errorMessage != null) {
                    return null;
                }
                previsaoTempo = (PrevisaoTempo) tripExtras.getSerializable(Configurations.EXTRA_PREVISAO);

                // The task may finish after the fragment is detached, in which case getActivity()
                // is null and the update is dropped; the hop to the UI thread is needed because
                // setPrevisaoTempo writes to views.
                if (HotelFragment.this.getActivity() != null) {
                    HotelFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPrevisaoTempo(previsaoTempo);
                        }
                    });
                }

                return null;
            }
        }).execute(cidPais);
    }

    /**
     * Must be called before the view is created, because onViewCreated reads this object only
     * once.
     */
    public void setViewData(JSONObject data) {
        this.hotel = data;
    }

    public void showPrevisao(boolean showPrevisao){
        this.showPrevisao = showPrevisao;
    }

    /**
     * Fills four forecast slots from entries 0 to 3 of getPrevisao(). Fewer than four entries, a
     * null forecast or an unbound view throws inside the try, and the catch then hides the whole
     * weather layout. Slot 1 gets humidity, max and min, while slots 2 to 4 also get a weekday
     * label.
     */
    public void setPrevisaoTempo(PrevisaoTempo prevTempo) {

        try {
            Calendar data = Calendar.getInstance();

            txtWeatherCity.setText(prevTempo.getNomeCidade());

            txtWeatherUmi.setText("U:"+prevTempo.getPrevisao().get(0).getUmidade());
            txtWeatherMax1.setText(prevTempo.getPrevisao().get(0).getMaxima());
            txtWeatherMin1.setText("m:"+prevTempo.getPrevisao().get(0).getMinima());

            // Each add moves the date one day forward from today; if today is Monday, the labels
            // read the short names of Tuesday, Wednesday and Thursday, upper-cased in the device
            // locale.
            data.add(Calendar.DAY_OF_WEEK, 1);
            txtWeatherMax2.setText("M:"+prevTempo.getPrevisao().get(1).getMaxima());
            txtWeatherMin2.setText("m:"+prevTempo.getPrevisao().get(1).getMinima());
            txtWeatherDay2.setText(data.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));

            data.add(Calendar.DAY_OF_WEEK, 1);
            txtWeatherMax3.setText("M:"+prevTempo.getPrevisao().get(2).getMaxima());
            txtWeatherMin3.setText("m:"+prevTempo.getPrevisao().get(2).getMinima());

            txtWeatherDay3.setText(data.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));

            data.add(Calendar.DAY_OF_WEEK, 1);
            txtWeatherMax4.setText("M:"+prevTempo.getPrevisao().get(3).getMaxima());
            txtWeatherMin4.setText("m:"+prevTempo.getPrevisao().get(3).getMinima());
            txtWeatherDay4.setText(data.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()));

            // WeatherUtils maps each entry's image code to a drawable resource id.
            imgWeather1.setImageResource(WeatherUtils.getIcon(prevTempo.getPrevisao().get(0).getImagem()));
            imgWeather2.setImageResource(WeatherUtils.getIcon(prevTempo.getPrevisao().get(1).getImagem()));
            imgWeather3.setImageResource(WeatherUtils.getIcon(prevTempo.getPrevisao().get(2).getImagem()));
            imgWeather4.setImageResource(WeatherUtils.getIcon(prevTempo.getPrevisao().get(3).getImagem()));

            // Visibility is decided only after every slot has been filled without error.
            if(showPrevisao) {
                layoutWeather.setVisibility(View.VISIBLE);
            } else {
                layoutWeather.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The nested try keeps a null layoutWeather, as before the view exists, from escaping
            // this handler.
            try {
                layoutWeather.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a Google Static Maps request centred on the coordinates with a red marker at the same
     * point, 300x300 at zoom 15, and loads it through the shared ImageLoader.
     */
    private void getHotelMap(String latitude, String longitude) throws JSONException {

        // Coordinates shorter than three characters, such as "0", are treated as absent and no map
        // is requested.
        if(latitude == null || latitude.length() < 3 || longitude == null || longitude.length() < 3) return;

        String url = "http://maps.googleapis.com/maps/api/staticmap?format=png8&center="+latitude+","+longitude+"&zoom=15&size=300x300&maptype=roadmap&sensor=false&markers=color:red%7C"+latitude+","+longitude;

        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {}

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {}

            @Override
            public void onLoadingStarted(String imageUri, View view) {}
        });
    }
}
