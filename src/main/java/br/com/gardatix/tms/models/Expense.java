/*
 * Carries one expense between the EXPENSES table, JSON and the screens. getContentValues writes
 * all 30 names in COLUMNS, turning each related object into its guid, and setFromCursor reads the
 * same 30 back in the same order. Jackson names the fields through their annotations and leaves
 * null ones out. isAttached and web are kept only on the object, and equals compares guids alone.
 */
package br.com.gardatix.tms.models;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.gardatix.tms.interfaces.DatabaseModel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.UUID;

/**
 * An expense of the EXPENSES table. Relations are stored as the related row's guid; a loaded
 * expense holds placeholder objects that carry only that guid (ExpenseManager and ReportManager
 * swap them for the stored rows). Dates are epoch millis.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "guid", "extguid", "value", "date", "creationdate", "alterdate", "currency", "description",
        "address", "vendor", "category", "paymentmethod", "receiptpicture", "route", "corporate",
        "refundable", "userid", "sync", "nrosol", "invoicenumber", "invoicenumberautocomplete",
        "dateautocomplete", "valueautocomplete", "subject", "location", "latitude", "longitude",
        "issuer", "documenttype", "statusgiadig"
})
public class Expense implements DatabaseModel, Serializable {

    // Returned by getTableName. Column names are the constant names as text, and COL_GUID is the
    // same text as Address.COL_GUID, so a query over both tables must qualify it with the table
    // name.
    public static final String TABLE_NAME = "EXPENSES";

    public static final String COL_GUID = "COL_GUID";
    public static final String COL_EXT_GUID = "COL_EXT_GUID";
    public static final String COL_VALUE = "COL_VALUE";
    public static final String COL_DATE = "COL_DATE";
    public static final String COL_CREATION_DATE = "COL_CREATION_DATE";
    public static final String COL_ALTER_DATE = "COL_ALTER_DATE";
    public static final String COL_CURRENCY = "COL_CURRENCY";
    public static final String COL_DESCRIPTION = "COL_DESCRIPTION";
    public static final String COL_ADDRESS_GUID = "COL_ADDRESS_GUID";
    public static final String COL_VENDOR_GUID = "COL_VENDOR_GUID";
    public static final String COL_CATEGORY_GUID = "COL_CATEGORY_GUID";
    public static final String COL_PAYMENT_METHOD_GUID = "COL_PAYMENT_METHOD_GUID";
    public static final String COL_RECEIPT_PICTURE_GUID = "COL_RECEIPT_PICTURE_GUID";
    public static final String COL_ROUTE_GUID = "COL_ROUTE_GUID";
    // Booleans go into ContentValues as Boolean, which SQLite stores as 1 or 0; setFromCursor maps
    // 1 back to true.
    public static final String COL_CORPORATE = "COL_CORPORATE";
    public static final String COL_REFUNDABLE = "COL_REFUNDABLE";
    public static final String COL_USER_ID = "COL_USER_ID";
    public static final String COL_SYNC = "COL_SYNC";
    public static final String COL_NRO_SOLIC = "COL_NRO_SOLIC";
    public static final String COL_INVOICE_NUMBER = "COL_INVOICE_NUMBER";
    public static final String COL_INVOICE_NUMBER_AUTO_COMPLETE = "COL_INVOICE_NUMBER_AUTO_COMPLETE";
    public static final String COL_DATE_AUTO_COMPLETE = "COL_DATE_AUTO_COMPLETE";
    public static final String COL_VALUE_AUTO_COMPLETE = "COL_VALUE_AUTO_COMPLETE";
    // The METADADOS columns hold the four texts hasMetadados checks, plus a latitude and longitude
    // of their own, separate from the Address coordinates.
    public static final String COL_METADADOS_SUBJECT = "COL_METADADOS_SUBJECT";
    public static final String COL_METADADOS_LOCATION = "COL_METADADOS_LOCATION";
    public static final String COL_METADADOS_LATITUDE = "COL_METADADOS_LATITUDE";
    public static final String COL_METADADOS_LONGITUDE = "COL_METADADOS_LONGITUDE";
    public static final String COL_METADADOS_ISSUER = "COL_METADADOS_ISSUER";
    public static final String COL_METADADOS_DOCUMENT_TYPE = "COL_METADADOS_DOCUMENT_TYPE";
    public static final String COL_STATUS_GIADIG = "COL_STATUS_GIADIG";

    // Every name here must be a column of the EXPENSES table that ExpenseDatabase creates.
    public static final String[] COLUMNS = new String[]{
            COL_GUID, COL_EXT_GUID, COL_VALUE, COL_DATE, COL_CREATION_DATE, COL_ALTER_DATE,
            COL_CURRENCY, COL_DESCRIPTION, COL_ADDRESS_GUID, COL_VENDOR_GUID, COL_CATEGORY_GUID,
            COL_PAYMENT_METHOD_GUID, COL_RECEIPT_PICTURE_GUID, COL_ROUTE_GUID, COL_CORPORATE,
            COL_REFUNDABLE, COL_USER_ID, COL_SYNC, COL_NRO_SOLIC, COL_INVOICE_NUMBER,
            COL_INVOICE_NUMBER_AUTO_COMPLETE, COL_DATE_AUTO_COMPLETE, COL_VALUE_AUTO_COMPLETE,
            COL_METADADOS_SUBJECT, COL_METADADOS_LOCATION, COL_METADADOS_LATITUDE,
            COL_METADADOS_LONGITUDE, COL_METADADOS_ISSUER, COL_METADADOS_DOCUMENT_TYPE,
            COL_STATUS_GIADIG
    };

    // The primary identity: written to COL_GUID, compared by equals, and set to a random UUID by
    // the constructor.
    @JsonProperty("guid")
    private String guid;
    // Stored and sent like guid, but nothing in this class fills it, so a new expense has null
    // here.
    @JsonProperty("extguid")
    private String extGuid;
    // A plain double; nothing here rounds or checks it, and a new expense starts at 0.0.
    @JsonProperty("value")
    private double value;
    @JsonProperty("date")
    private long date;
    @JsonProperty("creationdate")
    private long creationDate;
    @JsonProperty("alterdate")
    private long alterDate;
    @JsonProperty("currency")
    private String currency;
    @JsonProperty("description")
    private String description = "";
    // Unlike the other five relations, this is null after loading when the row has no address
    // guid.
    @JsonProperty("address")
    private Address address;
    // Never null after setFromCursor, though its guid may be; when set from JSON or a setter it
    // can be null.
    @JsonProperty("vendor")
    private Vendor vendor;
    @JsonProperty("category")
    private Category category;
    @JsonProperty("paymentmethod")
    private PaymentMethod paymentMethod;
    @JsonProperty("receiptpicture")
    private ReceiptPicture receiptPicture;
    @JsonProperty("route")
    private Route route;
    // Stored as 1 or 0; a new expense is neither corporate nor refundable.
    @JsonProperty("corporate")
    private boolean corporate;
    @JsonProperty("refundable")
    private boolean refundable;
    // Null for an expense of no login (personal, not logged in); local queries look for NULL.
    @JsonProperty("userid")
    private String userId;
    // Like the other flags it is false on a new expense, and nothing in this class sets it to
    // true.
    @JsonProperty("sync")
    private boolean sync;
    // Zero until a setter or a loaded row gives it a number.
    @JsonProperty("nrosol")
    private long nroSol;
    @JsonProperty("invoicenumber")
    private String invoiceNumber;
    // Held apart from invoiceNumber, as dateAutoComplete and valueAutoComplete are from date and
    // value; no code here copies between them.
    @JsonProperty("invoicenumberautocomplete")
    private String invoiceNumberAutoComplete;
    @JsonProperty("dateautocomplete")
    private long dateAutoComplete;
    @JsonProperty("valueautocomplete")
    private double valueAutoComplete;
    @JsonProperty("subject")
    private String subject;
    @JsonProperty("location")
    private String location;
    // Stored in the METADADOS columns and not checked by hasMetadados, so 0.0 still counts as
    // filled metadata.
    @JsonProperty("latitude")
    private double latitude;
    @JsonProperty("longitude")
    private double longitude;
    @JsonProperty("issuer")
    private String issuer;
    @JsonProperty("documenttype")
    private String documentType;
    // 0 none, 1 and 2 the statuses the server gave to the receipt's metadata.
    @JsonProperty("statusgiadig")
    private int statusGiadig;

    // Not stored: set while loading when a report links the expense, and for entries read from
    // the portal.
    private boolean isAttached;
    // Like isAttached, absent from COLUMNS and getContentValues, so setFromCursor leaves both
    // flags as the object had them and a fresh Expense has both false.
    private boolean web;

    public Expense() {
        // A new expense has its own guid and is dated now; setFromCursor overwrites all of it.
        this.guid = UUID.randomUUID().toString();
        // One clock read serves all three dates so they start equal, for example 1000 for date,
        // creationDate and alterDate alike.
        this.date = System.currentTimeMillis();
        this.creationDate = this.date;
        this.alterDate = this.date;
    }

    //region Getters e Setters
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getExtGuid() {
        return extGuid;
    }

    public void setExtGuid(String extGuid) {
        this.extGuid = extGuid;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public long getDate() {
        return date;
    }

    // Changes only date; creationDate and alterDate keep their values.
    public void setDate(long date) {
        this.date = date;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public long getAlterDate() {
        return alterDate;
    }

    // No other setter updates alterDate, so an edit shows in it only if the caller sets it here.
    public void setAlterDate(long alterDate) {
        this.alterDate = alterDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Address getAddress() {
        return address;
    }

    // Passing null removes the address, and the next getContentValues writes NULL for it.
    public void setAddress(Address address) {
        this.address = address;
    }

    public Vendor getVendor() {
        return vendor;
    }

    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public ReceiptPicture getReceiptPicture() {
        return receiptPicture;
    }

    public void setReceiptPicture(ReceiptPicture receiptPicture) {
        this.receiptPicture = receiptPicture;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public boolean isCorporate() {
        return corporate;
    }

    public void setCorporate(boolean corporate) {
        this.corporate = corporate;
    }

    public boolean isRefundable() {
        return refundable;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    // There is no getter; the value reaches only the database and JSON.
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public long getNroSol() {
        return nroSol;
    }

    public void setNroSol(long nroSol) {
        this.nroSol = nroSol;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getInvoiceNumberAutoComplete() {
        return invoiceNumberAutoComplete;
    }

    public void setInvoiceNumberAutoComplete(String invoiceNumberAutoComplete) {
        this.invoiceNumberAutoComplete = invoiceNumberAutoComplete;
    }

    public long getDateAutoComplete() {
        return dateAutoComplete;
    }

    public void setDateAutoComplete(long dateAutoComplete) {
        this.dateAutoComplete = dateAutoComplete;
    }

    public double getValueAutoComplete() {
        return valueAutoComplete;
    }

    public void setValueAutoComplete(double valueAutoComplete) {
        this.valueAutoComplete = valueAutoComplete;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public int getStatusGiadig() {
        return statusGiadig;
    }

    public void setStatusGiadig(int statusGiadig) {
        this.statusGiadig = statusGiadig;
    }

    public boolean isAttached() {
        return isAttached;
    }

    // Kept only in memory, so it is lost when the expense is stored and read back into a new
    // object.
    public void setIsAttached(boolean isAttached) {
        this.isAttached = isAttached;
    }

    public boolean isWeb() {
        return web;
    }

    public void setWeb(boolean web) {
        this.web = web;
    }
    //endregion

    /**
     * True once the receipt's metadata (subject, issuer, location and document type) is filled,
     * which the metadata sheet does for all four together.
     */
    public boolean hasMetadados() {
        // For example, subject, issuer and documentType filled but location empty gives false;
        // latitude and longitude are not checked.
        return isFilled(subject) && isFilled(issuer) && isFilled(location) && isFilled(documentType);
    }

    private static boolean isFilled(String text) {
        // Null and empty count as unfilled; a string of spaces has a length above 0 and counts as
        // filled.
        return text != null && text.length() > 0;
    }

    //region Interface DatabaseModel
    @Override
    public String[] getColumns() {
        // Returns the shared static array, not a copy, so writing into it changes it for every
        // expense.
        return COLUMNS;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues() {
        // Puts a key for each of the 30 names in COLUMNS, null values included, so an insert or
        // update sets every column; a new field needs a key here, a name in COLUMNS and a read in
        // setFromCursor.
        ContentValues values = new ContentValues();
        values.put(COL_GUID, guid);
        values.put(COL_EXT_GUID, extGuid);
        values.put(COL_VALUE, value);
        values.put(COL_DATE, date);
        values.put(COL_CREATION_DATE, creationDate);
        values.put(COL_ALTER_DATE, alterDate);
        values.put(COL_CURRENCY, currency);
        values.put(COL_DESCRIPTION, description);
        // A missing relation is written as NULL, so an update also clears it.
        values.put(COL_ADDRESS_GUID, address == null ? null : address.getGuid());
        // For a loaded expense, vendor holds an object whose guid may be null, so a NULL column is
        // written back as NULL after a load and save.
        values.put(COL_VENDOR_GUID, vendor == null ? null : vendor.getGuid());
        values.put(COL_CATEGORY_GUID, category == null ? null : category.getGuid());
        values.put(COL_PAYMENT_METHOD_GUID, paymentMethod == null ? null : paymentMethod.getGuid());
        values.put(COL_RECEIPT_PICTURE_GUID, receiptPicture == null ? null : receiptPicture.getGuid());
        values.put(COL_ROUTE_GUID, route == null ? null : route.getGuid());
        values.put(COL_CORPORATE, corporate);
        values.put(COL_REFUNDABLE, refundable);
        values.put(COL_USER_ID, userId);
        values.put(COL_SYNC, sync);
        values.put(COL_NRO_SOLIC, nroSol);
        values.put(COL_INVOICE_NUMBER, invoiceNumber);
        values.put(COL_INVOICE_NUMBER_AUTO_COMPLETE, invoiceNumberAutoComplete);
        values.put(COL_DATE_AUTO_COMPLETE, dateAutoComplete);
        values.put(COL_VALUE_AUTO_COMPLETE, valueAutoComplete);
        values.put(COL_METADADOS_SUBJECT, subject);
        values.put(COL_METADADOS_LOCATION, location);
        values.put(COL_METADADOS_LATITUDE, latitude);
        values.put(COL_METADADOS_LONGITUDE, longitude);
        values.put(COL_METADADOS_ISSUER, issuer);
        values.put(COL_METADADOS_DOCUMENT_TYPE, documentType);
        values.put(COL_STATUS_GIADIG, statusGiadig);
        return values;
    }

    @Override
    public void setFromCursor(Cursor c) {
        // The cursor must be on a row that carries every name in COLUMNS, such as one from a query
        // with getColumns(); every stored field is overwritten, including the guid and dates the
        // constructor set.
        guid = c.getString(c.getColumnIndex(COL_GUID));
        extGuid = c.getString(c.getColumnIndex(COL_EXT_GUID));
        value = c.getDouble(c.getColumnIndex(COL_VALUE));
        date = c.getLong(c.getColumnIndex(COL_DATE));
        creationDate = c.getLong(c.getColumnIndex(COL_CREATION_DATE));
        alterDate = c.getLong(c.getColumnIndex(COL_ALTER_DATE));
        currency = c.getString(c.getColumnIndex(COL_CURRENCY));
        // Can store null here when the column is NULL, replacing the empty-string default of a new
        // expense.
        description = c.getString(c.getColumnIndex(COL_DESCRIPTION));
        // The address is kept only when the row has one: ExpenseActivity gives an expense its
        // first address when getAddress() is null.
        String addressGuid = c.getString(c.getColumnIndex(COL_ADDRESS_GUID));
        // Reset first, so an Expense object reused for another row does not keep the previous
        // row's address.
        address = null;
        if (addressGuid != null) {
            address = new Address();
            address.setGuid(addressGuid);
        }
        // The other relations always get an object holding the stored guid, even a null one
        // (ReportManager reads their guids without a null check).
        vendor = new Vendor();
        // Each load makes a new Vendor, so a fully filled one set earlier is replaced.
        vendor.setGuid(c.getString(c.getColumnIndex(COL_VENDOR_GUID)));
        category = new Category();
        category.setGuid(c.getString(c.getColumnIndex(COL_CATEGORY_GUID)));
        paymentMethod = new PaymentMethod();
        paymentMethod.setGuid(c.getString(c.getColumnIndex(COL_PAYMENT_METHOD_GUID)));
        receiptPicture = new ReceiptPicture();
        receiptPicture.setGuid(c.getString(c.getColumnIndex(COL_RECEIPT_PICTURE_GUID)));
        route = new Route();
        route.setGuid(c.getString(c.getColumnIndex(COL_ROUTE_GUID)));
        // Only 1 reads as true; 0 or any other number is false.
        corporate = c.getInt(c.getColumnIndex(COL_CORPORATE)) == 1;
        refundable = c.getInt(c.getColumnIndex(COL_REFUNDABLE)) == 1;
        userId = c.getString(c.getColumnIndex(COL_USER_ID));
        sync = c.getInt(c.getColumnIndex(COL_SYNC)) == 1;
        nroSol = c.getLong(c.getColumnIndex(COL_NRO_SOLIC));
        invoiceNumber = c.getString(c.getColumnIndex(COL_INVOICE_NUMBER));
        invoiceNumberAutoComplete = c.getString(c.getColumnIndex(COL_INVOICE_NUMBER_AUTO_COMPLETE));
        dateAutoComplete = c.getLong(c.getColumnIndex(COL_DATE_AUTO_COMPLETE));
        valueAutoComplete = c.getDouble(c.getColumnIndex(COL_VALUE_AUTO_COMPLETE));
        subject = c.getString(c.getColumnIndex(COL_METADADOS_SUBJECT));
        location = c.getString(c.getColumnIndex(COL_METADADOS_LOCATION));
        latitude = c.getDouble(c.getColumnIndex(COL_METADADOS_LATITUDE));
        longitude = c.getDouble(c.getColumnIndex(COL_METADADOS_LONGITUDE));
        issuer = c.getString(c.getColumnIndex(COL_METADADOS_ISSUER));
        documentType = c.getString(c.getColumnIndex(COL_METADADOS_DOCUMENT_TYPE));
        // The last of the 30 reads; each column in COLUMNS is read once, in the order
        // getContentValues writes them.
        statusGiadig = c.getInt(c.getColumnIndex(COL_STATUS_GIADIG));
    }
    //endregion

    // Identity is the guid alone; two null guids are equal.
    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null and other types, and a subclass object with the same guid counts
        // as equal.
        if (!(obj instanceof Expense))
            return false;
        String other = ((Expense) obj).guid;
        return guid == null ? other == null : guid.equals(other);
    }
}
