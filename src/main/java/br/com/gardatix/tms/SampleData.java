/*
 * Builds in-memory sample lists of categories, payment methods, currencies, vendors, addresses,
 * receipt pictures and expenses, and writes or removes placeholder files for the receipt pictures.
 * The Context constructor fills localized categories in three groups and the payment methods. It
 * also fills a currency list, extended with the currency of each available locale. The no-arg
 * constructor fills fixed Portuguese fixtures and ten expenses that cycle through them.
 * createFiles and deleteFiles both derive file paths from the entries in receiptPictures, and only
 * the no-arg constructor adds pictures, so after the Context constructor both methods do nothing.
 */
package br.com.gardatix.tms;

import android.content.Context;

import br.com.gardatix.tms.models.Address;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Currency;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.PaymentMethod;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.models.RefundType;
import br.com.gardatix.tms.models.Vendor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SampleData {
    public List<Category> categories = new ArrayList<>();
    /**
     * categoriesV2 and categoriesV4 are created only by the Context constructor and stay null
     * after the no-arg one.
     */
    public List<Category> categoriesV2;
    public List<Category> categoriesV4;
    public List<PaymentMethod> paymentMethods = new ArrayList<>();
    public List<RefundType> refundTypes = new ArrayList<>();
    public List<ReceiptPicture> receiptPictures = new ArrayList<>();
    public List<Vendor> vendors = new ArrayList<>();
    public List<Currency> currencies = new ArrayList<>();
    public List<Expense> expenses = new ArrayList<>();
    public List<Address> addresses = new ArrayList<>();
    public Category routeCategory;

    public void createFiles() {
        // Each file gets the bytes of "Sample File!". A failure on one picture is printed and the
        // loop moves on to the next.
        for (ReceiptPicture receiptPicture : receiptPictures) {
            // The path is plain concatenation with no separator inserted. For a guid g, the name
            // is the storage folder string followed by g and the extension, so the folder string's
            // own trailing separator decides where the file lands.
            File file = new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + receiptPicture.getGuid() + Configurations.PICTURES_EXTENSION);
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write("Sample File!".getBytes());
                out.flush();
                out.close();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    public void deleteFiles() {
        for (ReceiptPicture receiptPicture : receiptPictures) {
            File file = new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + receiptPicture.getGuid() + Configurations.PICTURES_EXTENSION);
            // Missing files are skipped, and the boolean result of delete is ignored, so a failed
            // delete goes unnoticed.
            if (file.exists())
                file.delete();
        }
    }

    public SampleData(Context context) {
        // Category IDs continue across the three lists: "1" to "8" in categories, "9" to "13" in
        // categoriesV2 and "14" in categoriesV4. Each has an empty third argument.
        categoriesV2 = new ArrayList<>();
        categoriesV4 = new ArrayList<>();

        //Basic group
        categories.add(new Category("1", context.getString(R.string.item_food), "", "#1ABC9C")); //Turquoise
        categories.add(new Category("2", context.getString(R.string.item_hotel), "", "#16A085")); //Green Sea
        categories.add(new Category("3", context.getString(R.string.item_taxi), "", "#3498DB")); //Peter River
        categories.add(new Category("4", context.getString(R.string.item_parking), "", "#2980B9")); //Belize Hole
        categories.add(new Category("5", context.getString(R.string.item_toll), "", "#9B59B6")); //ametist
        categories.add(new Category("6", context.getString(R.string.item_transport), "", "#8E44AD")); //Wisteria
        categories.add(new Category("7", context.getString(R.string.item_fuel), "", "#F39C12")); //Orange
        categories.add(new Category("8", context.getString(R.string.item_other), "", "#E67E22")); // Carrot

        //Group 2
        categoriesV2.add(new Category("9", context.getString(R.string.item_airplane), "", "#D35400")); // Pumpkin
        categoriesV2.add(new Category("10", context.getString(R.string.item_health), "", "#E74C3C")); // Alizarin
        categoriesV2.add(new Category("11", context.getString(R.string.item_delivery), "", "#C0392B")); //Pomergranate
        categoriesV2.add(new Category("12", context.getString(R.string.item_office), "", "#27AE60")); // Nephritis
        categoriesV2.add(new Category("13", context.getString(R.string.item_telephone), "", "#95A5A6"));
        //Group 4 category
        categoriesV4.add(new Category("14", context.getString(R.string.item_route), "", "#34495E")); // Wet Asphalt

        // Payment method "6" reuses the item_other string that category "8" also uses.
        paymentMethods.add(new PaymentMethod("1", context.getString(R.string.item_money)));
        paymentMethods.add(new PaymentMethod("2", context.getString(R.string.item_creditcard)));
        paymentMethods.add(new PaymentMethod("3", context.getString(R.string.item_debitcard)));
        paymentMethods.add(new PaymentMethod("4", context.getString(R.string.item_corporatecard)));
        paymentMethods.add(new PaymentMethod("5", context.getString(R.string.item_billed)));
        paymentMethods.add(new PaymentMethod("6", context.getString(R.string.item_other)));

        // These four codes come first in this fixed order; locale currencies are only appended
        // after them.
        currencies.add(new Currency("BRL"));
        currencies.add(new Currency("USD"));
        currencies.add(new Currency("EUR"));
        currencies.add(new Currency("ARS"));

        List<Currency> additionalCurrencies = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            try {
                // Locales whose country has no currency make this lookup throw. The catch prints
                // the error and skips that locale.
                String iso = java.util.Currency.getInstance(locale).getCurrencyCode();
                Currency currency = new Currency(iso);
                // contains goes through Currency.equals, so the many locales sharing a currency
                // collapse to one entry only as far as that equals treats equal codes as equal.
                if (!currencies.contains(currency) && !additionalCurrencies.contains(currency)) {
                    additionalCurrencies.add(currency);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Sort by currency code.
        Collections.sort(additionalCurrencies, new Comparator<Currency>() {
            @Override
            public int compare(Currency o1, Currency o2) {
                // Comparison is by code and ignores case, so for example "CHF" sorts before "jpy".
                // Only the additional list is sorted, which keeps BRL, USD, EUR, ARS at the head.
                return o1.getCode().compareToIgnoreCase(o2.getCode());
            }
        });
        currencies.addAll(additionalCurrencies);
    }

    public SampleData() {
        // Only this constructor fills refundTypes, addresses, vendors, receiptPictures and
        // expenses; categoriesV2 and categoriesV4 remain null.
        categories.add(new Category("Alimentação"));
        categories.add(new Category("Hotel"));
        categories.add(new Category("Taxi"));
        categories.add(new Category("Outro"));

        paymentMethods.add(new PaymentMethod("Dinheiro"));
        paymentMethods.add(new PaymentMethod("Cartão de Crédito"));
        paymentMethods.add(new PaymentMethod("Outro"));

        refundTypes.add(new RefundType("Reembolsável"));
        refundTypes.add(new RefundType("Não Reembolsável"));

        currencies.add(new Currency("BRL"));
        currencies.add(new Currency("USD"));
        currencies.add(new Currency("EUR"));
        currencies.add(new Currency("ARS"));

        addresses.add(new Address("Rua A, 123"));
        addresses.add(new Address("Rua B, 456"));
        addresses.add(new Address("Rua C, 789"));
        addresses.add(new Address("Rua D, 1011"));

        //Vendors and Category
        vendors.add(new Vendor("Padaria ABC"));
        // The vendor indices assume the four categories added above. Index 3 is "Outro", and two
        // vendors get no category.
        vendors.add(new Vendor("Restaurante Novo", categories.get(0)));
        vendors.add(new Vendor("Pousada Luxo"));
        vendors.add(new Vendor("Hotel Nacional", categories.get(1)));
        vendors.add(new Vendor("Taxi Autônomo", categories.get(2)));
        vendors.add(new Vendor("Farmácia Saúde", categories.get(3)));

        // Each picture gets a fresh random UUID, so every new instance refers to new file names
        // for createFiles and deleteFiles.
        receiptPictures.add(new ReceiptPicture(UUID.randomUUID().toString(), Configurations.PICTURES_EXTENSION));
        receiptPictures.add(new ReceiptPicture(UUID.randomUUID().toString(), Configurations.PICTURES_EXTENSION));
        receiptPictures.add(new ReceiptPicture(UUID.randomUUID().toString(), Configurations.PICTURES_EXTENSION));
        receiptPictures.add(new ReceiptPicture(UUID.randomUUID().toString(), Configurations.PICTURES_EXTENSION));
        receiptPictures.add(new ReceiptPicture(UUID.randomUUID().toString(), Configurations.PICTURES_EXTENSION));

        // Each modulus equals its list's size (4, 6, 4, 4, 3, 5), so every index stays in range.
        // For example, i=5 picks "Rua B, 456", "Farmácia Saúde", USD, Hotel, not refundable,
        // "Outro", picture 0 and the value 6 × 1.1.
        for (int i = 0; i < 10; i++) {
            Expense expense = new Expense();
            expense.setAddress(addresses.get(i % 4));
            expense.setVendor(vendors.get(i % 6));
            expense.setCurrency(currencies.get(i % 4).getCode());
            expense.setCategory(categories.get(i % 4));
            expense.setRefundable(i % 2 == 0 ? true : false);
            expense.setPaymentMethod(paymentMethods.get(i % 3));
            expense.setReceiptPicture(receiptPictures.get(i % 5));
            expense.setDescription("Despesa número " + i);
            // Values run from 1.1 for i=0 to 11.0 for i=9, computed in double, so results such as
            // 6.6 may carry binary rounding error.
            expense.setValue((i + 1) * 1.1);
            expenses.add(expense);
        }
    }
}
