/*
 * Shows a list of Solicitacao records in a RecyclerView, one row per record with its number, start
 * date, destination and four itinerary icons. onCreateViewHolder inflates a row, and the
 * ViewHolder binds its views and sets a click handler. onBindViewHolder fills the row and stores
 * the record and its position on the holder. The click handler then passes that record and
 * position to the ListClickListener.
 */
package br.com.gardatix.tms.adapters;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.interfaces.ListClickListener;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.FormatterUtil;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Calendar;

public class SolicitacaoAdapter extends RecyclerView.Adapter<SolicitacaoAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports an empty list.
     */
    ArrayList<Solicitacao> items;
    ListClickListener listClickListener;

    public SolicitacaoAdapter(ArrayList<Solicitacao> items) {
        this.items = items;
    }

    /**
     * Replaces the list reference and redraws every row. The adapter reads the caller's list
     * directly, so later changes to that list show only after another notify call.
     */
    public void setItems(ArrayList<Solicitacao> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Read on each click, so a listener set after the rows are built still receives clicks; null
     * turns clicks off.
     */
    public void setListClickListener(ListClickListener listClickListener) {
        this.listClickListener = listClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_solicitacao,
                parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The stored start date string is parsed to a Calendar and then shown through
        // FormatterUtil as milliseconds.
        Calendar date = DateUtils.parseDate(items.get(position).getDataInicial());
        viewHolder.data.setText(FormatterUtil.formatDate(date.getTimeInMillis()));
        viewHolder.nroSolic.setText(String.valueOf(items.get(position).getNroSolic()));
        viewHolder.cidade.setText(items.get(position).getDestino());

        // Both branches set visibility because holders are recycled: without the else, a row that
        // showed a plane for one record would keep it for a record with no flights. INVISIBLE,
        // unlike GONE, still takes up the icon's space.
        if (items.get(position).getQtdAereo() > 0) {
            viewHolder.imgAirplaneItinerary.setVisibility(View.VISIBLE);
            viewHolder.imgAirplaneItinerary.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder.imgAirplaneItinerary.setVisibility(View.INVISIBLE);
        }
        if (items.get(position).getQtdRodoviario() > 0) {
            viewHolder.imgBusItinerary.setVisibility(View.VISIBLE);
            viewHolder.imgBusItinerary.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder.imgBusItinerary.setVisibility(View.INVISIBLE);
        }
        if (items.get(position).getQtdHospedagem() > 0) {
            viewHolder.imgInnItinerary.setVisibility(View.VISIBLE);
            viewHolder.imgInnItinerary.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder.imgInnItinerary.setVisibility(View.INVISIBLE);
        }
        if (items.get(position).getQtdLocacao() > 0) {
            viewHolder.imgCarItinerary.setVisibility(View.VISIBLE);
            viewHolder.imgCarItinerary.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder.imgCarItinerary.setVisibility(View.INVISIBLE);
        }

        // Saved for the click handler, which otherwise has no way to know which record the row
        // shows.
        viewHolder.position = position;
        viewHolder.solicitacao = items.get(position);

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        // Views are bound by SolicitacaoAdapter$ViewHolder$$ViewBinder
        TextView nroSolic;

        TextView data;

        TextView cidade;

        ImageView imgAirplaneItinerary;
        ImageView imgBusItinerary;
        ImageView imgInnItinerary;
        ImageView imgCarItinerary;

        int position;
        Solicitacao solicitacao;

        /**
         * The handler reads position and solicitacao at click time, so it reports whatever
         * onBindViewHolder stored last on this recycled holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listClickListener != null) {
                        listClickListener.onItemClick(position, solicitacao);
                    }
                }
            });
        }
    }
}
