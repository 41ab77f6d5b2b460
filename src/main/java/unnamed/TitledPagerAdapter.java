/*
 * Fragment pager adapter that adds page titles, falling back to the base adapter's title when the
 * list is null, empty or has no entry for the position; for example, three titles and position 3
 * defer to super.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.custom.musicplayer.theme.abtractclass.fragment.BaseFragmentAdapter;

import java.util.ArrayList;

public class TitledPagerAdapter extends BaseFragmentAdapter {
    private ArrayList<String> titles;

    public TitledPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && titles.size() > 0 && position < titles.size() && position >= 0
                ? titles.get(position) : super.getPageTitle(position);
    }
}
