/*
 * Runs a first-launch intro carousel whose pages depend on which permissions are missing. The
 * permission flags come from intent extras and two saved settings come from prefs, and together
 * they decide which page ids go into a list. That list feeds a pager adapter, and a tab strip is
 * linked to the pager. One button moves forward a page per click and gets a different label on the
 * last page. Clicking it on that page calls settings.showScreen. The font scale is applied on
 * every resume.
 */
package revised.standard.version.catholic.edition.forwaleast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapters.IntroPagerAdapter;

import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.R;

public class IntroActivity extends BaseActivity {

    private ViewPager viewPager;
    private Button nextButton;
    /**
     * Both default to 0 and only the value 1 turns on their pages; if prefs is null they stay 0,
     * so pages 1 to 3 are never added.
     */
    private int findSetting, stateSetting;
    /**
     * These stay false when there are no extras, so every permission counts as not granted, while
     * isChinese and isXiaomi keep their false defaults.
     */
    private boolean hasLocationPermission, hasStatePermission, hasOverlayPermission, hasChinesePermission, hasXiaomiPermission;
    private boolean isChinese = false, isXiaomi = false;
    /**
     * Ids are added in display order: 0 always first, 6 always last, and 1 to 5 only when their
     * condition holds.
     */
    private List<Integer> pageIds = new ArrayList<>();
    private int pageCount;
    private int fontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.beers_worshi);

        settings.applyWindowStyle(appContext, getWindow());

        if(analytics != null) analytics.logScreen(this,"Intro");

        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.isEmpty()) { }
        else {
            hasLocationPermission = extras.getBoolean("Perm_Location");
            hasStatePermission = extras.getBoolean("Perm_State");
            hasOverlayPermission = extras.getBoolean("Perm_Overlay");
            hasChinesePermission = extras.getBoolean("Perm_Chinese");
            hasXiaomiPermission = extras.getBoolean("Perm_Xiaomi");
            isChinese = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }

        if (prefs != null) {
            findSetting = prefs.getInt("find", Integer.parseInt(getString(R.string.ibodyRejec)));
            stateSetting = prefs.getInt("state", Integer.parseInt(getString(R.string.gpyramZcqgb)));
            fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rvrteoTzobc)));
        }

        // Example: no location permission with findSetting 1, stateSetting 0, and neither
        // isChinese nor isXiaomi set gives [0, 1, 6], so pageCount becomes 3.
        pageIds.add(0);

        if (!hasLocationPermission && findSetting==1)
            pageIds.add(1);

        if (!hasStatePermission && stateSetting==1)
            pageIds.add(2);

        // The overlay page is keyed to stateSetting too, so pages 2 and 3 can only appear when
        // stateSetting is 1.
        if (!hasOverlayPermission && stateSetting==1)
            pageIds.add(3);

        if (isChinese && !hasChinesePermission)
            pageIds.add(4);

        if (isXiaomi && !hasXiaomiPermission)
            pageIds.add(5);

        pageIds.add(6);

        viewPager = (ViewPager) findViewById(R.id.steacherReape);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        nextButton = (Button) findViewById(R.id.button);

        IntroPagerAdapter mCustomPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), 1, pageIds);
        viewPager.setAdapter(mCustomPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // This is read once; the list is not changed after the adapter is built, so the cached
        // count stays valid.
        pageCount = mCustomPagerAdapter.getCount();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both conditions are checked (plain &, so no short circuit), and showScreen runs
                // only when the last-page label is shown and the pager is on the last page.
                if(nextButton.getText().toString().equals(getResources().getString(R.string.bgideoDevises))
                        & viewPager.getCurrentItem()+1 == pageCount) {
                    settings.showScreen(IntroActivity.this,"IntroActivity");
                }
                // The current item is always below pageCount, so every click asks for the next
                // page; on the last page ViewPager clamps the request and stays there.
                if (viewPager.getCurrentItem() < pageCount) {
                    int newPage = viewPager.getCurrentItem() + 1;
                    viewPager.setCurrentItem(newPage);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // With pageCount 3, position 2 gets the last-page label and positions 0 and 1 get
                // the other one.
                if(position == pageCount -1){
                    nextButton.setText(R.string.bgideoDevises);
                } else {
                    nextButton.setText(R.string.hachisLawyer);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same font-scale rule as the subscription screen: a tenth per step, so 3 gives 1.3.
        float fontScale = (10 + fontSize) / 10f;
        settings.applyFontScale(this, getResources().getConfiguration(), fontScale);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
