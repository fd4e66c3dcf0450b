/*
 * Feeds a list of approval items, turning each Locator into a row whose layout depends on its
 * concrete subtype: LocatorAereo, LocatorHotel, LocatorLocacao, LocatorExpense, LocatorComplex,
 * LocatorSimple or LocatorMerito. getView finds the subtype with a chain of instanceof checks,
 * inflates that subtype's layout and fills its text and icon views from the item's getters. Only
 * expense rows react to taps. Their click forwards the item at that position to the
 * OnItemClickListener given through setListener, which is read only when the tap happens, so it
 * can be set or replaced at any time.
 */
package br.com.gardatix.tms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.models.Locator;
import br.com.gardatix.tms.models.LocatorAereo;
import br.com.gardatix.tms.models.LocatorComplex;
import br.com.gardatix.tms.models.LocatorExpense;
import br.com.gardatix.tms.models.LocatorHotel;
import br.com.gardatix.tms.models.LocatorLocacao;
import br.com.gardatix.tms.models.LocatorMerito;
import br.com.gardatix.tms.models.LocatorSimple;
import br.com.gardatix.tms.utils.BitmapsUtil;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.FormatterUtil;

import java.util.ArrayList;

/**
 * Holds the caller's list by reference rather than a copy, so later changes to that list appear
 * when the rows are redrawn. getCount and getItem treat a null list as empty.
 */
public class LocatorAdapter extends BaseAdapter {

    private final ArrayList<Locator> items;
    private final LayoutInflater layoutInflater;

    /**
     * Null until setListener is called; only expense rows read it, and they check for null on each
     * tap.
     */
    private OnItemClickListener listener;

