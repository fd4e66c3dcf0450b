// Stand-in for the Google Places SDK's autocomplete screen: the user types a place, the text is
// searched at the place search address (system property "google.places.url", Google's text search
// by default) and the chosen result goes back as a Place with name, address and coordinates.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class AutocompleteActivity extends Activity {
    private EditText query;
    private ArrayAdapter<Place> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<Place>());
        list.setAdapter(adapter);
        root.addView(query);
        root.addView(list);
        setContentView(root);
        query.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, adapter.getItem(position)));
                finish();
            }
        });
    }

    private void search(final String text) {
        new Thread(new Runnable() {
            public void run() {
                final List<Place> places = new ArrayList<>();
                try {
                    places.addAll(find(text));
                } catch (Exception e) {
                    // A failed search is only printed and leaves the list empty, while the Places
                    // SDK's screen finishes with RESULT_ERROR and a Status.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (text.equals(query.getText().toString())) {
                            adapter.clear();
                            adapter.addAll(places);
                        }
                    }
                });
            }
        }).start();
    }

    static List<Place> find(String text) throws Exception {
        String url = System.getProperty("google.places.url", "https://maps.googleapis.com/maps/api/place/textsearch/json")
                + "?query=" + URLEncoder.encode(text, "UTF-8") + "&key=" + URLEncoder.encode(String.valueOf(Places.getApiKey()), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray results = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("results");
            List<Place> places = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                // Each result carries name, address and coordinates whatever fields IntentBuilder
                // was given, while the SDK fills in only the fields asked for.
                places.add(new Place(result.getString("name"), result.getString("formatted_address"),
                        new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
            }
            return places;
        } finally {
            connection.disconnect();
        }
    }
}
