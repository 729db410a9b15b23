/*
 * Tests that AppUtils.getStringList reads a pipe-separated preference and returns its fields in
 * reader order. They also check that a missing key and an empty value both give an empty list.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Stored verses are written bookId|abbrev|chapter|verse|image|chapterCount|bookName|text and read reordered. */
@RunWith(RobolectricTestRunner.class)
public class StoredListTest {

    @Test
    public void storedVerseIsReadInTheReadersOrder() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.INSTANCE.getPreferences(app).edit()
                .putString("dailyVerse", "50|Jn|1|14|3|21|John|Grace | truth").apply();
        // The output order is chapterCount, text, bookId, bookName, verse, chapter, abbrev, image.
        // "Grace | truth" stays whole because only the first seven separators split.
        assertEquals(List.of("21", "Grace | truth", "50", "John", "14", "1", "Jn", "3"),
                AppUtils.INSTANCE.getStringList(app, "dailyVerse"));
    }

    @Test
    public void missingOrEmptyValueGivesAnEmptyList() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppUtils.INSTANCE.getStringList(app, "rememberVerse").isEmpty());
        // An empty string gives an empty list, not a list holding one empty field.
        AppUtils.INSTANCE.getPreferences(app).edit().putString("rememberVerse", "").apply();
        assertTrue(AppUtils.INSTANCE.getStringList(app, "rememberVerse").isEmpty());
    }
}
