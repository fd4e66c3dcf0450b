/*
 * Holds one hotel as Jackson maps it from JSON: @JsonProperty ties each private field to its
 * snake_case key, so no setters are needed, and NON_NULL leaves null fields out when the object is
 * written back. Only latitude and longitude have getters.
 */
package br.com.gardatix.tms.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.List;

/**
 * A hotel of a search result, read by Jackson from JSON with snake_case keys. The price comes as
 * display text (for example "R$ 80,00").
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "id", "name", "category", "latitude", "longitude", "cep", "street", "number",
        "complement", "state", "city", "min_offer_price", "distance", "photos" })
public class HotelQuando implements Serializable {
    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("category")
    private String category;
    @JsonProperty("latitude")
    private double latitude;
    @JsonProperty("longitude")
    private double longitude;
    @JsonProperty("cep")
    private String cep;
    @JsonProperty("street")
    private String street;
    @JsonProperty("number")
    private String number;
    @JsonProperty("complement")
    private String complement;
    @JsonProperty("state")
    private String state;
    @JsonProperty("city")
    private String city;
    // The price stays as the text the JSON sends, so it cannot be summed or compared as a number
    // without parsing it first.
    @JsonProperty("min_offer_price")
    private String minOfferPrice;
    @JsonProperty("distance")
    private double distance;
    // A missing "photos" key leaves this list null rather than empty.
    @JsonProperty("photos")
    private List<HotelQuandoPhoto> photos;

    // The annotation uses the field's key, so Jackson treats the getter and the field as one
    // property.
    @JsonProperty("latitude")
    public double getLatitude() {
        return latitude;
    }

    @JsonProperty("longitude")
    public double getLongitude() {
        return longitude;
    }
}
