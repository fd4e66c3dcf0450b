/*
 * Adds a slide-in overlay menu of four options to an activity's content frame and reports the
 * chosen option to a Callback. The constructor inflates the layout, tints the options with
 * DataHelper's color, hides everything and registers this object as the click listener. showMenu
 * flips isShowing at once and runs staggered AnimatorUtil animations; on close, a delayed
 * main-thread task hides the views once they have slid out. Any click closes the menu, and an
 * option click is reported 350ms later.
 */
package br.com.gardatix.tms.widgets;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.utils.AnimatorUtil;

public class ContextMenu implements View.OnClickListener {

    /**
     * Values sent to Callback.onItemSelected; onClick uses -1 for any other clicked view and then
     * sends nothing.
     */
    public static final int ITEM_NEW_EXPENSE = 1;
    public static final int ITEM_NEW_RECEIPT = 2;
    public static final int ITEM_NEW_REPORT = 3;
    public static final int ITEM_NEW_ROUTE = 4;

    private ViewGroup mainView;
    private RelativeLayout parentView;
    private LinearLayout linearLayout;
    private View layoutExternal;
    private Callback callback;
    /**
     * Records the requested state as soon as showMenu runs, not when animations end; the delayed
     * hide task checks it.
     */
    private boolean isShowing;

    private View newExpense;
    private View newReceipt;
    private View newReport;
    private View newRoute;

    /**
     * The overlay is appended as the last child of the content frame so it draws above existing
     * content; each instance appends its own.
     */
    public ContextMenu(Activity activity, Callback callback) {
        this.callback = callback;

        mainView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        //Carregação de layout
        linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.widget_context_menu, mainView, false);
        // Alpha 0 lets the first open fade in from invisible; the layout is inflated against
        // mainView only for its layout params and is attached to parentView later.
        linearLayout.setAlpha(0f);
        layoutExternal = linearLayout.findViewById(R.id.layout_external);
        newExpense = linearLayout.findViewById(R.id.item_new_expense);
        newReceipt = linearLayout.findViewById(R.id.item_new_receipt);
        newReport = linearLayout.findViewById(R.id.item_new_report);
        newRoute = linearLayout.findViewById(R.id.item_new_route);

        DataHelper dataHelper = new DataHelper(activity);
        // Color.parseColor throws IllegalArgumentException if getCorAgencia returns a string it
        // cannot parse, which makes construction fail.
        newExpense.setBackgroundColor(Color.parseColor(dataHelper.getCorAgencia()));
        newReceipt.setBackgroundColor(Color.parseColor(dataHelper.getCorAgencia()));
        newReport.setBackgroundColor(Color.parseColor(dataHelper.getCorAgencia()));
        newRoute.setBackgroundColor(Color.parseColor(dataHelper.getCorAgencia()));

        newExpense.setVisibility(View.GONE);
        newReceipt.setVisibility(View.GONE);
        newReport.setVisibility(View.GONE);
        newRoute.setVisibility(View.GONE);

        //Registro de eventos
        layoutExternal.setOnClickListener(this);
        // The outer area hits the default branch in onClick, so tapping it only closes the menu.
        newExpense.setOnClickListener(this);
        newReceipt.setOnClickListener(this);
        newReport.setOnClickListener(this);
        newRoute.setOnClickListener(this);

        //Registar view do widget na main view
        parentView = new RelativeLayout(activity);
        parentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        parentView.setVisibility(View.GONE);
        parentView.addView(linearLayout);
        mainView.addView(parentView);
        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void showMenu(boolean show) {
        // A call matching the current state returns early, so opening an already open menu does
        // not restart the animations.
        if (isShowing == show) {
            return;
        }
        isShowing = show;

        if (isShowing) {
            newExpense.setVisibility(View.VISIBLE);
            newReceipt.setVisibility(View.VISIBLE);
            newReport.setVisibility(View.VISIBLE);
            newRoute.setVisibility(View.VISIBLE);
            parentView.setVisibility(View.VISIBLE);

            AnimatorUtil.animateAlpha(linearLayout, 0f, 1f, 700);
            // Offsets use the frame width read at this moment: with a width of 1080px each option
            // slides from -1080 to 0, with durations rising from 500 to 650ms to stagger the
            // entrance.
            AnimatorUtil.animateEnterLeftToRight(newExpense, - mainView.getWidth(), 0f, 500);
            AnimatorUtil.animateEnterLeftToRight(newReceipt, - mainView.getWidth(), 0f, 550);
            AnimatorUtil.animateEnterLeftToRight(newRoute, - mainView.getWidth(), 0f, 600);
            AnimatorUtil.animateEnterLeftToRight(newReport, - mainView.getWidth(), 0f, 650);

        } else {
            AnimatorUtil.animateAlpha(linearLayout, 1f, 0f, 500);
            AnimatorUtil.animateExitLeftToRight(newExpense, 0f, mainView.getWidth(), 250);
            AnimatorUtil.animateExitLeftToRight(newReceipt, 0f, mainView.getWidth(), 300);
            AnimatorUtil.animateExitLeftToRight(newRoute, 0f, mainView.getWidth(), 350);
            AnimatorUtil.animateExitLeftToRight(newReport, 0f, mainView.getWidth(), 400);

            // The 400ms delay matches the longest exit animation, so views are removed only after
            // they have slid out, unless the menu was shown again in the meantime.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing) {
                        return;
                    }
                    newExpense.setVisibility(View.GONE);
                    newReceipt.setVisibility(View.GONE);
                    newReport.setVisibility(View.GONE);
                    parentView.setVisibility(View.GONE);
                }

            }, 400);
        }
    }

    @Override
    public void onClick(View view) {
        showMenu(false);

        int menuItem;
        switch (view.getId()) {
            case R.id.item_new_expense:
                menuItem = ITEM_NEW_EXPENSE;
                break;

            case R.id.item_new_receipt:
                menuItem = ITEM_NEW_RECEIPT;
                break;

            case R.id.item_new_report:
                menuItem = ITEM_NEW_REPORT;
                break;

            case R.id.item_new_route:
                menuItem = ITEM_NEW_ROUTE;
                break;

            default:
                menuItem = -1;
                break;
        }

        // Posting the callback 350ms later lets the menu's exit run first; e.g. tapping the
        // receipt option hides the menu, then onItemSelected(2) runs on the main thread. A null
        // callback or -1 posts nothing.
        if (callback != null && menuItem != -1) {
            final int selectedItem = menuItem;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onItemSelected(selectedItem);
                }

            }, 350);
        }
    }

    public interface Callback {
        public void onItemSelected(int selectedItem);
    }
}
