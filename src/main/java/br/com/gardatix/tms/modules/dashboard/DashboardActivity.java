/*
 * Shows a two-page chart dashboard. onCreate binds the views, colors the toolbar with
 * DataHelper.getCorAgencia, and loads a PieFragment and an EvolutionFragment into a ViewPager
 * through FragmentTitledAdapter. Each page selection and each resume calls setIndicator, which
 * highlights the strip under the current page and reports a screen name to
 * Application.trackScreen. finish swaps in a slide transition.
 */
package br.com.gardatix.tms.modules.dashboard;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.FragmentTitledAdapter;
import br.com.gardatix.tms.helpers.DataHelper;

import butterknife.ButterKnife;

public class DashboardActivity extends Activity {
    public Toolbar toolbar;

    public ViewPager viewPager;

    View indicatorResume;

    View indicatorEvolution;

    public FragmentTitledAdapter dashboardAdapter;

    public PieFragment pieFragment;

    public EvolutionFragment evolutionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Binding must come before setSupportActionBar and the pager setup, because toolbar and
        // viewPager stay null until bind fills them.
        ButterKnife.bind(this);
        //mostrar a toolbar
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Define título
            getSupportActionBar().setTitle(R.string.menu_charts);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        pieFragment = new PieFragment();
        evolutionFragment = new EvolutionFragment();
        // The array order fixes page positions: index 0 is the pie summary and index 1 the
        // evolution bars, which setIndicator relies on. The titles array must line up with it.
        Fragment[] fragmentsDashboard = {pieFragment, evolutionFragment};
        String[] titles = {getString(R.string.label_resume), getString(R.string.label_evolution)};

        dashboardAdapter = new FragmentTitledAdapter(getSupportFragmentManager(), fragmentsDashboard, titles);
        viewPager.setAdapter(dashboardAdapter);
        // Only page selection matters here; the scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume highlights and tracks the page the pager is showing.
        setIndicator(viewPager.getCurrentItem());
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this closing animation replaces the default one.
        overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
    }

    /**
     * Resets both indicators to graphite first, then highlights one in the color from DataHelper.
     * Position 0 marks the summary indicator and tracks "PieChart". Any other position, such as 1,
     * marks the evolution indicator and tracks "BarChart".
     */
    public void setIndicator(int position) {
        indicatorResume.setBackgroundColor(Configurations.COLOR_GRAFITE);
        indicatorEvolution.setBackgroundColor(Configurations.COLOR_GRAFITE);
        if (position == 0) {
            Application.trackScreen("PieChart");
            indicatorResume.setBackgroundColor(Color.parseColor(new DataHelper(this).getCorAgencia()));
        } else {
            Application.trackScreen("BarChart");
            indicatorEvolution.setBackgroundColor(Color.parseColor(new DataHelper(this).getCorAgencia()));
        }
    }

}
