/*
 * Builds the app's settings screen from a preference XML resource and keeps it in step with stored
 * values and device abilities. onCreatePreferences reads the helper's own preference store to hide
 * entries, set the night mode switch and font scale, wire click handlers and start a TextToSpeech
 * engine whose onInit fills the audio language and voice lists. Between onResume and onPause the
 * fragment listens to the default shared preferences and reacts per key: it requests permissions,
 * starts or stops the toolbar service, flips night mode and reschedules the daily reminder. The
 * reminder time comes from a spinner dialog on API 21 to 23 or a TimePickerDialog elsewhere, and
 * both paths end in scheduleReminder.
 */
package app.intro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import app.dialog.FontSizeDialog;
import permissions.PermissionHelper;
import util.Analytics;
import util.AppUtils;

import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.fastedoverto.DisposEscap;
import revised.standard.version.catholic.edition.activities.HighlightedActivity;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;
import revised.standard.version.catholic.edition.forwaleast.SubscriptionActivity;

@SuppressLint({"CommitPrefEdits"})
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
        TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, PermissionHelper.PermissionCallbacks {

	// Kept so onDestroy can dismiss a picker that is still open.
	private TimePickerDialog timePicker;
	// Set to null in onPause and recreated in onResume; its onInit callback is what fills the
	// language and voice lists.
	private TextToSpeech tts;
	// Looked up by key in onCreatePreferences; each is null when the key is absent from the XML.
	private ListPreference dailyVersesPref, audioLangPref, audioVoicesPref;
	private final Analytics analytics = Analytics.INSTANCE;
	private final AppUtils appHelper = AppUtils.INSTANCE;
	private Activity activity;
	// Night mode value loaded from the helper's store under "modType"; each pref_night_mode change
	// flips it and writes it back.
	private int modType;
	// Set in onAttach, with getContext and the application context as fallbacks, and cleared in
	// onDetach.
	private Context context;
	// Default shared preferences, which hold the screen's own keys; the change listener is
	// registered on this store, not on the helper's.
	private SharedPreferences prefs;
	// Reminder time as "hour:minute" text read from "verTime".
	private String dailyTime;
	private Preference dateFilterPref;
	private SwitchPreference locationPref, statePref, overlayPref, rememberPref;
	// Set once the font size dialog has been opened, so onStop and onDestroy know to dismiss it.
	private boolean fontSizeDialogShown;
	// Spinner dialog used on API 21 to 23, kept so onDestroy can close it.
	private Dialog timeDialog;
	// True when any of the helper's settings intents resolves to an activity on this device.
	private boolean hasAutostartIntent = false;
	

	// True on API 21 and 22 only.
	private static boolean isLollipop() {
		return isSdkBetween(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	// Both bounds are inclusive.
	private static boolean isSdkBetween(int min, int max) {
		return (Build.VERSION.SDK_INT >= min) && (Build.VERSION.SDK_INT <= max);
	}
	
	// Fills the audio language list with every locale the engine reports as LANG_AVAILABLE. A
	// result of LANG_COUNTRY_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE is a different constant, so
	// those locales are left out.
	private void populateLanguages() {
		List<VoiceEntry> entries = new ArrayList<>();
		Locale[] locales = Locale.getAvailableLocales();
		for (Locale locale : locales) {
			try {
				// The null check covers a call made after onPause has dropped the engine.
				if (tts != null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
					// Upper-cases only the first character of the display name, so "français
					// (France)" becomes "Français (France)".
					String capStr = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
					// The stored value is the locale's toString form, such as "en_US", and the
					// display name is the label.
					entries.add(new VoiceEntry(String.valueOf(locale), capStr));
				}
			} catch (MissingResourceException ignored) {
				// just skip this language and continue.
			}
		}
		// Labels are compared case-insensitively, so the list is alphabetical regardless of case.
		Collections.sort(entries, VoiceEntry.labelComparator);

		int langCount = entries.size();
		CharSequence[] labels = new CharSequence[langCount];
		// Same size as labels, so index i pairs a label with its value.
		CharSequence[] values = new CharSequence[entries.size()];
		for (int i = 0; i < langCount; i++) {
			labels[i] = entries.get(i).label;
			values[i] = entries.get(i).key;
		}
		// With no languages found, the entries from the XML stay in place and the list is not
		// enabled here.
		if (langCount > 0) {
			audioLangPref.setEntries(labels);
			audioLangPref.setEntryValues(values);
			audioLangPref.setEnabled(true);
		}
		// A missing value gets the default from a string resource. If the listener is already
		// registered, this write also reaches onSharedPreferenceChanged, which rebuilds the
		// voices.
		String prefLang = prefs.getString("pref_audio_lang", null);
		if (prefLang == null) {
			audioLangPref.setValue(getString(R.string.umurdereGfeat));
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The helper's separate store; every write to it below is guarded against null.
		SharedPreferences appPrefs = appHelper.getPreferences(RebekahEverlas.getAppContext());
		if (sharedPreferences != null) {
			// Turning the switch on asks for coarse location only if it is not already held; the
			// answer comes back through onRequestPermissionsResult with request code 25.
			if (key.equals("pref_perm_location")) {
				Boolean locationSetting = sharedPreferences.getBoolean("pref_perm_location", true);
				if (locationSetting) {
					if (!PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						PermissionHelper.runPermissionRequest(appHelper.createPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
					}
				} else {
					Toast.makeText(context, String.valueOf(getResources().getText(R.string.oneverSepara)), Toast.LENGTH_LONG).show();
				}
			}

			// Same pattern as location, using request code 35 for the phone state permission.
			if (key.equals("pref_perm_state")) {
				Boolean stateSetting = sharedPreferences.getBoolean("pref_perm_state", true);
				if (stateSetting) {
					if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
						PermissionHelper.runPermissionRequest(appHelper.createPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
					}
				} else {
					Toast.makeText(context, String.valueOf(getResources().getText(R.string.oneverSepara)), Toast.LENGTH_LONG).show();
				}
			}

			// Only the on position acts here; onActivityResult later checks whether the overlay
			// permission was granted and resets the switch if it was not.
			if (key.equals("pref_perm_overlay")) {
				boolean overlaySetting = sharedPreferences.getBoolean("pref_perm_overlay", true);
				if (overlaySetting) {
					appHelper.requestOverlayPermission(context, this);
				}
			}			

			// Acts on every change of this key, in either direction. It opens the first settings
			// intent that resolves, records that in the helper's store and stops at that first
			// match.
			if (key.equals("pref_perm_autostart")) {
				for (Intent intent : appHelper.settingsIntents) {
					if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
						startActivity(intent);
						if (appPrefs != null) {
							appPrefs.edit().putInt("chinesePermission", 1).apply();
						}
						break;
					}
				}
			}

			// The new state is read from the helper, not from the changed value. Off stops the
			// toolbar service and stores mode 2; on stores mode 1 and starts the service.
			if (key.equals("pref_toolbar")) {
				boolean st = appHelper.isToolbarEnabled(context);
				if (!st) {
					Intent removeIntent = new Intent(context, DisposEscap.class);
					context.stopService(removeIntent);
					if (appPrefs != null) {
						appPrefs.edit().putInt("toolbar_mode", 2).apply();
					}
				} else {
					if (appPrefs != null) {
						appPrefs.edit().putInt("toolbar_mode", 1).apply();
					}
					appHelper.startToolbarService(context);
				}
				analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(st));
			}

			if (key.equals("pref_remember") && rememberPref != null) {
				Boolean remSetting = sharedPreferences.getBoolean("pref_remember", true);
				if (remSetting) {
					appHelper.setRememberEnabled(context, false);
				} else {
					appHelper.scheduleReminder("00:00", context, "never", "raphaenorthwa.AgainsIkyqu", 3, "rememberTime", true);
				}
			}

			// The phone state and overlay switches are shown only while this one is on.
			if (key.equals("pref_caller")) {
				boolean enabled = sharedPreferences.getBoolean("pref_caller", true);
				if (statePref != null) {
					statePref.setVisible(enabled);
				}
				if (overlayPref != null) {
					overlayPref.setVisible(enabled);
				}
			}

			// The switch's new value is not read; modType is flipped instead. Any value other than
			// YES or NO, such as follow-system, becomes NO. The value is saved before it is
			// applied, so it persists after the app restarts.
			if (key.equals("pref_night_mode")) {
				analytics.logEvent(RebekahEverlas.getAppContext(), "Preferences", "Action", "NightMode");
				if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
					modType = AppCompatDelegate.MODE_NIGHT_NO;
					if (appPrefs != null) {
						appPrefs.edit().putInt("modType", modType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(modType);
				} else if (modType == AppCompatDelegate.MODE_NIGHT_NO) {
					modType = AppCompatDelegate.MODE_NIGHT_YES;
					if (appPrefs != null) {
						appPrefs.edit().putInt("modType", modType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(modType);
				} else {
					modType = AppCompatDelegate.MODE_NIGHT_NO;
					if (appPrefs != null) {
						appPrefs.edit().putInt("modType", modType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(modType);
				}
			}

			// Below API 21 the method returns here; no later key check could match this key
			// anyway.
			if (key.equals("pref_audio_voices") && audioVoicesPref != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					return;
				}
				SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
				prefsEditor.putString("pref_audio_voices", audioVoicesPref.getValue());
				prefsEditor.apply();
			}

			// A new language rebuilds the voice list, filtered by that language.
			if (key.equals("pref_audio_lang")) {
				populateVoices();
			}

			// Reschedules the reminder at the stored time with the newly chosen frequency.
			if (key.equals("pref_daily_verses") && dailyVersesPref != null && dailyVersesPref.getValue() != null) {
				dailyTime = sharedPreferences.getString("verTime", appHelper.getDefaultTime());
				// "0:00" is treated as no stored time and replaced with the helper's default.
				if (dailyTime.equals("0:00")) {
					dailyTime = appHelper.getDefaultTime();
				}
				// Parsing drops leading zeros, so a stored "8:05" is passed on as "8:5".
				String[] time = dailyTime.split(":");
				int min = Integer.parseInt(time[1]);
				int hour = Integer.parseInt(time[0]);

				String freq = "";
				// The list values map to frequency names: "1" week, "0" day, "0.5" 2days, "-1"
				// half, "1.5" 2weeks, "2" never. Any other value leaves freq empty.
				switch (dailyVersesPref.getValue()) {
					case "1":
						freq = "week";
						analytics.logEvent(context, "Alarm", "Set", freq);
						break;
					case "0":
						freq = "day";
						analytics.logEvent(context, "Alarm", "Set", freq);
						break;
					case "0.5":
						freq = "2days";
						analytics.logEvent(context, "Alarm", "Set", freq);
						break;
					case "-1":
						freq = "half";
						analytics.logEvent(context, "Alarm", "Set", freq);
						break;
					case "1.5":
						freq = "2weeks";
						analytics.logEvent(context, "Alarm", "Set", freq);
						break;
					case "2":
						freq = "never";
						analytics.logEvent(context, "Alarm", "Set", freq);
						appHelper.scheduleReminder(hour + ":" + min, context, freq, "raphaenorthwa.AgainsIkyqu", 1, "verTime", true);
						break;
				}

				// The date filter entry is hidden only for "never".
				if (dateFilterPref != null) {
					dateFilterPref.setVisible(!freq.equals("never"));
				}

				appHelper.scheduleReminder(hour + ":" + min, context, freq, "raphaenorthwa.AgainsIkyqu", 1, "verTime", true);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Fallback in case onAttach did not set the context.
		super.onActivityCreated(savedInstanceState);
		if (context == null) {
			context = getContext();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stored for later callbacks; onDetach clears it again.
		this.context = context;
		activity = getActivity();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Required for onCreateOptionsMenu to be called.
		setHasOptionsMenu(true);
		addPreferencesFromResource(R.xml.pref);
		// Fallback to the application context when onAttach has not run.
		if (context == null) {
			context = RebekahEverlas.getAppContext();
		}

		// Apply the helper's window settings
		if (getActivity() != null && getActivity().getWindow() != null) {
			appHelper.applyWindowStyle(context, getActivity().getWindow());
		}

		// Each default is parsed from a string resource, so those resources must hold integer text
		// or parseInt throws.
		SharedPreferences appPrefs = appHelper.getPreferences(context);
		modType = appPrefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
		// Kept in the field so the listener can be registered on it in onResume and unregistered
		// in onPause.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int fontSize = appPrefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.rvrteoTzobc)));
		int permState = appPrefs.getInt("state", Integer.parseInt(context.getString(R.string.gpyramZcqgb)));
		int locFlag = appPrefs.getInt("find", Integer.parseInt(context.getString(R.string.ibodyRejec)));

		// findPreference returns null for keys missing from the XML, which is why most uses below
		// check for null.
		locationPref = findPreference("pref_perm_location");
		statePref = findPreference("pref_perm_state");
		overlayPref = findPreference("pref_perm_overlay");
		dateFilterPref = findPreference("btnDateFilter");
		SwitchPreference autostartPref = findPreference("pref_perm_autostart");
		dailyVersesPref = findPreference("pref_daily_verses");
		audioLangPref = findPreference("pref_audio_lang");
		audioVoicesPref = findPreference("pref_audio_voices");
		rememberPref = findPreference("pref_remember");
		// Each font size step adds a tenth to the scale. Example: 2 gives 1.2f and 10 gives 2.0f.
		float fontScale = (10 + fontSize) / 10f;
		appHelper.applyFontScale(getActivity(), getResources().getConfiguration(), fontScale);

		// Hidden from the start; only turning pref_caller on shows it again.
		if (statePref != null) {
			statePref.setVisible(false);
		}

		SwitchPreference toolPref = findPreference("pref_toolbar");
		SwitchPreference callerPref = findPreference("pref_caller");
		SwitchPreference modSwitch = findPreference("pref_night_mode");

		// Hidden when the helper's flag is 0 or notifications are turned off for the app.
		if (toolPref != null) {
			int toolFlag = appPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.gsurrouSlept)));
			if (toolFlag == 0 || !appHelper.areNotificationsEnabled(context)) {
				toolPref.setVisible(false);
			}
		}

		// A state flag of 0 hides both the caller switch and the overlay switch.
		if (permState == 0) {
			if (callerPref != null) {
				callerPref.setVisible(false);
			}
			if (overlayPref != null) {
				overlayPref.setVisible(false);
			}
		}

		// Only MODE_NIGHT_YES checks the switch; every other mode leaves it unchecked.
		if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
			if (modSwitch != null) {
				modSwitch.setChecked(true);
			}
		} else {
			if (modSwitch != null) {
				modSwitch.setChecked(false);
			}
		}

		// Before API 23 there are no runtime permissions, so every permission switch and their
		// category are hidden.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (locationPref != null) {
				locationPref.setVisible(false);
			}
			if (statePref != null) {
				statePref.setVisible(false);
			}
			if (overlayPref != null) {
				overlayPref.setVisible(false);
			}
			if (autostartPref != null) {
				autostartPref.setVisible(false);
			}
			PreferenceCategory cat = findPreference("pref_permissions");
			if (cat != null) {
				cat.setVisible(false);
			}
		} else {
			// On API 23 and later, a location flag of 0 hides the location switch.
			if (locFlag == 0) {
				locationPref.setVisible(false);
			}
		}

		// Stops at the first intent that resolves; that result alone decides whether the autostart
		// switch is shown.
		for (Intent intent : appHelper.settingsIntents) {
			if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				hasAutostartIntent = true;
				break;
			}
		}

		if (autostartPref != null) {
			autostartPref.setVisible(hasAutostartIntent);
		}
		// Created only after prefs and the list preferences are assigned, because onInit reads
		// them. onResume creates it again after onPause has shut it down, and onInit rebuilds the
		// lists.
		tts = new TextToSpeech(RebekahEverlas.getAppContext(), this, "com.google.android.tts");
		// The screen view is logged against the activity stored in onAttach.
		analytics.logScreen(activity, "Settings");

		// Set up only when the daily verses list exists and has a value. The entry is hidden when
		// "verFreq" is "never".
		if (dateFilterPref != null && dailyVersesPref != null && dailyVersesPref.getValue() != null) {
			String freq = prefs.getString("verFreq", "day");
			if (freq.equals("never")) {
				dateFilterPref.setVisible(false);
			}
			dateFilterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					showTimePicker();
					// Returning false lets the default click handling go ahead after the picker
					// opens.
					return false;
				}
			});
		}

		Preference subsButton = findPreference("pref_subscribe");
		if (subsButton != null) {
			subsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					analytics.logEvent(context, "Preferences", "Button", "Subscribe");
					Intent subscribeIntent = new Intent(activity, SubscriptionActivity.class);
					startActivity(subscribeIntent);
					return true;
				}
			});
		}

		Preference fontPref = findPreference("pref_text_size");
		if (fontPref != null) {
			fontPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Sets the flag so the dialog is dismissed when the fragment stops or is
					// destroyed.
					FontSizeDialog.INSTANCE.showFontSizeDialog(context, 1, 1, 1, 1, "", 7);
					fontSizeDialogShown = true;
					return true;
				}
			});
		}

		// The category is hidden only when all four switches exist and all are hidden.
		if (statePref != null && !statePref.isVisible() && autostartPref != null && !autostartPref.isVisible() && locationPref != null && !locationPref.isVisible() && overlayPref != null && !overlayPref.isVisible()) {
			PreferenceCategory cat = findPreference("pref_permissions");
			if (cat != null) {
				cat.setVisible(false);
			}
		}
	}

	// Fills the voice list with the engine's voices whose locale matches the chosen language.
	// audioVoicesPref must be non-null, since it is used without a check.
	private void populateVoices() {
		// getVoices needs API 21, so the list is hidden when there is no engine or the API is
		// older.
		if (tts == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			audioVoicesPref.setVisible(false);
			return;
		}
		List<VoiceEntry> entries = new ArrayList<>();
		try {
			Set<Voice> voices = tts.getVoices();
			if (voices != null) {
				for (Voice voice : voices) {
					// The chosen language is cut to its part before "_", so "en_US" matches every
					// voice locale that starts with "en".
					SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(context);
					String prefLang = def.getString("pref_audio_lang", getString(R.string.umurdereGfeat));
					if (prefLang.contains("_")) {
						prefLang = prefLang.split("_")[0];
					}
					String voiceName = voice.getName();
					String voiceLocale = voice.getLocale().toString();
					if (voiceLocale.startsWith(prefLang)) {
						// The stored value joins name, locale, quality, latency, network need and
						// features with ";", while the label is only the voice name.
						String voiceDesc = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
						entries.add(new VoiceEntry(voiceDesc, voiceName));
					}
				}
			} else {
				// A null voice set opens the engine's data installer instead of building a list.
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		} catch (Exception ignored) {
		}

		Collections.sort(entries, VoiceEntry.labelComparator);

		int voiceCount = entries.size();

		CharSequence[] labels = new CharSequence[voiceCount];
		CharSequence[] values = new CharSequence[entries.size()];
		for (int i = 0; i < voiceCount; i++) {
			String key = entries.get(i).label;
			// Rewrites a label with "#": "en-us-x-sfg#male_1-local" becomes "en_US (" plus
			// getLanguageName of "male 1 local" plus ")".
			if (key.contains("#")) {
				String[] idArray = key.split("#");
				String code = idArray[1].replace("_", " ");
				code = code.replace("-", " ");
				idArray = idArray[0].split("-");
				key = idArray[0] + "_" + idArray[1].toUpperCase() + " (" + appHelper.getLanguageName(code) + ")";
			}
			// Rewrites a label with "-x-": "en-us-x-sfg-local" becomes "en_US (" plus
			// getLanguageName of "sfg local" plus ")".
			if (key.contains("-x-")) {
				String[] idArray = key.split("-x-");
				String code = idArray[1].replace("-", " ");
				idArray = idArray[0].split("-");
				key = idArray[0] + "_" + idArray[1].toUpperCase() + " (" + appHelper.getLanguageName(code) + ")";
			}
			// A label that still has hyphens is split on "-". Two parts, as in "de-de", give "de
			// (name of de)"; three, as in "en-us-local", give "en_us (name of local)". Any other
			// count leaves the label unchanged.
			if (key.contains("-")) {
				String[] idArray = key.split("-");
				if (idArray.length == 2) {
					key = idArray[0] + " (" + appHelper.getLanguageName(idArray[1]) + ")";
				} else if (idArray.length == 3) {
					key = idArray[0] + "_" + idArray[1] + " (" + appHelper.getLanguageName(idArray[2]) + ")";
				}
			}
			labels[i] = key;
			// The value is the full descriptor; only the label is rewritten.
			values[i] = entries.get(i).key;
		}
		// An empty result leaves the previous entries in place.
		if (voiceCount > 0) {
			audioVoicesPref.setEntries(labels);
			audioVoicesPref.setEntryValues(values);
			audioVoicesPref.setEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item logs a "Conf menu" click and then opens its screen or feature,
		// returning true so the event is consumed.
		int id = item.getItemId();
		Intent intent;
		if (id == R.id.menu_home) {
			analytics.logEvent(context, "Conf menu", "Click", "Home");
			intent = new Intent(activity, BrotheTwelfth.class);
			activity.startActivity(intent);
			return true;
		} else if (id == R.id.menu_notes) {
			analytics.logEvent(context, "Conf menu", "Click", "Notes");
			intent = new Intent(activity, CovenaEleada.class);
			activity.startActivity(intent);
			return true;
		} else if (id == R.id.menu_high) {
			analytics.logEvent(context, "Conf menu", "Click", "High");
			intent = new Intent(activity, HighlightedActivity.class);
			activity.startActivity(intent);
			return true;
		} else if (id == R.id.menu_fav) {
			analytics.logEvent(context, "Conf menu", "Click", "Favorites");
			intent = new Intent(activity, EvilmerDefeate.class);
			activity.startActivity(intent);
			return true;
		} else if (id == R.id.menu_store) {
			analytics.logEvent(context, "Conf menu", "Click", "Store");
			appHelper.openFeature(context, "str");
			return true;
		} else if (id == R.id.menu_video) {
			analytics.logEvent(context, "Conf menu", "Click", "Video");
			appHelper.openFeature(context, "vid");
			return true;
		} else if (id == R.id.menu_ads) {
			analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
			// When either string resource is empty, the click is consumed without opening the
			// subscription screen.
			if (context.getResources().getString(R.string.nswaddliXayuo).equals("") || context.getResources().getString(R.string.hvrhybDoings).equals("")) {
				return true;
			} else {
				intent = new Intent(activity, SubscriptionActivity.class);
				activity.startActivity(intent);
				return true;
			}
		} else if (id == R.id.menu_feedback) {
			analytics.logEvent(context, "Conf menu", "Click", "Feedback");
			// ACTION_SEND with type message/rfc822 makes the chooser offer email apps; the address
			// and subject come from resources, and the subject ends with the package name.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.hramothRepmw)});
			send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pexposedSheep) + ": " + context.getPackageName());
			send.setType("message/rfc822");
			startActivity(Intent.createChooser(send, getResources().getString(R.string.sweightUnmoved)));
			return true;
		} else if (id == android.R.id.home) {
			// Up navigation goes back and then falls through to the superclass, because this
			// branch does not return.
			activity.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// The engine may already be null after onPause; shutdownSpeech allows for that.
		shutdownSpeech(tts);
		if (fontSizeDialogShown) {
			FontSizeDialog.INSTANCE.dismissDialog();
		}
		// Open dialogs are closed before the fragment goes away, so their windows are not left
		// behind.
		if (timeDialog != null) {
			timeDialog.dismiss();
			timeDialog.cancel();
		}
		if (timePicker != null) {
			timePicker.dismiss();
			timePicker.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// A second shutdown after onPause is harmless, because the field is null by then.
		shutdownSpeech(tts);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		// Callbacks that arrive after this run with a null context.
		context = null;
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		// Dividers are shown between the menu groups in the inflated menu.
		MenuCompat.setGroupDividerEnabled(menu, true);
		inflater.inflate(R.menu.thund_wonder, menu);
		MenuItem settingsItem = menu.findItem(R.id.menu_settings);
		MenuItem storeItem = menu.findItem(R.id.menu_store);
		MenuItem vidItem = menu.findItem(R.id.menu_video);

		// Store and video entries are shown only when the helper reports the feature as enabled.
		if (!appHelper.isFeatureEnabled(context, "str")) {
			storeItem.setVisible(false);
		}

		if (!appHelper.isFeatureEnabled(context, "vid")) {
			vidItem.setVisible(false);
		}

		// The settings entry is hidden on this screen.
		settingsItem.setVisible(false);
	}

	@Override
	public void onInit(int status) {
		// The status is not checked. Languages are filled first, so a default language is stored
		// before populateVoices reads it.
		populateLanguages();
		populateVoices();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Uses the same value-to-frequency mapping as the daily verses handler; an unknown value
		// passes an empty frequency.
		String freq = "";
		if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {
			switch (dailyVersesPref.getValue()) {
				case "1":
					freq = "week";
					analytics.logEvent(context, "Alarm", "Set", freq);
					break;
				case "0":
					freq = "day";
					analytics.logEvent(context, "Alarm", "Set", freq);
					break;
				case "0.5":
					freq = "2days";
					analytics.logEvent(context, "Alarm", "Set", freq);
					break;
				case "-1":
					freq = "half";
					analytics.logEvent(context, "Alarm", "Set", freq);
					break;
				case "1.5":
					freq = "2weeks";
					analytics.logEvent(context, "Alarm", "Set", freq);
					break;
				case "2":
					freq = "never";
					analytics.logEvent(context, "Alarm", "Set", freq);
					break;
			}

			// The time is built without padding, so 9 and 5 give "9:5".
			appHelper.scheduleReminder(hourOfDay + ":" + minute, context, freq, "raphaenorthwa.AgainsIkyqu", 1, "verTime", true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Shuts the engine down and nulls the field, so onResume builds a new one and onInit
		// refills both lists.
		shutdownSpeech(tts);
		tts = null;
		if (prefs != null) {
			// Stops handling changes while the fragment is not resumed.
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionHelper passes the outcome on to onPermissionsGranted or onPermissionsDenied
		// with the original request code.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a missing engine is replaced, so the first resume keeps the engine made in
		// onCreatePreferences.
		if (tts == null) {
			tts = new TextToSpeech(RebekahEverlas.getAppContext(), this, "com.google.android.tts");
		}
		if (prefs != null) {
			// Paired with the unregister in onPause, so changes are handled only between these two
			// calls.
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the font dialog whenever the fragment leaves the screen.
		if (fontSizeDialogShown) {
			FontSizeDialog.INSTANCE.dismissDialog();
		}
	}

	// Takes the engine as a parameter and leaves the field set; onPause clears it so onResume
	// creates a new engine.
	private void shutdownSpeech(TextToSpeech tts) {
		// A null engine is skipped, so repeated calls from onPause, onDestroyView and onDestroy
		// are harmless.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	private void showTimePicker() {
		// This local store shadows the field, which may not be set yet.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		dailyTime = prefs.getString("verTime", appHelper.getDefaultTime());
		if (dailyTime.equals("0:00")) {
			dailyTime = appHelper.getDefaultTime();
		}
		String[] time = dailyTime.split(":");
		int min = Integer.parseInt(time[1]);
		int hour = Integer.parseInt(time[0]);

		// On Lollipop and Marshmallow a spinner dialog with AM/PM is used instead of TimePickerDialog
		if (isLollipop() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			String stTime = "AM";
			// The spinners show a 12-hour clock with hours 00 to 12. Example: 15:07 shows "03",
			// "07", "PM". Hours 0 to 11 stay AM; 12:30 shows as "12" PM.
			if (hour >= 12) {
				stTime = "PM";
				hour = hour > 12 ? hour - 12 : hour;
			}
			// Zero padding makes the text match the adapter items "00" to "12", so getPosition
			// finds them; hour 3 becomes "03".
			String hr = hour < 10 ? "0" + hour : String.valueOf(hour);
			String mn = min < 10 ? "0" + min : String.valueOf(min);
			ArrayList<String> arrayHr = new ArrayList<>();
			// Thirteen hour items from "00" to "12" cover both midnight and noon.
			for (int i = 0; i <= 12; i++) {
				String ti = Integer.toString(i);
				if (i < 10) {
					ti = "0" + ti;
				}
				arrayHr.add(ti);
			}
			ArrayAdapter<String> adapterHr = new ArrayAdapter<>(context, R.layout.belong_wellset, arrayHr);

			ArrayList<String> arrayMn = new ArrayList<>();
			// Sixty minute items, "00" to "59", padded the same way as the hours.
			for (int i = 0; i <= 59; i++) {
				String ti = Integer.toString(i);
				if (i < 10) {
					ti = "0" + ti;
				}
				arrayMn.add(ti);
			}
			ArrayAdapter<String> adapterMn = new ArrayAdapter<>(context, R.layout.belong_wellset, arrayMn);

			ArrayList<String> array = new ArrayList<>();
			array.add("AM");
			array.add("PM");
			ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.belong_wellset, array);

			timeDialog = new Dialog(context, R.style.ashalmaTakin);
			timeDialog.setCancelable(true);
			LayoutInflater inflater = LayoutInflater.from(context);

			@SuppressLint("InflateParams")
			final LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.struck_posses, null);
			Spinner spinHr = (Spinner) linear.findViewById(R.id.qqcnpShechem);
			spinHr.setAdapter(adapterHr);
			Spinner spinMn = (Spinner) linear.findViewById(R.id.mpjgbdKindl);
			spinMn.setAdapter(adapterMn);
			Spinner spin = (Spinner) linear.findViewById(R.id.ctouchePerfume);
			spin.setAdapter(adapter);
			Button cancel = (Button) linear.findViewById(R.id.rbecomWyims);

			// Preselects the stored time so the dialog opens on the current value.
			spinHr.setSelection(adapterHr.getPosition(hr));
			spinMn.setSelection(adapterMn.getPosition(mn));
			spin.setSelection(adapter.getPosition(stTime));

			// Cancel only closes the dialog; nothing is rescheduled.
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timeDialog.dismiss();
				}
			});

			((Button) linear.findViewById(R.id.sgreekLetter)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reverses the conversion: "12" counts as 0 and PM adds 12, so "03" PM gives
					// 15, "12" PM gives 12 and "12" AM gives 0.
					int hours = Integer.parseInt(spinHr.getSelectedItem().toString()) % 12;

					String st = spin.getSelectedItem().toString();
					if (st.equals("PM")) {
						hours = hours + 12;
					}
					// Minutes keep their padding here, so 15 and "07" give "15:07".
					String time = hours + ":" + spinMn.getSelectedItem().toString();
					String freq = "";
					// Maps the list values as onTimeSet does.
					if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {
						// Value "2" has no branch here, so freq stays empty and nothing is
						// scheduled.
						if (dailyVersesPref.getValue().equals("0")) {
							freq = "day";
						} else if (dailyVersesPref.getValue().equals("1")) {
							freq = "week";
						} else if (dailyVersesPref.getValue().equals("0.5")) {
							freq = "2days";
						} else if (dailyVersesPref.getValue().equals("-1")) {
							freq = "half";
						} else if (dailyVersesPref.getValue().equals("1.5")) {
							freq = "2weeks";
						}
						if (!freq.equals("")) {
							appHelper.scheduleReminder(time, context, freq, "raphaenorthwa.AgainsIkyqu", 1, "verTime", true);
						}
					}
					if (timeDialog != null) {
						timeDialog.dismiss();
					}
				}
			});

			timeDialog.setContentView(linear);
			if (timeDialog.getWindow() != null) {
				timeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// The dialog is shown only while the activity is alive, since showing it on a
			// finishing activity fails.
			if (activity != null && !activity.isFinishing()) {
				timeDialog.show();
			}
		} else {
			// A 24-hour picker with the default theme; the chosen time goes to onTimeSet.
			timePicker = new TimePickerDialog(getActivity(), 0, this, hour, min, true);
			if (activity != null && !activity.isFinishing()) {
				timePicker.show();
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// Code 25 is the location request and 35 the phone state request, both issued from
		// onSharedPreferenceChanged. A denial stores false and unchecks the switch. While the
		// listener is registered, that write also runs the listener's off branch.
		if (requestCode == 25) {
			analytics.logEvent(context, "Permission", "Location", "Denied");
			prefs.edit().putBoolean("pref_perm_location", false).apply();
			locationPref.setChecked(false);
		} else if (requestCode == 35) {
			analytics.logEvent(context, "Permission", "State", "Denied");
			prefs.edit().putBoolean("pref_perm_state", false).apply();
			statePref.setChecked(false);
		}
		// The denial message is shown for any request code.
		Toast.makeText(context, String.valueOf(getResources().getText(R.string.dinsideFemal)), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		// A grant is only logged; the switch already shows on.
		if (requestCode == 25) {
			analytics.logEvent(context, "Permission", "Location", "Granted");
		} else if (requestCode == 35) {
			analytics.logEvent(context, "Permission", "State", "Granted");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request code on API 23 and later. If overlay drawing is still not allowed,
		// the switch is reset and a message is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(context.getApplicationContext())) {
				prefs.edit().putBoolean("pref_perm_overlay", false).apply();
				overlayPref.setChecked(false);
				Toast.makeText(context, String.valueOf(getResources().getText(R.string.dinsideFemal)), Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// A list entry pairing a stored value with its displayed text, used by both the language list
	// and the voice list.
	static class VoiceEntry implements Comparable<VoiceEntry> {
		private final String key;
		private final String label;

		/**
		 * Upper-cases both labels and then compares them ignoring case; both populate methods sort
		 * with it.
		 */
		public static Comparator<VoiceEntry> labelComparator = new Comparator<VoiceEntry>() {
			@Override
			public int compare(VoiceEntry entry1, VoiceEntry entry2) {
				return entry1.getLabel().toUpperCase().compareToIgnoreCase(
						entry2.getLabel().toUpperCase());
			}
		};

		/**
		 * key is the stored entry value and label is the displayed text.
		 */
		VoiceEntry(String key, String label) {
			this.key = key;
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		@Override
		public int compareTo(VoiceEntry another) {
			return 0;
		}
	}
}
