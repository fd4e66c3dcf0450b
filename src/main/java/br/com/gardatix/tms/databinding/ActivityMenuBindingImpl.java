/*
 * Builds the menu binding: mapBindings walks the inflated tree once, filling slot 0 with the root
 * drawer and slots 1 to 12 from the id table, and the private constructor casts each slot into the
 * fields of ActivityMenuBinding. No values are bound afterwards; mDirtyFlags only marks whether a
 * requested rebind has yet run.
 */
package br.com.gardatix.tms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.gardatix.tms.R;

/**
 * Has no variables or observed fields, so it only places the menu's views and tracks one pending
 * flag.
 */
public class ActivityMenuBindingImpl extends ActivityMenuBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // A slot number is an index into the bindings array, so the numbers must stay unique and
        // below the count of 13 passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 is the root drawer layout, found by its tag.
        sViewsWithIds.put(R.id.lbl_app_version, 1);
        sViewsWithIds.put(R.id.logo_agencia, 2);
        sViewsWithIds.put(R.id.logo_cliente, 3);
        sViewsWithIds.put(R.id.nav_view, 4);
        sViewsWithIds.put(R.id.nome_usuario, 5);
        sViewsWithIds.put(R.id.side_menu_icon, 6);
        sViewsWithIds.put(R.id.topbar, 7);
        sViewsWithIds.put(R.id.view_aprovacoes, 8);
        sViewsWithIds.put(R.id.view_door2door, 9);
        sViewsWithIds.put(R.id.view_expenses, 10);
        sViewsWithIds.put(R.id.view_nova_solicitacao, 11);
        sViewsWithIds.put(R.id.view_solicitacoes, 12);
    }

    public ActivityMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the root plus the twelve ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 0 because no observable fields are watched.
        super(bindingComponent, root, 0
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (com.google.android.material.navigation.NavigationView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            );
        // The drawer is the root, so this clears the root's plain tag once it has served for
        // finding it.
        this.drawerLayout.setTag(null);
        setRootTag(root);
        // Runs after the field initializer has set mDirtyFlags to all ones, replacing that with 1
        // and requesting a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1l;
        }
        // Asks the base class to run executeBindings later, which clears the flag.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every id and stores nothing, as the layout declares no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so there is never a change to apply.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The only work is clearing the flag under the same lock the other methods use.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
