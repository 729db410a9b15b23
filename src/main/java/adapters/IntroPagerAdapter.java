/*
 * Supplies intro pages to a pager: position n shows the page whose id is pageIds.get(n), so the
 * caller's list decides both which pages appear and their order.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Intro pages: one IntroPageFragment per page id, in the order given.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is held by reference, not copied, so if it changes after the pager is set up,
     * notifyDataSetChanged must be called.
     */
    private final List<Integer> pageIds;

    public IntroPagerAdapter(FragmentManager fragmentManager, int behavior, List<Integer> pageIds) {
        super(fragmentManager, behavior);
        this.pageIds = pageIds;
    }

    @Override
    public Fragment getItem(int position) {
        return IntroPageFragment.newInstance(pageIds.get(position));
    }

    @Override
    public int getCount() {
        return pageIds.size();
    }
}
