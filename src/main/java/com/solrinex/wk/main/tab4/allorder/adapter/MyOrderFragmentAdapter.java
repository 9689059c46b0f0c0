/*
 * Supplies the order pager with a new fragment for each page. Positions 0 to 3 map to
 * Order01Fragment through Order04Fragment in order, and the page count is the length of the title
 * array given to the constructor.
 */
package com.solrinex.wk.main.tab4.allorder.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solrinex.wk.base.BaseFragment;
import com.solrinex.wk.main.tab4.allorder.fragment.Order01Fragment;
import com.solrinex.wk.main.tab4.allorder.fragment.Order02Fragment;
import com.solrinex.wk.main.tab4.allorder.fragment.Order03Fragment;
import com.solrinex.wk.main.tab4.allorder.fragment.Order04Fragment;

public class MyOrderFragmentAdapter extends FragmentStatePagerAdapter {
	private String[] tabTilte;
	public MyOrderFragmentAdapter(FragmentManager fm,String[] tabTitle) {
		super(fm);
		this.tabTilte = tabTitle;
	}

	@Override
    public Fragment getItem(int position) {
        // Only positions 0 to 3 create a fragment, so the title array passed in needs at most four
        // entries; a fifth would make this return null for position 4.
        BaseFragment frag=null;
        switch (position) {
            case 0:
                frag = new Order01Fragment();
                break;
            case 1:
                frag = new Order02Fragment();
                break;
            case 2:
                frag = new Order03Fragment();
                break;
            case 3:
                frag = new Order04Fragment();
                break;
        }
        return frag;
    }

    @Override
	public int getCount() {
		return tabTilte.length;
	}

}
