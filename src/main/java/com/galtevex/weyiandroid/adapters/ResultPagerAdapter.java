/*
 * Pager adapter with a single page, a LanguageDialogFragment that is created on the first request
 * and then reused.
 */
package com.galtevex.weyiandroid.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galtevex.weyiandroid.LanguageDialogFragment;
import com.galtevex.weyiandroid.ServiceDialogFragment;
import com.galtevex.weyiandroid.SituationDialogFragment;

import org.json.JSONArray;

public class ResultPagerAdapter extends FragmentPagerAdapter {
    private LanguageDialogFragment resultFragment = null;
    private SituationDialogFragment historyFragment = null;
    private ServiceDialogFragment detailFragment = null;

    /**
     * Set this before page 0 is first built: the fragment receives this reference only when it is
     * created, so a later reassignment does not reach it.
     */
    public JSONArray data;

    public ResultPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (resultFragment == null) {
                    resultFragment = new LanguageDialogFragment();
                    resultFragment.languages = data;
                }
                return resultFragment;
            // Any position other than 0 yields null; getCount of 1 keeps the pager from asking for
            // one.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 1;
    }
}
