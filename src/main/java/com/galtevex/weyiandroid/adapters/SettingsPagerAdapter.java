/*
 * Pager adapter with five fixed pages. Each page is a fragment built the first time its position
 * is requested and then cached in its own field, so later requests for that position return the
 * same instance. Pages run in the order ProTaskCategoryDialog, ProTaskQualityFragment,
 * DateTimeDialogFragment, ProTaskEstimateDialog, ProTaskNamePriceDialog.
 */
package com.galtevex.weyiandroid.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galtevex.weyiandroid.DateTimeDialogFragment;
import com.galtevex.weyiandroid.ProTaskCategoryDialog;
import com.galtevex.weyiandroid.ProTaskEstimateDialog;
import com.galtevex.weyiandroid.ProTaskNamePriceDialog;
import com.galtevex.weyiandroid.ProTaskQualityFragment;

public class SettingsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Each field stays null until its page is first requested.
     */
    private ProTaskCategoryDialog firstFragment = null;
    private ProTaskQualityFragment secondFragment = null;
    private DateTimeDialogFragment thirdFragment = null;
    private ProTaskEstimateDialog fourthFragment = null;
    private ProTaskNamePriceDialog fifthFragment = null;

    public SettingsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (firstFragment == null) {
                    firstFragment = new ProTaskCategoryDialog();
                }
                return firstFragment;
            case 1:
                if (secondFragment == null) {
                    secondFragment = new ProTaskQualityFragment();
                }
                return secondFragment;
            case 2:
                if (thirdFragment == null) {
                    thirdFragment = new DateTimeDialogFragment();
                }
                return thirdFragment;
            case 3:
                if (fourthFragment == null) {
                    fourthFragment = new ProTaskEstimateDialog();
                }
                return fourthFragment;
            case 4:
                if (fifthFragment == null) {
                    fifthFragment = new ProTaskNamePriceDialog();
                }
                return fifthFragment;
            // Positions outside 0 to 4 return null; the pager does not request them while getCount
            // is 5.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // This must match the number of cases in getItem; raising it without adding a case makes
        // the new page null.
        return 5;
    }
}