    public LocatorAdapter(ArrayList<Locator> items, LayoutInflater layoutInflater) {
        this.items = items;
        this.layoutInflater = layoutInflater;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Locator getItem(int position) {
        // Returns null instead of throwing for a position at or past the end, e.g. position 3 of a
        // 3-item list.
        return (items != null && items.size() > position) ? items.get(position): null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(items.get(position) instanceof LocatorAereo){
            LocatorAereo locator = (LocatorAereo)items.get(position);

            // The parent is passed only for layout parameters; with attachToRoot false the list
            // adds the row itself.
            convertView = layoutInflater.inflate(R.layout.list_item_approval_locator_aereo, parent, false);
            TextView textViewLocator = convertView.findViewById(R.id.locator);
            TextView textViewCompany = convertView.findViewById(R.id.company);
            TextView textViewDeparture = convertView.findViewById(R.id.departure);
            TextView textViewValue = convertView.findViewById(R.id.value);
            TextView textViewStopsConnections = convertView.findViewById(R.id.stopsConnections);

            TextView textViewReason = convertView.findViewById(R.id.reason);
            textViewReason.setText(locator.getReason());

            textViewLocator.setText(locator.getName());
            textViewCompany.setText(locator.getCia());
            textViewDeparture.setText(locator.getDeparture());
            textViewValue.setText(locator.getValue());
            textViewStopsConnections.setText(locator.getStopsConnection());

        } else if(items.get(position) instanceof LocatorHotel){
            LocatorHotel locator = (LocatorHotel) items.get(position);

            convertView = layoutInflater.inflate(R.layout.list_item_approval_locator_hotel, parent, false);
            TextView textViewLocator = convertView.findViewById(R.id.locator);
            TextView textViewCity = convertView.findViewById(R.id.city);
            TextView textViewValue = convertView.findViewById(R.id.value);

            TextView textViewReason = convertView.findViewById(R.id.reason);
            textViewReason.setText(locator.getReason());

            textViewLocator.setText(locator.getName());
            textViewCity.setText(locator.getCity());
            textViewValue.setText(locator.getValue());

        } else if(items.get(position) instanceof LocatorLocacao){
            LocatorLocacao locator = (LocatorLocacao)items.get(position);

            convertView = layoutInflater.inflate(R.layout.list_item_approval_locator_locacao, parent, false);
            TextView textViewLocator = convertView.findViewById(R.id.locator);
            TextView textViewCity = convertView.findViewById(R.id.city);
            TextView textViewValue = convertView.findViewById(R.id.value);

            TextView textViewReason = convertView.findViewById(R.id.reason);
            textViewReason.setText(locator.getReason());

            textViewLocator.setText(locator.getName());
            textViewCity.setText(locator.getCity());
            textViewValue.setText(locator.getValue());

        } else if(items.get(position) instanceof LocatorExpense){
            final LocatorExpense locator = (LocatorExpense)items.get(position);

            convertView = layoutInflater.inflate(R.layout.list_item_approval_locator_expense, parent, false);
            TextView textViewLocator = convertView.findViewById(R.id.locator);
            TextView textViewValue = convertView.findViewById(R.id.value);
            TextView textViewCurrency = convertView.findViewById(R.id.currency);
            TextView textViewReason = convertView.findViewById(R.id.reason);
            TextView textViewAccount = convertView.findViewById(R.id.account);
            TextView textViewData = convertView.findViewById(R.id.date);
            ImageView imgDuplicado = convertView.findViewById(R.id.imgDuplicado);
            ImageView imgReceipt = convertView.findViewById(R.id.comprovanteImagem);

            // Taxa is numeric and goes through the currency formatter, while the currency code is
            // shown in its own view as a plain string.
            textViewValue.setText(FormatterUtil.formatCurrency(locator.getTaxa()));
            textViewCurrency.setText(locator.getCurrency());
            textViewReason.setText(locator.getReason());
            textViewAccount.setText(locator.getAccount());
            // The stored date text is parsed to a Calendar and reformatted for display; the call
            // chain relies on parseDate returning a value for the stored format.
            textViewData.setText(FormatterUtil.formatDate(DateUtils.parseDate(locator.getData()).getTimeInMillis()));

            // The duplicate marker shows when either the expense or its receipt is flagged as
            // duplicated, and is hidden otherwise.
            if(locator.getTemDuplicadoDespesa()||locator.getTemDuplicadoComprovante()){
                imgDuplicado.setVisibility(View.VISIBLE);
            }else {
                imgDuplicado.setVisibility(View.GONE);
            }

            // Refundable expenses get the localized refundable label after a dash, e.g. a name of
            // Taxi becomes "Taxi - " followed by the label text.
            if(locator.isRefund()){
                textViewLocator.setText(locator.getName() + " - " + parent.getContext().getString(R.string.item_refundable));
            }else{
                textViewLocator.setText(locator.getName());
            }
            // A receipt whose type equals the PDF MIME string from resources shows a PDF icon, and
            // its image string is never decoded. Otherwise an image string longer than 10
            // characters is decoded to a bitmap, and a shorter or missing one hides the receipt
            // view. The PDF check runs first, so a PDF that also carries image data still shows
            // the icon.
            if(locator.getComprovanteTipo() != null &&
                    locator.getComprovanteTipo().equals(convertView.getContext().getString(R.string.MIME_PDF))){
                imgReceipt.setImageResource(R.drawable.ic_file_pdf);
                imgReceipt.setVisibility(View.VISIBLE);
            }else if(locator.getComprovanteImagem() != null &&
                    locator.getComprovanteImagem().length()>10){
                imgReceipt.setImageBitmap(BitmapsUtil.convertStringToBitmap(locator.getComprovanteImagem(),8));
                imgReceipt.setVisibility(View.VISIBLE);
            }else{
                imgReceipt.setVisibility(View.GONE);
            }

            // Only this branch installs a click handler. It reads items.get(position) when tapped,
            // not the captured locator, so it delivers whatever sits at that index at click time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(items.get(position));
                    }
                }
            });

        } else if(items.get(position) instanceof LocatorComplex){
            LocatorComplex locator = (LocatorComplex)items.get(position);
            convertView = layoutInflater.inflate(R.layout.list_item_approval_locator_complex, parent, false);

            ImageView typeImg = convertView.findViewById(R.id.locatorImg);
            TextView textViewLocator = convertView.findViewById(R.id.locator);
            TextView textViewCurrency = convertView.findViewById(R.id.currency);
            TextView textViewChoice = convertView.findViewById(R.id.choice);
            TextView textViewBest = convertView.findViewById(R.id.best);
            TextView textViewDifference = convertView.findViewById(R.id.difference);
            TextView textViewMiddle = convertView.findViewById(R.id.middle);
            TextView reason = convertView.findViewById(R.id.reason);

            // When taxa is positive, the choice cell shows two lines: the formatted choice, then
            // the formatted taxa in parentheses with a plus sign. A taxa of zero or less shows the
            // choice alone.
            if(locator.getTaxa()>0){
                textViewChoice.setText(FormatterUtil.formatCurrency(locator.getChoice()) + "\n(+"+ FormatterUtil.formatCurrency(locator.getTaxa())+")");
            }else{
                textViewChoice.setText(FormatterUtil.formatCurrency(locator.getChoice()));
            }
            textViewCurrency.setText(locator.getCurrency());
            textViewBest.setText(FormatterUtil.formatCurrency(locator.getBest()));
            textViewDifference.setText(FormatterUtil.formatCurrency(locator.getDifference()));
            textViewMiddle.setText(FormatterUtil.formatCurrency(locator.getMiddle()));
            reason.setText(locator.getReason());

            textViewLocator.setText(locator.getName());

            // Type codes 0 to 5 pick, in order, the airport, hotel, car, bus, edit and money
            // drawables. Any other code leaves the icon that the layout defines.
            if(locator.getType() == 0){
                typeImg.setImageResource(R.drawable.ic_local_airport_black_24dp);
            }else if(locator.getType() == 1){
                typeImg.setImageResource(R.drawable.ic_hotel_black_24dp);
            }else if(locator.getType() == 2){
                typeImg.setImageResource(R.drawable.ic_directions_car_black_24dp);
            }else if(locator.getType() == 3){
                typeImg.setImageResource(R.drawable.ic_directions_bus_black_24dp);
            }else if(locator.getType() == 4){
                typeImg.setImageResource(R.drawable.ic_edit_black_24dp);
            }else if(locator.getType() == 5){
                typeImg.setImageResource(R.drawable.ic_attach_money_black_24dp);
            }
        } else if(items.get(position) instanceof LocatorSimple){
            LocatorSimple locator = (LocatorSimple)items.get(position);
            convertView = layoutInflater.inflate(R.layout.list_item_approval_locator_simple, parent, false);

            TextView textViewLocator = convertView.findViewById(R.id.locator);
            TextView textViewChoice = convertView.findViewById(R.id.value);
            TextView textViewCurrency = convertView.findViewById(R.id.currency);
            ImageView typeImg = convertView.findViewById(R.id.locatorImg);

            TextView reason = convertView.findViewById(R.id.reason);

            textViewLocator.setText(locator.getName());
            textViewChoice.setText(FormatterUtil.formatCurrency(locator.getChoice()));
            textViewCurrency.setText(locator.getCurrency());
            reason.setText(locator.getReason());

            // Same type-to-icon mapping as complex rows; the three copies must stay in step when a
            // type is added.
            if(locator.getType() == 0){
                typeImg.setImageResource(R.drawable.ic_local_airport_black_24dp);
            }else if(locator.getType() == 1){
                typeImg.setImageResource(R.drawable.ic_hotel_black_24dp);
            }else if(locator.getType() == 2){
                typeImg.setImageResource(R.drawable.ic_directions_car_black_24dp);
            }else if(locator.getType() == 3){
                typeImg.setImageResource(R.drawable.ic_directions_bus_black_24dp);
            }else if(locator.getType() == 4){
                typeImg.setImageResource(R.drawable.ic_edit_black_24dp);
            }else if(locator.getType() == 5){
                typeImg.setImageResource(R.drawable.ic_attach_money_black_24dp);
            }

        } else if(items.get(position) instanceof LocatorMerito) {
            LocatorMerito locator = (LocatorMerito) items.get(position);

            convertView = layoutInflater.inflate(R.layout.list_item_approval_locator_merito, parent, false);
            TextView textViewTipoLocator = convertView.findViewById(R.id.locator);
            TextView textViewDetalhes = convertView.findViewById(R.id.details);
            TextView textViewJustificativa = convertView.findViewById(R.id.reason);
            TextView textViewData = convertView.findViewById(R.id.date);

            ImageView typeImg = convertView.findViewById(R.id.locatorImg);
            // Same type-to-icon mapping as complex and simple rows.
            if(locator.getType() == 0){
                typeImg.setImageResource(R.drawable.ic_local_airport_black_24dp);
            }else if(locator.getType() == 1){
                typeImg.setImageResource(R.drawable.ic_hotel_black_24dp);
            }else if(locator.getType() == 2){
                typeImg.setImageResource(R.drawable.ic_directions_car_black_24dp);
            }else if(locator.getType() == 3){
                typeImg.setImageResource(R.drawable.ic_directions_bus_black_24dp);
            }else if(locator.getType() == 4){
                typeImg.setImageResource(R.drawable.ic_edit_black_24dp);
            }else if(locator.getType() == 5){
                typeImg.setImageResource(R.drawable.ic_attach_money_black_24dp);
            }

            textViewJustificativa.setText(locator.getReason());
            // Details come from the complemento field. The date text is shown as stored, without
            // the parsing used for expense rows.
            textViewDetalhes.setText(locator.getComplemento());

            textViewData.setText(locator.getData());

            if(locator.getName()!=null){
                textViewTipoLocator.setText(locator.getName());
            }else{
                textViewTipoLocator.setText(locator.getName());
            }

        }
        return convertView;
    }

    /**
     * Receives the Locator of a tapped expense row; no other row type calls it.
     */
    public interface OnItemClickListener{
        void onItemClick(Locator item);
    }
}
