/*
 * Builds a hotel search result on a background thread by parsing the fixed JSON array held in this
 * class into HotelQuando objects and handing the list back through the callback. searchHotels is
 * the only entry point: it parses hotelMock, puts the list in a Bundle under
 * Configurations.EXTRA_ITEMS, waits two seconds, then passes a result code and the bundle to
 * returnOnMainThread, which it inherits from Manager. Nothing changes between calls, so every call
 * yields the same twelve records.
 */
package br.com.gardatix.tms.managers;

import android.app.Activity;
import android.os.Bundle;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.ObjectMapper;
import br.com.gardatix.tms.models.HotelQuando;

import java.util.ArrayList;
import java.util.List;

public class HotelQuandoManager extends Manager {

    /**
     * JSON array of twelve hotel records that share id 8, name, address, price and photo, and
     * differ only in their latitude/longitude pairs. All twelve reach the caller, so code keyed on
     * id sees the same id twelve times.
     */
    private String hotelMock = "[{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.572987,\"longitude\": -46.6589044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.582987,\"longitude\": -46.6689044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.592987,\"longitude\": -46.6789044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.562987,\"longitude\": -46.6889044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.552987,\"longitude\": -46.6989044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.542987,\"longitude\": -46.6589044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.532987,\"longitude\": -46.6489044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.577987,\"longitude\": -46.6279044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.570987,\"longitude\": -46.6309044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.578987,\"longitude\": -46.6379044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.575987,\"longitude\": -46.6479044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]},{\"id\": 8,\"name\": \"Hotel Exemplo 1\",\"category\": \"4 estrelas\",\"latitude\": -23.522987,\"longitude\": -46.6389044,\"cep\": \"00000-000\",\"street\": \"Rua Exemplo\",\"number\": \"100\",\"complement\": \"\",\"state\": \"SP\",\"city\": \"São Paulo\",\"min_offer_price\": \"R$ 80,00\",\"distance\": 1.56,\"photos\": [{\"title_en\": \"Hotel Exemplo 1 - São Paulo\",\"title_pt_br\": \"Hotel Exemplo 1 - São Paulo\",\"direct_image_url\": \"https://images.example/hotels/foto3.jpg\"}]}]";

    /**
     * Returns at once. The callback gets the result later from the worker thread, with the hotel
     * list in the bundle under EXTRA_ITEMS.
     */
    public void searchHotels(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Default result code. It becomes RESULT_OK only when parsing yields at least one
                // hotel, so an empty or null parse reports RESULT_FIRST_USER.
                int opResult = Activity.RESULT_FIRST_USER;
                Bundle bundle = new Bundle();
                // The collection type makes the mapper build a List of HotelQuando. The cast
                // requires that list to be an ArrayList or null; any other List type throws
                // ClassCastException, which ends the thread without calling the callback.
                ArrayList<HotelQuando> hotelQuandoSearchList = (ArrayList<HotelQuando>) ObjectMapper.deserialize(ObjectMapper.getCollectionType(List.class, HotelQuando.class), hotelMock);
                // The list goes into the bundle before the checks below, so a null list is stored
                // as null and the caller still receives the bundle.
                bundle.putSerializable(Configurations.EXTRA_ITEMS, hotelQuandoSearchList);
                try {
                    // Two-second pause before reporting. The list is already built, so the pause
                    // only delays the callback.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interruption is only printed. The thread carries on and still reports its
                    // result.
                    e.printStackTrace();
                }
                // Example: the twelve records parse to a list of size 12, so the result becomes
                // RESULT_OK. A null or empty list keeps RESULT_FIRST_USER.
                if(hotelQuandoSearchList != null && hotelQuandoSearchList.size() > 0){
                    opResult = Activity.RESULT_OK;
                }
                // Unlike the ReceiptManager methods, this passes the callback without a null
                // check, so a null callback is left for returnOnMainThread to handle.
                returnOnMainThread(callback, opResult, bundle);
            }
        }).start();
    }
}
