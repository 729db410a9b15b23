package revised.standard.version.catholic.edition.forwaleast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adapters.IntroPagerAdapter;
import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import util.AppUtils;

/** The intro: one page per missing permission the config makes relevant, and Finish opens home. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private IntroActivity start(int find, int state, boolean location, boolean phoneState, boolean overlay) {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.INSTANCE.getPreferences(app).edit().putInt("find", find).putInt("state", state).apply();
        Intent intent = new Intent(app, IntroActivity.class).putExtra("lgyjdiHolin", "Splash")
                .putExtra("Perm_Location", location).putExtra("Perm_State", phoneState).putExtra("Perm_Overlay", overlay)
                .putExtra("Perm_Chinese", false).putExtra("Is_Chinese", false)
                .putExtra("Perm_Xiaomi", false).putExtra("Is_Xiaomi", false);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    private List<Integer> pages(IntroActivity intro) {
        IntroPagerAdapter adapter = (IntroPagerAdapter) ((ViewPager) intro.findViewById(R.id.steacherReape)).getAdapter();
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            pages.add(adapter.getItem(i).getArguments().getInt("page"));
        }
        return pages;
    }

    @Test
    public void pagesFollowTheMissingPermissionsTheConfigAsksFor() {
        assertEquals(List.of(0, 1, 6), pages(start(1, 0, false, false, false)));
        assertEquals(List.of(0, 2, 3, 6), pages(start(0, 1, false, false, false)));
        assertEquals(List.of(0, 3, 6), pages(start(1, 1, true, true, false)));
    }

    @Test
    public void nextWalksThePagesAndFinishOpensHome() {
        IntroActivity intro = start(1, 0, false, false, false);
        Button next = intro.findViewById(R.id.button);
        next.performClick();
        next.performClick();
        assertEquals(intro.getString(R.string.bgideoDevises), next.getText().toString());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());

        next.performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(BrotheTwelfth.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("lgyjdiHolin"));
    }
}
