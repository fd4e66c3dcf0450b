/*
 * Exposes the thirteen views of activity_menu as final fields: the drawer and its navigation view,
 * the logos, the user name and version labels, the top bar with its menu icon, and the five tile
 * views. ActivityMenuBindingImpl supplies all of them once through the constructor.
 */
package br.com.gardatix.tms.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Views of the data-bound layout activity_menu (the main menu, its drawer and its tiles).
 */
public abstract class ActivityMenuBinding extends ViewDataBinding {
    /**
     * Each field type must match the cast in ActivityMenuBindingImpl, or building the binding
     * fails with a ClassCastException.
     */
    @NonNull public final DrawerLayout drawerLayout;
    @NonNull public final TextView lblAppVersion;
    @NonNull public final ImageView logoAgencia;
    @NonNull public final ImageView logoCliente;
    @NonNull public final NavigationView navView;
    @NonNull public final TextView nomeUsuario;
    @NonNull public final TextView sideMenuIcon;
    @NonNull public final LinearLayout topbar;
    @NonNull public final TextView viewAprovacoes;
    @NonNull public final TextView viewDoor2door;
    @NonNull public final TextView viewExpenses;
    @NonNull public final TextView viewNovaSolicitacao;
    @NonNull public final TextView viewSolicitacoes;

    /**
     * The binding component is taken as Object, unlike ActivityHomeBinding, and goes to
     * ViewDataBinding unchanged; the thirteen views arrive in the slot order 0 to 12 of
     * ActivityMenuBindingImpl.
     */
    protected ActivityMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
            DrawerLayout drawerLayout, TextView lblAppVersion, ImageView logoAgencia, ImageView logoCliente,
            NavigationView navView, TextView nomeUsuario, TextView sideMenuIcon, LinearLayout topbar,
            TextView viewAprovacoes, TextView viewDoor2door, TextView viewExpenses,
            TextView viewNovaSolicitacao, TextView viewSolicitacoes) {
        super(_bindingComponent, _root, _localFieldCount);
        this.drawerLayout = drawerLayout;
        this.lblAppVersion = lblAppVersion;
        this.logoAgencia = logoAgencia;
        this.logoCliente = logoCliente;
        this.navView = navView;
        this.nomeUsuario = nomeUsuario;
        this.sideMenuIcon = sideMenuIcon;
        this.topbar = topbar;
        this.viewAprovacoes = viewAprovacoes;
        this.viewDoor2door = viewDoor2door;
        this.viewExpenses = viewExpenses;
        this.viewNovaSolicitacao = viewNovaSolicitacao;
        this.viewSolicitacoes = viewSolicitacoes;
    }
}
