/*
 * Robolectric tests for the VucgyCarrie verse card, started either without a verse, when it draws
 * one from BibleDatabase, or with the extras daily builds, when it shows the given verse. start
 * builds and sets up the activity and idles the main looper so posted work is done before views
 * are read. The tests follow the card's text, the "Another" button, a tap that opens
 * ChapterActivity, image and text sharing, the ad chain ending on a WebView page, text sizing,
 * recreation and an empty verses table. adsNotReady clears two static flags on RebekahEverlas
 * after each test, because static fields outlive the test that set them.
 */
package revised.standard.version.catholic.edition.forwaleast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import util.AppUtils;
import util.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class VucgyCarrieTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noAds() throws ReflectiveOperationException {
        // The ad chain is tested on its own below.
        AppUtils.INSTANCE.getPreferences(context).edit().putBoolean("noBanner", true).commit();
        // FileProvider keeps the first test's folders; each test has folders of its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private, so setAccessible is needed before get(null) reads the static map.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void adsNotReady() {
        // adChainEndsOnTheWebBanner sets both flags to true; clearing them here keeps later tests
        // off the ad paths.
        RebekahEverlas.isMobileAdsReady = false;
        RebekahEverlas.isAudienceNetworkReady = false;
    }

    /**
     * A "Daily" intent for John 3:16 with book id 50 and 21 chapters, so each extra can be
     * compared with what the card and reader show.
     */
    private Intent daily(String text) {
        return new Intent(context, VucgyCarrie.class)
                .putExtra("lgyjdiHolin", "Daily")
                .putExtra("v_text", text)
                .putExtra("b_name", "John")
                .putExtra("v_number", 16)
                .putExtra("c_number", 3)
                .putExtra("b_id", 50)
                .putExtra("ChapQuant", 21)
                .putExtra("imgBg", 2);
    }

    private VucgyCarrie start(Intent intent) {
        VucgyCarrie activity = Robolectric.buildActivity(VucgyCarrie.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads a view's text by id; a view that is not a TextView would throw ClassCastException.
     */
    private String text(VucgyCarrie activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void randomCardShowsADatabaseVerse() {
        VucgyCarrie activity = start(new Intent(context, VucgyCarrie.class).putExtra("lgyjdiHolin", "Random"));

        // The reference is expected in the form "<book name> <chapter>:<verse>", which the loop
        // below parses.
        String reference = text(activity, R.id.nremnanUnderst);
        String verse = text(activity, R.id.jeminenJacob);
        BibleDatabase db = BibleDatabase.getInstance(context);
        boolean found = false;
        // Tries books 1 to 73 and takes the first whose name plus a space starts the reference;
        // for "John 3:16" the rest "3:16" splits into chapter 3 and verse 16.
        for (int book = 1; book <= 73 && !found; book++) {
            String name = db.getBookName(book);
            if (name == null || !reference.startsWith(name + " ")) continue;
            String[] cv = reference.substring(name.length() + 1).split(":");
            // The chapter's rows are scanned for the one whose numero equals the verse, and its
            // texto, in double quotes, must equal the card text.
            try (Cursor c = db.getVerses(book, Integer.parseInt(cv[0]))) {
                while (c.moveToNext()) {
                    if (c.getInt(c.getColumnIndexOrThrow("numero")) == Integer.parseInt(cv[1])) {
                        assertEquals("\"" + c.getString(c.getColumnIndexOrThrow("texto")) + "\"", verse);
                        found = true;
                    }
                }
            }
        }
        assertTrue("no database verse for " + reference, found);

        // "Another" until the verse is in another book: the reader gets that book's chapter count.
        activity.findViewById(R.id.jeminenJacob).performClick();
        // The first reader's Book extra is kept so the loop can stop at a verse from a different
        // book.
        int firstBook = shadowOf(activity).getNextStartedActivity().getIntExtra("Book", 0);
        Intent reader;
        int tries = 0;
        do {
            activity.findViewById(R.id.gesiymAnother).performClick();
            activity.findViewById(R.id.jeminenJacob).performClick();
            reader = shadowOf(activity).getNextStartedActivity();
        } while (reader.getIntExtra("Book", 0) == firstBook && ++tries < 200);
        assertEquals(db.getChapterCount(reader.getIntExtra("Book", 0)), reader.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void dailyCardShowsItsExtrasAndBackRunsTheExitStep() {
        VucgyCarrie activity = start(daily("Light shines."));

        assertEquals("\"Light shines.\"", text(activity, R.id.jeminenJacob));
        assertEquals("John 3:16", text(activity, R.id.nremnanUnderst));
        // With a given verse, the gesiymAnother button carries the ahiddenHusban string.
        assertEquals(context.getString(R.string.ahiddenHusban), text(activity, R.id.gesiymAnother));
        // "Another" changes only the background of a given verse.
        activity.findViewById(R.id.gesiymAnother).performClick();
        assertEquals("\"Light shines.\"", text(activity, R.id.jeminenJacob));

        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        // The class is compared by its full name as a string, without importing BrotheTwelfth.
        assertEquals("revised.standard.version.catholic.edition.BrotheTwelfth", home.getComponent().getClassName());
    }

    @Test
    public void tapOnTheVerseOpensTheReaderAtIt() {
        VucgyCarrie activity = start(daily("Light shines."));

        activity.findViewById(R.id.jeminenJacob).performClick();

        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("revised.standard.version.catholic.edition.activities.ChapterActivity",
                reader.getComponent().getClassName());
        assertEquals(50, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(16, reader.getIntExtra("Ver", 0));
        // The reader's extras match the intent exactly: book 50, chapter 3, verse 16, 21 chapters
        // and "John".
        assertEquals(21, reader.getIntExtra("ChapQuant", 0));
        assertEquals("John", reader.getStringExtra("BookName"));
    }

    @Test
    public void shareSendsAReadableImageWithTheShareText() {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.photos";
        target.activityInfo.name = "com.example.photos.Share";
        // A resolver entry for an image/jpeg ACTION_SEND gives the card an image share target to
        // find.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), target);
        VucgyCarrie activity = start(daily("Light shines."));

        activity.findViewById(R.id.umanasBzrxm).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Light shines."));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI, and querying it must report a size above zero, so a
        // non-empty file was written and the provider can read it.
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        try (Cursor file = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertTrue(file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void shareWithNoImageTargetFallsBackToText() {
        // No image target is registered in this test, so the share is expected as plain text with
        // no stream.
        VucgyCarrie activity = start(daily("Light shines."));

        activity.findViewById(R.id.opcusnJerich).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(null, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void adChainEndsOnTheWebBanner() {
        // Banners on, "natives" and "nat" set to 1 and both ready flags true, so the card walks
        // its ad chain.
        AppUtils.INSTANCE.getPreferences(context).edit()
                .putBoolean("noBanner", false).putInt("natives", 1).putInt("nat", 1).commit();
        RebekahEverlas.isMobileAdsReady = true;
        RebekahEverlas.isAudienceNetworkReady = true;
        com.facebook.ads.AudienceNetworkAds.initialize(context);
        VucgyCarrie activity = start(daily("Light shines."));
        // Twenty idle passes give the chain's steps room to run on the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        WebView banner = activity.findViewById(R.id.vufzhtError);
        // The last URL loaded must be the gperisRewar string followed by "a/", the package name
        // and ".banner.html".
        assertEquals(context.getString(R.string.gperisRewar) + "a/" + context.getPackageName() + ".banner.html",
                shadowOf(banner).getLastLoadedUrl());
    }

    @Test
    public void shortVersesAreSetLargerThanLongOnes() {
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 300) longText.append("and the word went on ");
        float shortSize = textSizeSp(start(daily("Amen.")));
        float longSize = textSizeSp(start(daily(longText.toString())));

        // Up to three times the base size for a short verse, the base size for a long one.
        assertEquals(3f, shortSize / longSize, 0.01f);
    }

    private float textSizeSp(VucgyCarrie activity) {
        TextView verse = activity.findViewById(R.id.jeminenJacob);
        // Pixel size divided by the pixel size of 1 sp gives the size in sp, so the ratio does not
        // depend on screen density.
        return verse.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                activity.getResources().getDisplayMetrics());
    }

    @Test
    public void verseSurvivesRecreation() {
        ActivityController<VucgyCarrie> controller =
                Robolectric.buildActivity(VucgyCarrie.class, new Intent(context, VucgyCarrie.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String reference = text(controller.get(), R.id.nremnanUnderst);

        // A matching reference after recreate shows the verse was carried over rather than drawn
        // again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(reference, text(controller.get(), R.id.nremnanUnderst));
        // The recreated screen still draws a new verse on "Another".
        for (int i = 0; i < 20 && reference.equals(text(controller.get(), R.id.nremnanUnderst)); i++) {
            controller.get().findViewById(R.id.gesiymAnother).performClick();
        }
        // Twenty presses of Another must change the reference at least once.
        assertTrue(!reference.equals(text(controller.get(), R.id.nremnanUnderst)));
    }

    @Test
    public void anEmptyDatabaseStillOpensTheScreen() {
        // Every row of the verses table is deleted before the card starts.
        BibleDatabase.getInstance(context).getWritableDatabase().delete("verses", null, null);

        VucgyCarrie activity = start(new Intent(context, VucgyCarrie.class));

        // With no verse to draw, the card must still open and not finish itself.
        assertTrue(!activity.isFinishing());
    }
}
