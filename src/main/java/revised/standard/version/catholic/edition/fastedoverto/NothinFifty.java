/*
 * Background IntentService that handles the toolbar notification's button actions. It logs each
 * action, stores it under "ExtraData" in the app preferences, and starts the matching screen in a
 * new task. When the app is active or the entry screen is turned off, the action selects the
 * activity directly. Otherwise SplashActivity opens with the action in the "Action" extra. For
 * "Daily" it copies the stored daily-verse list into extras on the VucgyCarrie intent.
 */
package revised.standard.version.catholic.edition.fastedoverto;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import util.AppUtils;
import util.Analytics;

import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.activities.ChapterActivity;
import revised.standard.version.catholic.edition.splash.SplashActivity;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;
import revised.standard.version.catholic.edition.forwaleast.VucgyCarrie;

public class NothinFifty extends IntentService {
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils settings = AppUtils.INSTANCE;

    public NothinFifty() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        Intent newIntent = null;

        String action = null;
        if (intent != null) {
            action = intent.getAction();
            analytics.logEvent(context, "Toolbar", "Action", action);
        }

        // A null intent writes null here, which SharedPreferences treats as removing the key.
        this.settings.getPreferences(context).edit().putString("ExtraData", action).apply();

        if (action != null) {
            // Opens the target screen directly when the app is active or the entry screen is
            // disabled. Otherwise it goes through SplashActivity with the action as an extra.
            if (settings.isAppActive(context) || !settings.isEntryScreenEnabled(context)) {
                switch (action) {
                    case "Bible":
                        newIntent = new Intent(context, BrotheTwelfth.class);
                        break;
                    case "Daily":
                        newIntent = new Intent(context, VucgyCarrie.class);
                        // The list is read by position: 0 chapter count, 1 text, 2 book id, 3 book
                        // name, 4 verse number, 5 chapter number and 7 card id. Index 6 is
                        // skipped. The list needs at least eight entries, and the numeric ones
                        // must parse as ints.
                        ArrayList<String> verse = settings.getStringList(context, "dailyVerse");

                        if (verse.size() > 0) {
                            int chapterQuant = Integer.parseInt(verse.get(0));
                            String verseText = verse.get(1);
                            int bookId = Integer.parseInt(verse.get(2));
                            String bookName = verse.get(3);
                            int verseId = Integer.parseInt(verse.get(4));
                            int chapterId = Integer.parseInt(verse.get(5));
                            int cardId = Integer.parseInt(verse.get(7));

                            newIntent.putExtra("ChapQuant", chapterQuant);
                            newIntent.putExtra("v_text", verseText);
                            newIntent.putExtra("b_name", bookName);
                            newIntent.putExtra("v_number", verseId);
                            newIntent.putExtra("c_number", chapterId);
                            newIntent.putExtra("b_id", bookId);
                            newIntent.putExtra("imgBg", cardId);
                            newIntent.putExtra("lgyjdiHolin", "Daily");
                        }
                        break;
                    case "Remember":
                        newIntent = new Intent(context, ChapterActivity.class);
                        break;
                    case "Favorites":
                        newIntent = new Intent(context, EvilmerDefeate.class);
                        break;
                    // Random opens the same activity as Daily but with no extras.
                    case "Random":
                        newIntent = new Intent(context, VucgyCarrie.class);
                        break;
                    case "Notes":
                        newIntent = new Intent(context, CovenaEleada.class);
                        break;
                    case "Settings":
                        newIntent = new Intent(context, ForsooHolof.class);
                        break;
                }
            } else {
                newIntent = new Intent(context, SplashActivity.class);
                newIntent.putExtra("Action", action);
            }

            // An action that no case matches leaves newIntent null, so nothing is started.
            if (newIntent != null) {
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses
                // an existing instance and closes any activities above it.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
            }
        }
    }
}
