/*
 * Describes a photographed receipt: its id, capture time, description, attached flag, the guid of
 * the expense it belongs to, and the file extension of its picture. The same object is written to
 * and read from the RECEIPT_PICTURES table through getContentValues and setFromCursor, is mapped
 * to JSON by the annotated accessors, and supplies a title, thumbnail path and guid for list
 * display. The guid identifies the picture everywhere: equality and hash use it alone, and both
 * the picture file name and the thumbnail path are built from it.
 */
package br.com.gardatix.tms.models;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.interfaces.DatabaseModel;
import br.com.gardatix.tms.utils.FormatterUtil;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.UUID;

/**
 * extension is not in the order list, so Jackson writes it after the five listed keys; NON_NULL
 * omits null strings such as an unset description.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "guid",
        "date",
        "description",
        "isattached",
        "expenseguid"
})
public class ReceiptPicture implements DatabaseModel, Serializable, ListItem.ListItemParser {

    public static final String TABLE_NAME = "RECEIPT_PICTURES";

    public static final String COL_GUID = "COL_GUID";
    public static final String COL_DATE = "COL_DATE";
    public static final String COL_DESCRIPTION = "COL_DESCRIPTION";
    public static final String COL_IS_ATTACHED = "COL_IS_ATTACHED";
    public static final String COL_EXPENSE_GUID = "COL_EXPENSE_GUID";
    public static final String COL_EXTENSION = "COL_EXTENSION";

    // A fresh table gets every column at once; COL_EXTENSION defaults to .jpg, so inserts that
    // omit it still satisfy NOT NULL.
    public static final String CREATE_TABLE_SCRIPT =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COL_GUID + " TEXT, " +
                    COL_DATE + " NUMERIC, " +
                    COL_DESCRIPTION + " TEXT, " +
                    COL_IS_ATTACHED + " INTEGER, " +
                    COL_EXPENSE_GUID + " TEXT, " +
                    COL_EXTENSION + " TEXT DEFAULT \".jpg\" NOT NULL " +
                    ");";

    // Upgrade steps for tables created before these columns existed, applied in order V1 then V2.
    // SQLite accepts a NOT NULL column added by ALTER TABLE only when it has a non-null default,
    // so V2 gives the extension column one and existing rows read back as .jpg.
    public static final String UPDATE_TABLE_V1 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_EXPENSE_GUID + " TEXT;";

    public static final String UPDATE_TABLE_V2 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_EXTENSION + " TEXT DEFAULT \".jpg\" NOT NULL;";

    public static final String[] COLUMNS = new String[]{
            COL_GUID,
            COL_DATE,
            COL_DESCRIPTION,
            COL_IS_ATTACHED,
            COL_EXPENSE_GUID,
            COL_EXTENSION
    };

    @JsonProperty("guid")
    private String guid;

    @JsonProperty("date")
    private long date;

    @JsonProperty("description")
    private String description;

    @JsonProperty("isattached")
    private boolean isattached;

    @JsonProperty("expenseguid")
    private String expenseguid;

    @JsonProperty("extension")
    private String extension;

    // Used for new pictures: a random guid, the configured picture extension and the current time
    // in epoch milliseconds. A deserializer using this constructor overwrites these with any
    // values present in the JSON.
    public ReceiptPicture(){
        guid = UUID.randomUUID().toString();
        this.extension = Configurations.PICTURES_EXTENSION;
        this.date = System.currentTimeMillis();
    }

    // Keeps a known guid and extension, but date is still set to now, so callers rebuilding an
    // existing picture must set the date afterwards.
    public ReceiptPicture(String guid, String extension){
        this.guid = guid;
        this.extension = extension;
        this.date = System.currentTimeMillis();
    }

    @JsonProperty("guid")
    public String getGuid() {
        return guid;
    }

    @JsonProperty("guid")
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @JsonProperty("date")
    public long getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(long date) {
        this.date = date;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("isattached")
    public boolean getIsattached() {
        return isattached;
    }

    @JsonProperty("isattached")
    public void setIsattached(boolean isattached) {
        this.isattached = isattached;
    }

    @JsonProperty("expenseguid")
    public String getExpenseGuid() {
        return expenseguid;
    }

    @JsonProperty("expenseguid")
    public void setExpenseGuid(String expenseguid) {
        this.expenseguid = expenseguid;
    }

    @JsonProperty("extension")
    public String getExtension() {
        return extension;
    }

    @JsonProperty("extension")
    public void setExtension(String extension) {
        this.extension = extension;
    }

    // The extension is appended as stored, so it must carry its own dot: guid abc with .jpg gives
    // abc.jpg.
    public String getFileName(){
        return guid + extension;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_GUID, this.guid);
        // date goes into a NUMERIC column as epoch milliseconds and is read back with getLong.
        contentValues.put(COL_DATE, this.date);
        contentValues.put(COL_DESCRIPTION, this.description);
        // Android binds a Boolean as 1 or 0, and setFromCursor turns it back into true only for 1.
        contentValues.put(COL_IS_ATTACHED, this.isattached);
        contentValues.put(COL_EXPENSE_GUID, this.expenseguid);
        contentValues.put(COL_EXTENSION, this.extension);
        return contentValues;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public void setFromCursor(Cursor cursor) {
        // Expects the cursor positioned on a row holding all names in COLUMNS; after the V2
        // upgrade COL_EXTENSION is never null.
        guid = cursor.getString(cursor.getColumnIndex(COL_GUID));
        description = cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION));
        date = cursor.getLong(cursor.getColumnIndex(COL_DATE));
        isattached = cursor.getInt(cursor.getColumnIndex(COL_IS_ATTACHED)) == 1;
        expenseguid = cursor.getString(cursor.getColumnIndex(COL_EXPENSE_GUID));
        extension = cursor.getString(cursor.getColumnIndex(COL_EXTENSION));
    }

    @Override
    public boolean equals(Object obj){
        // Two pictures are equal when both guids are null or both are equal strings; a null guid
        // never equals a non-null one.
        if ( obj == null || !( obj instanceof ReceiptPicture ) ){
            return false;
        }
        else if ( guid == null && ((ReceiptPicture) obj).guid == null ){
            return true;
        }
        else if ( guid != null && ((ReceiptPicture) obj).guid != null ){
            return guid.equals(((ReceiptPicture) obj).guid);
        }
        else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: equal guids give equal hashes, and a null guid hashes to 0.
        return guid == null ? 0 : guid.hashCode();
    }

    @Override
    public String getListItemTitle() {
        // The list title is the capture time formatted by FormatterUtil.
        return FormatterUtil.formatDate(date);
    }

    @Override
    public String getListItemSubtitle() {
        return null;
    }

    @Override
    public String getListItemImage() {
        // The thumbnail path uses the configured thumbnail extension, not this picture's extension
        // field, so the suffix is the same for every picture.
        return Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + guid + Configurations.PICTURES_THUMB_EXTENSION;
    }

    @Override
    public String getListItemGuid() {
        return guid;
    }

}
