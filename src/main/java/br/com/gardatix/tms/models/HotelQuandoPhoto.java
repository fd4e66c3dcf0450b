/*
 * Holds one photo from a JSON response: an English title, a Portuguese title and a direct image
 * address. Jackson maps the snake_case keys onto the camelCase fields through the annotations, and
 * the getters and setters just read and write those fields.
 */
package br.com.gardatix.tms.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * NON_NULL leaves out any title or URL that is null. The annotations on the fields and on the
 * accessors give the same key, so serializing and deserializing use the same names.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "title_en", "title_pt_br", "direct_image_url" })
public class HotelQuandoPhoto implements Serializable {
    @JsonProperty("title_en")
    private String titleEn;

    @JsonProperty("title_pt_br")
    private String titlePtBr;

    @JsonProperty("direct_image_url")
    private String directImageUrl;

    @JsonProperty("title_en")
    public String getTitleEn() {
        return titleEn;
    }

    @JsonProperty("title_en")
    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    @JsonProperty("title_pt_br")
    public String getTitlePtBr() {
        return titlePtBr;
    }

    @JsonProperty("title_pt_br")
    public void setTitlePtBr(String titlePtBr) {
        this.titlePtBr = titlePtBr;
    }

    @JsonProperty("direct_image_url")
    public String getDirectImageUrl() {
        return directImageUrl;
    }

    @JsonProperty("direct_image_url")
    public void setDirectImageUrl(String directImageUrl) {
        this.directImageUrl = directImageUrl;
    }
}
