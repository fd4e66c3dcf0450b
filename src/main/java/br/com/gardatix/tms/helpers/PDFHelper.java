/*
 * Base for PDF generation with the com.lowagie classes. The constructor loads regular and bold
 * TrueType fonts into static Font fields that subclasses use for text. getNewDocument opens a
 * document that writes to a randomly named file in the storage folder, and writeDocument closes
 * it, which completes the file. Content such as addTitlePage's table is added between those two
 * calls.
 */
package br.com.gardatix.tms.helpers;

import android.content.Context;

import br.com.gardatix.tms.Configurations;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class PDFHelper {

    protected Context context;
    /**
     * Static, so all instances share them and each constructor call replaces them. They stay null
     * if font loading failed and no earlier instance set them.
     */
    protected static Font bodySmallFont;
    protected static Font bodyFont;
    protected static Font bodyBoldFont;
    protected static Font subtitleFont;
    protected static Font titleFont;

    public PDFHelper(Context context) {
        this.context = context;

        try {
            // Glyphs map through the CP1252 code page, so characters outside it do not render.
            // EMBEDDED writes the font into the PDF so viewers do not need it installed.
            BaseFont bf = BaseFont.createFont("assets/trebuchet-ms.ttf", BaseFont.CP1252, BaseFont.EMBEDDED);
            BaseFont bfBold = BaseFont.createFont("assets/trebuchet-ms-bold.ttf", BaseFont.CP1252, BaseFont.EMBEDDED);
            bodySmallFont = new Font(bf, 9);
            bodyFont = new Font(bf, 10);
            bodyBoldFont = new Font(bfBold, 10);
            subtitleFont = new Font(bfBold, 14);
            titleFont = new Font(bfBold, 18);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Document getNewDocument() {
        try {
            Document document = new Document();
            try {
                String generatedGuid = UUID.randomUUID().toString();
                // The storage path is joined directly to the name, so it must end with a
                // separator. Each call gets a new random file name.
                PdfWriter.getInstance(document, new FileOutputStream(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + generatedGuid + ".pdf"));
                document.open();
                return document;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Closing is what completes the PDF on disk; until then the file is unfinished. Failures are
     * only logged.
     */
    public void writeDocument(Document document) {
        try {
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setMetaData(Document document, String title, String content) {
        document.addTitle(title);
        document.addSubject(content);
        document.addKeywords("Argo, Mobile, Expense");
        document.addAuthor("Argo Mobile");
        document.addCreator("Argo Mobile");
    }

    /**
     * Three-column table: a header row that repeats on page breaks, two text cells, then the image
     * at imagePath. If the image fails to load, an empty cell takes its place.
     */
    public void addTitlePage(Document document, String imagePath) throws DocumentException {

        PdfPTable table = new PdfPTable(3);

        PdfPCell c1 = new PdfPCell(new Phrase("Table Header 1"));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Table Header 2"));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Table Header 3"));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(c1);
        table.setHeaderRows(1);

        table.addCell("Despesa 1");

        table.addCell("Dados 1");

        try {
            // Only IOException is handled here; a BadElementException from loading the image
            // leaves through the throws clause.
            Image inst = Image.getInstance(imagePath);
            table.addCell(inst);
        } catch (IOException e) {
            e.printStackTrace();
            table.addCell("");
        }

        document.add(table);
    }

}
