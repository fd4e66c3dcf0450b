/*
 * Wraps the Google Places SDK through one lazily created shared instance. The instance builds
 * full-screen autocomplete intents that request name, address and coordinates, initializing Places
 * on first use, and turns a chosen Place into a Vendor.
 */
package br.com.gardatix.tms.managers;

import android.content.Context;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.models.Address;
import br.com.gardatix.tms.models.Vendor;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesManager {

    private static PlacesManager instance;

    /**
     * Fields requested from autocomplete. The constructor fills this list once, and every builder
     * returned shares it.
     */
    private List<Place.Field> placeFields = new ArrayList<>();

    private PlacesManager() {
        placeFields.add(Place.Field.NAME);
        placeFields.add(Place.Field.ADDRESS);
        placeFields.add(Place.Field.LAT_LNG);
    }

    public Autocomplete.IntentBuilder getAutocompleteIntentBuilder(Context context) {
        // The SDK is initialized only once per process, with the key from string resources and the
        // US locale; later calls reuse that setup.
        if (!Places.isInitialized())
            Places.initialize(context, context.getString(R.string.google_api_places_key), Locale.US);
        return new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, placeFields
        );
    }

    /**
     * Copies only the place's address text and name into a new Address and Vendor.
     */
    public Vendor transformToVendor(Place place) {
        Address address = new Address();
        address.setAddress(place.getAddress());
        Vendor vendor = new Vendor();
        vendor.setAddress(address);
        vendor.setName(place.getName());
        return vendor;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PlacesManager getInstance() {
        if (instance == null) {
            instance = new PlacesManager();
        }
        return instance;
    }
}
