/*
 * Exposes the nine views of activity_home as final fields: the drawer, its navigation view, the
 * toolbar, the pager and the tab views with their indicators. ActivityHomeBindingImpl finds each
 * view once and passes it up through the constructor, so every field is set before other code sees
 * the binding and never changes after.
 */
package br.com.gardatix.tms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

/**
 * Binding of activity_home: the views HomeActivity reaches through it.
 */
public abstract class ActivityHomeBinding extends ViewDataBinding {
    @NonNull public final DrawerLayout drawerLayout;
    /**
     * Declared as plain View, so only View methods apply without a cast, and the cast in
     * ActivityHomeBindingImpl must name the same type.
     */
    @NonNull public final View indicatorExpenses;
    @NonNull public final View indicatorReceipts;
    @NonNull public final NavigationView navView;
    @NonNull public final Toolbar toolbar;
    @NonNull public final View tvAdd;
    @NonNull public final View tvExpenses;
    @NonNull public final View tvReceipts;
    @NonNull public final ViewPager viewPager;

    /**
     * The arguments must follow the slot order of ActivityHomeBindingImpl, which passes
     * bindings[0] to bindings[8] in this order; localFieldCount arrives as 0.
     */
    protected ActivityHomeBinding(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount,
                                  DrawerLayout drawerLayout, View indicatorExpenses, View indicatorReceipts,
                                  NavigationView navView, Toolbar toolbar, View tvAdd, View tvExpenses,
                                  View tvReceipts, ViewPager viewPager) {
        super(bindingComponent, root, localFieldCount);
        this.drawerLayout = drawerLayout;
        this.indicatorExpenses = indicatorExpenses;
        this.indicatorReceipts = indicatorReceipts;
        this.navView = navView;
        this.toolbar = toolbar;
        this.tvAdd = tvAdd;
        this.tvExpenses = tvExpenses;
        this.tvReceipts = tvReceipts;
        this.viewPager = viewPager;
    }
}
