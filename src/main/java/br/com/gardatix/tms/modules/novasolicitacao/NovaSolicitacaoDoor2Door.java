package br.com.gardatix.tms.modules.novasolicitacao;

import android.os.Bundle;

import br.com.gardatix.tms.R;

/**
 * The door-to-door request: the same web system screen as NovaSolicitacao, under its own title.
 */
public class NovaSolicitacaoDoor2Door extends NovaSolicitacao
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(getString(R.string.label_door2door));
    }
}
