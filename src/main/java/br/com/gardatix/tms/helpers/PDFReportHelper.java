/*
 * Builds an A4 expense report PDF held in one document field, so calls must follow a set order.
 * startNewDocument opens the file named by the given guid, setDocumentHeader and setExpenses add
 * content, and finishDocument closes it. setExpenses writes one numbered block per expense through
 * getExpenseRow, then a per-currency totals table. When any expense has a receipt picture, it then
 * adds a new page with a grid of receipt images captioned with the same numbers. Add failures are
 * logged and skipped, so one bad element does not stop the rest of the report.
 */
package br.com.gardatix.tms.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.utils.FormatterUtil;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PDFReportHelper extends PDFHelper {

    /**
     * Set by startNewDocument and used by every other public method. It is null until that call,
     * and each new call replaces it.
     */
    private Document document;

    public PDFReportHelper(Context context) {
        super(context);
    }

    public void startNewDocument(String guid) {
        try {
            document = new Document();
            // The file name is the caller's guid, so reusing a guid overwrites that report.
            PdfWriter.getInstance(document, new FileOutputStream(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + guid + ".pdf"));
            // The page size is set before open so the first page is already A4.
            document.setPageSize(PageSize.A4);
            document.open();
            setMetaData(document, context.getString(R.string.label_report), context.getString(R.string.label_report_send));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the closed document, or null if startNewDocument could not open it or closing throws.
     */
    public Document finishDocument() {
        try {
            if (!document.isOpen()) {
                return null;
            }
            document.close();
            return document;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setDocumentHeader(String company, String startDate, String endDate) {
        Paragraph p0 = new Paragraph();
        p0.setAlignment(Paragraph.ALIGN_CENTER);

        // The app name, followed by " - " and the company only when company is non-empty. E.g.
        // company "X" gives "<app name> - X", while null or "" gives just the app name.
        Paragraph p1 = new Paragraph(context.getString(R.string.app_name) + ((company != null && company.length() > 0) ? " - " + company : ""), titleFont);
        p1.setAlignment(Paragraph.ALIGN_CENTER);
        p0.add(p1);

        Paragraph p2 = new Paragraph(startDate + " - " + endDate, subtitleFont);
        p2.setAlignment(Paragraph.ALIGN_CENTER);
        p0.add(p2);

        // Two blank paragraphs leave space before the expenses section.
        p0.add(new Paragraph(" "));
        p0.add(new Paragraph(" "));

        try {
            document.add(p0);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a successful startNewDocument and a non-null list. An empty list still writes both
     * headings and a totals table with only its header row, and no receipts page.
     */
    public void setExpenses(ArrayList<Expense> lista) {
        // Keys are the 1-based expense numbers as strings, so receipt captions match the #n shown
        // in each expense block.
        HashMap<String, Expense> receiptRows = new LinkedHashMap<>();
        // Per-currency running sums: currencyRows totals every expense, and currencyRefundableRows
        // only refundable ones. E.g. BRL 10 refundable, BRL 5 not and USD 3 refundable give totals
        // BRL 15 and USD 3, and refunds BRL 10 and USD 3.
        HashMap<String, Double> currencyRows = new HashMap<>();
        HashMap<String, Double> currencyRefundableRows = new HashMap<>();

        int i = 0;
        Paragraph p0 = new Paragraph();

        p0.add(new Paragraph(context.getString(R.string.label_expenses), subtitleFont));
        p0.add(new Paragraph(" "));

        try {
            document.add(p0);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        p0.add(new Paragraph(" "));

        // Each expense is numbered, added to the sums, remembered if it has a receipt, and written
        // to the document at once, in list order.
        for (Expense e : lista) {
            i++;

            if (!currencyRows.containsKey(e.getCurrency())) {
                currencyRows.put(e.getCurrency(), e.getValue());
            } else {
                currencyRows.put(e.getCurrency(), currencyRows.get(e.getCurrency()) + e.getValue());
            }

            if (e.isRefundable()) {
                if (!currencyRefundableRows.containsKey(e.getCurrency())) {
                    currencyRefundableRows.put(e.getCurrency(), e.getValue());
                } else {
                    currencyRefundableRows.put(e.getCurrency(), currencyRefundableRows.get(e.getCurrency()) + e.getValue());
                }
            }

            // A receipt counts only when its picture guid has more than one character.
            if (e.getReceiptPicture() != null && e.getReceiptPicture().getGuid() != null && e.getReceiptPicture().getGuid().length() > 1) {
                // The LinkedHashMap keeps receipts in expense order. The currency rows come out in
                // hash order.
                receiptRows.put(String.valueOf(i), e);
            }

            try {
                document.add(getExpenseRow(e, i));
                document.add(new Paragraph(" "));
            } catch (DocumentException de) {
                de.printStackTrace();
            }
        }

        p0 = new Paragraph();
        p0.add(new Paragraph(" "));
        p0.add(new Paragraph(" "));
        p0.add(new Paragraph(context.getString(R.string.label_total), subtitleFont));
        p0.add(new Paragraph(" "));

        try {
            document.add(p0);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        PdfPTable table = new PdfPTable(3);
        // The totals table spans 40% of the width. Relative widths 0.5:1:1 give the currency
        // column a fifth of that and each amount column two fifths.
        table.setWidthPercentage(40);

        try {
            table.setWidths(new float[]{0.5f, 1, 1});
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        table.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPCell cell = new PdfPCell(new Phrase(context.getString(R.string.label_currency), bodyBoldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingTop(6f);
        cell.setPaddingBottom(6f);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getString(R.string.label_total), bodyBoldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingTop(6f);
        cell.setPaddingBottom(6f);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getString(R.string.label_refund), bodyBoldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingTop(6f);
        cell.setPaddingBottom(6f);
        table.addCell(cell);

        // Rows come from currencyRows, so every currency with any expense appears. A currency
        // without refundable expenses shows a formatted zero in the refund column.
        Set list = currencyRows.entrySet();
        Iterator it = list.iterator();

        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            cell = new PdfPCell(new Phrase((String) me.getKey(), bodyFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPaddingTop(5f);
            cell.setPaddingBottom(5f);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(FormatterUtil.formatCurrency(((Double) me.getValue()).doubleValue()), bodyFont));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setPaddingTop(5f);
            cell.setPaddingBottom(5f);
            table.addCell(cell);

            if (currencyRefundableRows.containsKey(me.getKey())) {
                cell = new PdfPCell(new Phrase(FormatterUtil.formatCurrency(currencyRefundableRows.get(me.getKey()).doubleValue()), bodyFont));
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell.setPaddingTop(5f);
                cell.setPaddingBottom(5f);
                table.addCell(cell);
            } else {
                cell = new PdfPCell(new Phrase(FormatterUtil.formatCurrency(0f), bodyFont));
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell.setPaddingTop(5f);
                cell.setPaddingBottom(5f);
                table.addCell(cell);
            }
        }

        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        if (receiptRows.size() > 0) {
            // Receipts start on a fresh page after the totals.
            document.newPage();
            Paragraph p1 = new Paragraph();
            p1.add(new Paragraph(context.getString(R.string.label_receipts), subtitleFont));
            p1.add(new Paragraph(" "));
            PdfPTable tableReceipts = null;

            try {
                document.add(p1);
            } catch (DocumentException e) {
                e.printStackTrace();
            }

            tableReceipts = new PdfPTable(3);
            // No header rows, so no row repeats across pages.
            tableReceipts.setHeaderRows(0);
            tableReceipts.setWidthPercentage(100);

            Set listReceipts = receiptRows.entrySet();
            Iterator iterador = listReceipts.iterator();

            while (iterador.hasNext()) {
                Map.Entry me = (Map.Entry) iterador.next();
                PdfPCell cellC = new PdfPCell();
                // The caption reads "#n . date . currency value" in the small font and sits above
                // the image.
                Paragraph p2 = new Paragraph("#" + me.getKey() + " . " + FormatterUtil.formatDate(((Expense) me.getValue()).getDate()) + " . " + ((Expense) me.getValue()).getCurrency() + " " + FormatterUtil.formatCurrency(((Expense) me.getValue()).getValue()), bodySmallFont);
                p2.setAlignment(Paragraph.ALIGN_CENTER);
                cellC.addElement(p2);

                try {
                    // The file is decoded and re-encoded as JPEG at quality 50, which shrinks the
                    // embedded image. If decoding fails, the resulting exception is logged and the
                    // cell keeps only its caption.
                    Bitmap bitmap = BitmapFactory.decodeFile(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + ((Expense) me.getValue()).getReceiptPicture().getFileName());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    cellC.addElement(Image.getInstance(stream.toByteArray()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cellC.setBorder(Rectangle.NO_BORDER);
                cellC.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellC.setPadding(2f);
                tableReceipts.addCell(cellC);
            }

            // Pad the last row so the table has complete rows of three cells
            if (receiptRows.size() % 3 == 1) {
                // iText does not draw a table row until all its cells are filled, so a trailing
                // one or two receipts would be lost without this. E.g. 4 receipts: 4 % 3 = 1, and
                // two empty cells bring the total to 6.
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                tableReceipts.addCell(cell);
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                tableReceipts.addCell(cell);
            } else if (receiptRows.size() % 3 == 2) {
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                tableReceipts.addCell(cell);
            }

            try {
                document.add(tableReceipts);
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The four cell helpers differ only in font. Each gives a borderless, left-aligned cell, so an
     * expense block reads as text rather than as a grid.
     */
    private PdfPCell getCellDefault(String conteudo) {
        PdfPCell cell = new PdfPCell(new Phrase(conteudo, bodyFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    private PdfPCell getCellBold(String conteudo) {
        PdfPCell cell = new PdfPCell(new Phrase(conteudo, bodyBoldFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    private PdfPCell getCellSmall(String conteudo) {
        PdfPCell cell = new PdfPCell(new Phrase(conteudo, bodySmallFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    private PdfPCell getCellBig(String conteudo) {
        PdfPCell cell = new PdfPCell(new Phrase(conteudo, subtitleFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * Builds one expense block as a borderless two-column table with a 70/30 split. The rows are:
     * date line and amount; category and refundable flag; vendor ("-" if none) and payment method;
     * then an optional full-width line whose bottom border separates it from the next block.
     */
    private PdfPTable getExpenseRow(Expense e, int n) {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);

        try {
            table.setWidths(new float[]{0.7f, 0.3f});
        } catch (DocumentException ex) {
            ex.printStackTrace();
        }

        // E.g. n = 3 gives "#3 - <formatted date>", with the corporate label added for corporate
        // expenses.
        String concat = "#" + n + " - " + FormatterUtil.formatDate(e.getDate());

        if (e.isCorporate()) {
            concat += " - " + context.getString(R.string.label_corporate_expense);
        }

        PdfPCell cellA1 = getCellBold(concat);
        cellA1.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellA1.setPaddingTop(10f);
        table.addCell(cellA1);

        concat = "";
        // A null currency is left out rather than printed as "null ".
        if (e.getCurrency() != null) {
            concat += e.getCurrency() + " ";
        }

        concat += FormatterUtil.formatCurrency(e.getValue());
        PdfPCell cellA2 = getCellBig(concat);
        cellA2.setPaddingTop(10f);
        cellA2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellA2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cellA2);
        concat = "";

        // Category "14" carries route data (distance, duration, addresses)
        if (e.getCategory() != null && e.getCategory().getGuid() != null && e.getCategory().getGuid().equals("14") && e.getRoute() != null) {
            String cat = e.getCategory() != null && e.getCategory().getName() != null ? e.getCategory().getName() : context.getString(R.string.item_uncategorized);
            // The route line shows the category name (or the uncategorized label), the formatted
            // distance followed by its units, and the formatted duration in parentheses.
            concat += cat + " - " + FormatterUtil.formatDouble(e.getRoute().getDistance(), 1) + e.getRoute().getUnits() + " (" + FormatterUtil.formatDuration(e.getRoute().getDuration()) + ")";
            table.addCell(getCellSmall(concat));
        } else {
            // Every other expense shows only the category name, falling back to the uncategorized
            // label.
            String catName = e.getCategory() != null && e.getCategory().getName() != null ? e.getCategory().getName() : context.getString(R.string.item_uncategorized);
            table.addCell(getCellSmall(catName));
        }

        concat = "";

        if (e.isRefundable()) {
            concat += context.getString(R.string.item_refundable);
        } else {
            concat += context.getString(R.string.item_notrefundable);
        }

        PdfPCell cellA4 = getCellSmall(concat);
        cellA4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cellA4);
        table.addCell(getCellSmall(e.getVendor() != null && e.getVendor().getName() != null ? e.getVendor().getName() : "-"));

        concat = "";

        if (e.getPaymentMethod() != null && e.getPaymentMethod().getName() != null) {
            concat += e.getPaymentMethod().getName();
        } else {
            concat += " ";
        }

        PdfPCell cellA6 = getCellSmall(concat);
        cellA6.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cellA6);

        // Same route test as above. Route expenses show origin and destination on two lines; other
        // expenses show the description if there is one. With neither, the block has no bottom
        // border line.
        if (e.getCategory() != null && e.getCategory().getGuid() != null && e.getCategory().getGuid().equals("14") && e.getRoute() != null) {
            PdfPCell cc = getCellSmall(context.getString(R.string.label_origin) + ": " + e.getRoute().getStartaddress() + "\n" + context.getString(R.string.label_destination) + ": " + e.getRoute().getEndaddress());
            cc.setColspan(2);
            cc.setPaddingBottom(20f);
            cc.setBorder(Rectangle.BOTTOM);
            table.addCell(cc);
        } else if (e.getDescription() != null) {
            PdfPCell cc = getCellSmall(e.getDescription());
            cc.setColspan(2);
            cc.setPaddingBottom(20f);
            cc.setBorder(Rectangle.BOTTOM);
            table.addCell(cc);
        }

        return table;
    }

}
