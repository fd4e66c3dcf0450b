/*
 * Connects NovaSolicitacao's toolbar, web_view and txtMensagem views to its fields. bind looks
 * each view up by id in the source and casts it into the target field, and unbind nulls the same
 * three fields, after which the activity must not use them.
 */
package br.com.gardatix.tms.modules.novasolicitacao;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.views.TextView;

import butterknife.ButterKnife;

public class NovaSolicitacao$$ViewBinder<T extends NovaSolicitacao> implements ButterKnife.ViewBinder<T>
{
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.txtMensagem, "field 'txtMensagem'");
    target.txtMensagem = finder.castView(view, R.id.txtMensagem, "field 'txtMensagem'");
  }

  @Override public void unbind(T target)
  {
    target.toolbar = null;
    target.webView = null;
    target.txtMensagem = null;
  }
}
