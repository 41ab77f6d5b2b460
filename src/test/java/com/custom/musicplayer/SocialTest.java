/*
 * Drives the social screen through real activities under Robolectric, with the account to sign in
 * with given by a system property keyed by LoginManager.ACCOUNT_PROPERTY. The property holds three
 * '|'-separated fields, and when it is unset the sign-in comes back as a failure. The signIn
 * helper builds the FacebookActivity the screen asked for and hands its result back, so each test
 * sees how the screen reacts to a real activity result. The property is cleared after every test
 * so no account carries over into the next one.
 */
package com.custom.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Social. */
public class SocialTest extends AppTest {
    @After
    public void signOut() {
        System.clearProperty(LoginManager.ACCOUNT_PROPERTY);
    }

    @Test
    public void signInShowsAndKeepsProfileAndLinksStartTheirIntents() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_share);
        SmartSocialActivity social = next(main, SmartSocialActivity.class);
        // The version label is filled in after start-up, so it is read only once it is non-empty.
        Device.waitFor(() -> !text(social, R.id.tv_version).isEmpty());
        assertEquals("Version 1.0", text(social, R.id.tv_version));
        assertEquals(View.VISIBLE, social.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.GONE, social.findViewById(R.id.layout_social).getVisibility());

        // Fields are id|name|email, as the checks below read them: the id goes into the avatar URL
        // and Prefs.getFbId, the name into tv_name_fb, the email into the "email" key of
        // music_prefs.
        System.setProperty(LoginManager.ACCOUNT_PROPERTY, "1000123|Ann Lee|ann@example.com");
        signIn(social);
        // The loader's URI ends in a size suffix, so "...type=large_120x120" is cut back to
        // "...type=large_" before it is compared.
        assertEquals("https://graph.facebook.com/1000123/picture?type=large_",
                ImageLoader.getInstance().getLoadingUriForView((ImageView) social.findViewById(R.id.img_avatar))
                        .replaceAll("_\\d+x\\d+$", "_"));
        assertEquals("Ann Lee", text(social, R.id.tv_name_fb));
        assertEquals(View.VISIBLE, social.findViewById(R.id.layout_social).getVisibility());
        assertEquals(View.GONE, social.findViewById(R.id.login_button).getVisibility());
        assertEquals("1000123", Prefs.getFbId(social));
        assertEquals("ann@example.com", social.getSharedPreferences("music_prefs", Context.MODE_PRIVATE).getString("email", null));

        // Each assertView call takes the next started intent, so the clicks and the checks must
        // stay in this order.
        click(social, R.id.layout_rate_me);
        assertView(social, "https://play.google.com/store/apps/details?id=com.custom.musicplayer");
        assertTrue(Prefs.isRateApp(social));
        // Html.fromHtml turns the icon string into the plain text the indicator shows, so the
        // comparison is made on rendered text and not on markup.
        assertEquals(Html.fromHtml(social.getString(R.string.icon_chevron_right)).toString(), text(social, R.id.img_indicator1));
        click(social, R.id.layout_new_game);
        assertView(social, "https://play.google.com/store/apps/developer?id=ExampleDeveloper");
        click(social, R.id.layout_email);
        // The address is read from the scheme-specific part of the mailto URI, not from an extra.
        Intent mail = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@developer.example", mail.getData().getSchemeSpecificPart());
        assertEquals(social.getString(R.string.info_report_bug), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // the profile is kept: the screen opened again shows it without signing in
        back(social);
        click(main, R.id.layout_share);
        SmartSocialActivity again = next(main, SmartSocialActivity.class);
        Device.waitFor(() -> !text(again, R.id.tv_version).isEmpty());
        assertEquals("Ann Lee", text(again, R.id.tv_name_fb));
        assertEquals(View.GONE, again.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void cancelledSignInShowsErrorAndDigitOnlyProfileIsReplaced() throws Exception {
        SmartSocialActivity social = Robolectric.buildActivity(SmartSocialActivity.class).setup().get();
        Device.waitFor(() -> !text(social, R.id.tv_version).isEmpty());
        // No account property is set here, so the sign-in fails: an error toast is shown and the
        // button stays on screen.
        signIn(social);
        assertEquals(social.getString(R.string.info_login_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, social.findViewById(R.id.login_button).getVisibility());

        System.setProperty(LoginManager.ACCOUNT_PROPERTY, "42|12345|999");
        signIn(social);
        assertEquals(social.getString(R.string.title_unknown), text(social, R.id.tv_name_fb));
        assertEquals("fb_42@users.example", social.getSharedPreferences("music_prefs", Context.MODE_PRIVATE)
                .getString("email", null));
    }

    /** Taps the sign-in button; the sign-in screen answers and its answer is handed back. */
    private static void signIn(SmartSocialActivity social) {
        click(social, R.id.login_button);
        // Takes the request the screen started for a result, which must target FacebookActivity.
        ShadowActivity.IntentForResult request = shadowOf(social).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        // The sign-in activity is built from the same intent, so it works on the request as the
        // screen sent it.
        Activity signIn = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        // The result is handed back against the request's intent, so the screen matches it to its
        // own request code.
        shadowOf(social).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // Runs the callbacks the result posted to the main looper, so the checks that follow see
        // the updated views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertView(Activity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
