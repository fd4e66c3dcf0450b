/*
 * Serves a fixed array of fragments to a ViewPager, taking each page's tab title from a parallel
 * array of strings at the same index.
 */
package br.com.gardatix.tms.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FragmentTitledAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;
    private String[] titles;

    public FragmentTitledAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The page count follows fragments alone. A shorter titles array is covered by the
        // fallback in getPageTitle.
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range index or a null slot returns a new empty Fragment instead of failing.
        if (fragments.length > position) {
            if (fragments[position] != null) {
                return fragments[position];
            }
        }
        return new Fragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or null title gives an empty string instead of an exception.
        if (titles.length > position) {
            if (titles[position] != null) {
                return titles[position];
            }
        }
        return "";
    }
}
