/*
 * Shows a list of travel requests awaiting approval in a RecyclerView, one row per Solicitacao.
 * onCreateViewHolder inflates a row and keeps the parent's Context. onBindViewHolder fills the
 * row's text, picks the approval type from the request's statuses, and shows or hides the
 * destination and the itinerary icons. Each holder keeps the position and request it was last
 * bound to, so a tap on the row reports them to the registered ListClickListener.
 */
package br.com.gardatix.tms.adapters;

import android.content.Context;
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

public class AprovacaoAdapter extends RecyclerView.Adapter<AprovacaoAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports no rows.
     */
    ArrayList<Solicitacao> items;
    ListClickListener listClickListener;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder for string resources, so it depends
     * on a row having been created before any row is bound.
     */
    Context context;

    public AprovacaoAdapter(ArrayList<Solicitacao> items) {
        this.items = items;
    }

    /**
     * Replaces the list reference and redraws every row, with no item-level change notifications.
     */
    public void setItems(ArrayList<Solicitacao> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setListClickListener(ListClickListener listClickListener) {
        this.listClickListener = listClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view= LayoutInflater.from(context).inflate(R.layout.list_item_aprovacao,parent,false);
        return new AprovacaoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AprovacaoAdapter.ViewHolder holder, int position) {
        Calendar date = DateUtils.parseDate(items.get(position).getDataInicial());
        holder.data.setText(FormatterUtil.formatDate(date.getTimeInMillis()));
        holder.solicitacaoId.setText("OS " + items.get(position).getNroSolic());

       // The checks run in this order and the first match wins. For example, a request with
       // statusDespesa "CON" and statusViagem "MER" shows the merit label, not the confirmation
       // label. Only the last branch, a plain request, shows an expiry time.
       if (items.get(position).getStatusDespesa().equals("AUT")) {
            holder.timeLimit.setVisibility(View.GONE);
            holder.lblTimeLimit.setVisibility(View.GONE);
            holder.lblTipoAprovacao.setText(context.getString(R.string.label_expenses));
        } else if (items.get(position).getStatusViagem().equals("MER")) {
            holder.timeLimit.setVisibility(View.GONE);
            holder.lblTimeLimit.setVisibility(View.GONE);
            holder.lblTipoAprovacao.setText(context.getString(R.string.label_merit));
        } else if (items.get(position).getStatusDespesa().equals("CON")) {
            holder.timeLimit.setVisibility(View.GONE);
            holder.lblTimeLimit.setVisibility(View.GONE);
            holder.lblTipoAprovacao.setText(context.getString(R.string.label_confirmation));
        } else {
            date = DateUtils.parseDate(items.get(position).getDataExpiracao());
           // Visibility is set in every branch because holders are reused: a row last bound as an
           // expense approval would otherwise keep its time limit hidden.
           holder.timeLimit.setVisibility(View.VISIBLE);
           holder.lblTimeLimit.setVisibility(View.VISIBLE);
            holder.timeLimit.setText(FormatterUtil.formatDateTime(date.getTimeInMillis()));
            holder.lblTipoAprovacao.setText(context.getString(R.string.label_request));
        }
        holder.viajante.setText(String.valueOf(items.get(position).getViajante()));

        // The destination and its label are hidden together when the destination is null or empty.
        if (items.get(position).getDestino() != null && items.get(position).getDestino().length() > 0) {
            holder.lblCidade.setVisibility(View.VISIBLE);
            holder.cidade.setVisibility(View.VISIBLE);
            holder.cidade.setText(items.get(position).getDestino());
        } else {
            holder.lblCidade.setVisibility(View.GONE);
            holder.cidade.setVisibility(View.GONE);
        }
        // Each icon appears when its count is above zero. INVISIBLE rather than GONE keeps the
        // icon's space in the row, and the tint is applied again each time the icon is shown.
        if (items.get(position).getQtdAereo() > 0) {
            holder.imgAirplaneItinerary.setVisibility(View.VISIBLE);
            holder.imgAirplaneItinerary.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.imgAirplaneItinerary.setVisibility(View.INVISIBLE);
        }
        if (items.get(position).getQtdHospedagem() > 0) {
            holder.imgInnItinerary.setVisibility(View.VISIBLE);
            holder.imgInnItinerary.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.imgInnItinerary.setVisibility(View.INVISIBLE);
        }
        if (items.get(position).getQtdLocacao() > 0) {
            holder.imgCarItinerary.setVisibility(View.VISIBLE);
            holder.imgCarItinerary.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.imgCarItinerary.setVisibility(View.INVISIBLE);
        }

        // Read by the click listener set in the ViewHolder constructor at the moment of the tap.
        holder.position = position;
        holder.solicitacao = items.get(position);
    }
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Not static, so its click handler reaches the adapter's current listClickListener; a listener
     * set after rows were bound still receives taps.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
       int position;
        Solicitacao solicitacao;
        // Views bound by AprovacaoAdapter$ViewHolder$$ViewBinder
        TextView viajante;
        TextView solicitacaoId;
        TextView data;
        TextView timeLimit;
        TextView cidade;
        TextView lblCidade;
        TextView lblTipoAprovacao;
        TextView lblTimeLimit;
        ImageView imgAirplaneItinerary;
        ImageView imgInnItinerary;
        ImageView imgCarItinerary;

        public ViewHolder(View view) {
            super(view);
            // Fills the view fields through AprovacaoAdapter$ViewHolder$$ViewBinder;
            // onBindViewHolder relies on them being set.
            ButterKnife.bind(this,view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps are dropped while no listener is set.
                    if (listClickListener != null) {
                        listClickListener.onItemClick(position, solicitacao);
                    }
                }
            });

        }
    }
}
