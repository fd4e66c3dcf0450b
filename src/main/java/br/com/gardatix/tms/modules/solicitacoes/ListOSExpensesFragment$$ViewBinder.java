/*
 * Binds ListOSExpensesFragment's four view fields to the inflated layout and clears them again.
 * bind looks up each id in source through the ButterKnife Finder as a required view and casts it
 * to the field's type. unbind sets the same four fields back to null so the fragment drops its
 * view references.
 */
package br.com.gardatix.tms.modules.solicitacoes;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ListOSExpensesFragment$$ViewBinder<T extends br.com.gardatix.tms.modules.solicitacoes.ListOSExpensesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The one local variable is reused for each lookup before it is cast into its field.
    View view;
    view = finder.findRequiredView(source, R.id.list_view_resumo, "field 'listViewResumo'");
    target.listViewResumo = finder.castView(view, R.id.list_view_resumo, "field 'listViewResumo'");
    view = finder.findRequiredView(source, R.id.recycler_view_os_expenses, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view_os_expenses, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fab_os_expense, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab_os_expense, "field 'fab'");
    view = finder.findRequiredView(source, R.id.alerta, "field 'alerta'");
    target.alerta = finder.castView(view, R.id.alerta, "field 'alerta'");
  }

  @Override
  public void unbind(T target) {
    target.listViewResumo = null;
    target.recyclerView = null;
    target.fab = null;
    target.alerta = null;
  }
}
