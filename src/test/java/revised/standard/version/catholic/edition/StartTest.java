/*
 * Checks the program's start. One test launches from the manifest's launcher with the backend on
 * port 8765. It must end on BrotheTwelfth, with the backend's settings stored in the AppUtils
 * preferences and Genesis and Revelation among the shown texts. The other calls
 * RebekahEverlas.onCreate directly with an empty process list, and the app context must still be
 * set.
 */
package revised.standard.version.catholic.edition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import util.AppUtils;

/** The start: Application, splash with the backend's config, then the home screen's books. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAppliesBackendConfigAndEndsOnHomeWithShippedBooks() throws Exception {
        ProgramRunner.ensureBackend();
        Activity screen = ProgramRunner.launch(12000);

        assertTrue(screen.getClass().getName(), screen instanceof BrotheTwelfth);
        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(screen);
        // The defaults -1 and true are values the settings never take, so a key that was not
        // stored fails these checks.
        assertEquals(1, prefs.getInt("shortcut", -1));
        assertEquals(1, prefs.getInt("canbuy", -1));
        assertFalse(prefs.getBoolean("isPurchased", true));
        List<String> texts = ProgramRunner.texts(screen);
        assertTrue(texts.toString(), texts.contains("Genesis"));
        assertTrue(texts.toString(), texts.contains("Revelation"));
    }

    @Test
    public void theApplicationStartsWhenTheProcessListIsUnavailable() {
        RebekahEverlas app = (RebekahEverlas) RuntimeEnvironment.getApplication();
        // With no processes recorded the system service answers null, as some devices do.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        app.onCreate();
        // Reaching this line means onCreate finished without throwing on the empty process list.
        assertTrue(RebekahEverlas.getAppContext() != null);
    }
}
