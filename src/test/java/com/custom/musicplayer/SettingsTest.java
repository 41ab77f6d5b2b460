/*
 * Checks the settings screen. It must show the current language, theme and sleep time, and
 * choosing a language must switch the app's texts, locale and quotes. The choice must survive a
 * trip to the theme screen and back, and the sleep timer link must open its screen. chooseLanguage
 * taps one row of the language dialog and gives back how many languages it offers.
 */
package com.custom.musicplayer;

import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

import unnamed.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings and language. */
public class SettingsTest extends AppTest {
    /** The pt-BR quotes of quotes.db. */
    private static final String[] QUOTES = {"Onde as palavras falham, a música fala.", "Sem música, a vida seria um erro.",
            "A música é a linguagem universal da humanidade."};

    @Test
    public void languageChangesAppAndQuotesAndSettingsLinkToThemesAndSleepTimer() throws Exception {
        SmartSettingActivity settings = openSettings();
        Device.waitFor(() -> !text(settings, R.id.tv_theme).isEmpty());
        assertEquals("English", text(settings, R.id.tv_language));
        assertEquals("Midnight Blue", text(settings, R.id.tv_theme));
        // The sleep row shows the stored minutes through the format_minutes pattern.
        assertEquals(String.format(settings.getString(R.string.format_minutes), Prefs.getSleepTime(settings)),
                text(settings, R.id.tv_video));

        // Index 3 of the twelve languages offered is the pt-BR entry, as the checks below require.
        assertEquals(12, chooseLanguage(settings, 3));
        assertEquals("pt-BR", Prefs.getLanguage(settings));
        assertEquals("Português (Brasil)", text(settings, R.id.tv_language));
        assertEquals("Idioma", text(settings, R.id.btn_language));
        // The resources' configuration must use the new locale, not only the stored preference.
        assertEquals(new Locale("pt", "BR"), settings.getResources().getConfiguration().locale);
        // The quote now comes from the pt-BR set listed in QUOTES.
        assertTrue(Arrays.asList(QUOTES).contains(settings.appManager.getQuotes(settings).getData()));

        // the theme link returns here, where the language is kept; then the sleep timer link
        click(settings, R.id.layout_theme);
        SmartThemeActivity themes = next(settings, SmartThemeActivity.class);
        Device.waitFor(() -> themes.themeConfig != null);
        // Going back from themes opens a new settings screen, which must still show pt-BR in its
        // labels and locale.
        back(themes);
        SmartSettingActivity again = next(themes, SmartSettingActivity.class);
        Device.waitFor(() -> !text(again, R.id.tv_theme).isEmpty());
        assertEquals("Português (Brasil)", text(again, R.id.tv_language));
        assertEquals(new Locale("pt", "BR"), again.getResources().getConfiguration().locale);
        assertEquals("Tema", text(again, R.id.btn_change_theme));
        // Index 0 switches back to English.
        chooseLanguage(again, 0);
        assertEquals("Language", text(again, R.id.btn_language));
        click(again, R.id.layout_sleep_mode);
        next(again, SmartSleepModeActivity.class);
    }

    /** Taps the language at index in the settings' language dialog; gives how many it offers. */
    private static int chooseLanguage(SmartSettingActivity settings, int index) {
        click(settings, R.id.layout_language);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.getRecyclerView();
        // Scrolls first so the row at index gets bound; without a bound row the holder lookup
        // finds nothing.
        languages.scrollToPosition(index);
        Device.waitFor(() -> languages.findViewHolderForAdapterPosition(index) != null);
        click(languages.findViewHolderForAdapterPosition(index).itemView);
        // The adapter's item count is the number of languages the dialog offers.
        return languages.getAdapter().getItemCount();
    }
}
