/*
 * Shows a themed social screen with a Facebook profile or login button and like, share and send
 * buttons. It also has rows for rating the app, inviting friends, opening the developer store page
 * and emailing a bug report. Views are wired in onDataReady after loadData, while the
 * CallbackManager is made first in onCreate because onActivityResult feeds login results into it.
 * Stored Prefs drive the display: the saved Facebook id decides whether showProfile shows the
 * avatar and name or the login button, and the rate flag picks the indicator icon. A successful
 * login fetches name, id and email asynchronously, saves them, then calls showProfile again.
 */
package com.custom.musicplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.SendButton;
import com.facebook.share.widget.ShareButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.IntentHelper;
import unnamed.MenuConfig;
import unnamed.Network;
import unnamed.Prefs;
import unnamed.StringUtils;

public class SmartSocialActivity extends SmartFragmentActivity implements View.OnClickListener, MenuConfig, SmartFragmentActivity.ConnectivityListener {
    public static final String TAG = SmartSocialActivity.class.getSimpleName();

    /**
     * Holds the avatar and name, and is visible only while a Facebook id is stored, at which time
     * the login button is hidden.
     */
    private RelativeLayout socialLayout;
    private ImageView avatarView;
    private MaterialDesignIconView indicatorIcon;
    private TextView nameFbView;
    /**
     * Each id is tinted with the theme divider color in onDataReady.
     */
    public static final int[] dividerIds = new int[]{
            R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4,
            R.id.divider5, R.id.divider6,
    };

    /**
     * Every id here is cast to MaterialDesignIconView and given the theme icon color;
     * img_indicator1 is left out because updateRateIndicator colors it by rate state.
     */
    public static final int[] iconIds = new int[]{
            R.id.ic_rate_meapp, R.id.ic_share_meapp, R.id.img_indicator2,
            R.id.ic_more_game, R.id.img_indicator3, R.id.ic_email, R.id.img_indicator4,
    };
    /**
     * Each of these gets the home headline color and the regular typeface in onDataReady.
     */
    public static final int[] textIds = new int[]{
            R.id.tv_appname, R.id.tv_rate_us, R.id.tv_share, R.id.tv_new_game,
            R.id.tv_email,
    };
    /**
     * Facebook
     */
    private LoginButton loginButton;
    private LikeView likeView;
    private ShareButton shareButton;
    private SendButton sendButton;
    private DisplayImageOptions imageOptions;
    private boolean loginCallbackRegistered;
    /**
     * Read permissions passed to LoginManager; filled at the end of onDataReady.
     */
    private ArrayList<String> permissions;
    /**
     * Created in onCreate and fed by onActivityResult so that the registered login callback
     * receives its outcome.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        // Created before loadData so it exists by the time any activity result is forwarded.
        callbackManager = CallbackManager.Factory.create();
        loadData();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setActionBarTitleRes(R.string.info_connect_with_your_friend);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        currentScreen = "SocialScreen";
        setupBackground();
        loadFacebookBanner();
        registerConnectivityListener(this);
        // Avatar options include a placeholder while loading, memory and disk caching, EXIF
        // orientation, and a RoundedBitmapDisplayer with a 1000-pixel corner radius.
        imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_rec_music_default)
                .displayer(new RoundedBitmapDisplayer(1000))
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        // Divider
        for (int dividerId : dividerIds) {
            findViewById(dividerId).setBackgroundColor(themeConfig.getDividerColor());
        }
        // Icons
        for (int iconId : iconIds) {
            MaterialDesignIconView icon = (MaterialDesignIconView) findViewById(iconId);
            icon.setTextColor(themeConfig.getIconColor());
        }
        // Text
        for (int textId : textIds) {
            TextView settingsText = (TextView) findViewById(textId);
            settingsText.setTextColor(themeConfig.getHomeHeadlineColor());
            settingsText.setTypeface(this.regularTypeface);
        }
        indicatorIcon = (MaterialDesignIconView) findViewById(R.id.img_indicator1);
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(String.format(getString(R.string.info_version_format1), Network.getVersionName(this)));
        tvVersion.setTypeface(this.regularTypeface);
        tvVersion.setTextColor(themeConfig.getHomeHeadlineColor());
        // Name fb
        nameFbView = (TextView) findViewById(R.id.tv_name_fb);
        nameFbView.setTypeface(boldTypeface);
        nameFbView.setTextColor(themeConfig.getHomeHeadlineColor());
        // Avatar
        avatarView = (ImageView) findViewById(R.id.img_avatar);
        socialLayout = (RelativeLayout) findViewById(R.id.layout_social);
        findViewById(R.id.layout_rate_me).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_new_game).setOnClickListener(this);
        findViewById(R.id.layout_email).setOnClickListener(this);
        // Login button
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        likeView = (LikeView) findViewById(R.id.btn_like);
        likeView.setLikeViewStyle(LikeView.Style.BUTTON);
        // Share button
        shareButton = (ShareButton) findViewById(R.id.btn_share);
        sendButton = (SendButton) findViewById(R.id.btn_send);
        //Rate
        updateRateIndicator();
        // showProfile reads only stored Prefs, so a user who logged in earlier sees the profile
        // without a new request.
        showProfile();
        setupShareButton();
        setupSendButton();
        setupLikeView();
        // Built after all views are wired; startLogin hands this list to LoginManager, and the
        // login button gets its click listener only in this method.
        permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
    }

    /**
     * A stored rate flag shows a chevron in the theme icon color; otherwise a warning icon is
     * drawn in pink.
     */
    private void updateRateIndicator() {
        indicatorIcon.setText(Html.fromHtml(getString(Prefs.isRateApp(this) ? R.string.icon_chevron_right : R.string.icon_warning)));
        if (Prefs.isRateApp(this)) {
            indicatorIcon.setTextColor(themeConfig.getIconColor());
        } else {
            indicatorIcon.setTextColor(getResources().getColor(R.color.pink));
        }
    }

    private void showProfile() {
        // An empty stored id means no login yet, so the profile block is hidden and the login
        // button shown; a stored id gives the reverse.
        if (StringUtils.isEmpty(Prefs.getFbId(this))) {
            // Hide social
            socialLayout.setVisibility(View.GONE);
            // Show login button
            loginButton.setVisibility(View.VISIBLE);
        } else {
            socialLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            // The avatar is loaded through ImageLoader with imageOptions from the Graph picture
            // endpoint for the stored id, and the name comes from Prefs, not from a new request.
            String url = String.format("https://graph.facebook.com/%1$s/picture?type=large", Prefs.getFbId(this));
            ImageLoader.getInstance().displayImage(url, avatarView, imageOptions);
            nameFbView.setText(Prefs.getName(this));
        }
    }

    private void setupShareButton() {
        // The content is attached once at setup, so tapping the share button posts this link with
        // the app name as title and the share string as description.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentDescription(getString(R.string.info_share))
                .setContentTitle(getString(R.string.app_name))
                .setContentUrl(Uri.parse("https://www.facebook.com/"))
                .build();
        shareButton.setShareContent(content);
    }

    private void setupSendButton() {
        // Same link, title and description as the share button, plus a preview image.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentDescription(getString(R.string.info_share))
                .setImageUrl(Uri.parse("https://images.example/app_preview.png"))
                .setContentTitle(getString(R.string.app_name))
                .setContentUrl(Uri.parse("https://www.facebook.com/"))
                .build();
        sendButton.setShareContent(content);
    }

    private void setupLikeView() {
        // Points the like button at a page object.
        likeView.setObjectIdAndType("https://www.facebook.com/", LikeView.ObjectType.PAGE);
    }

    private void inviteFriends() {
        // When the invite dialog cannot be shown, the tap does nothing.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://www.facebook.com/")
                    .setPreviewImageUrl("https://images.example/app_preview.png")
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity, but the result of super is still returned.
            case android.R.id.home:
                closeScreen();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeScreen() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the avatar display options once the activity is destroyed.
        imageOptions = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Back finishes the activity and consumes the event.
            case KeyEvent.KEYCODE_BACK:
                closeScreen();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The share row opens the app invite dialog, not the share button's content.
            case R.id.layout_share:
                inviteFriends();
                break;
            case R.id.login_button:
                startLogin();
                break;
            case R.id.layout_rate_me:
                // Rate me
                IntentHelper.openUrl(this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
                // Marked as rated as soon as the store page is opened. updateRateIndicator
                // refreshes the indicator at once.
                Prefs.setRateApp(this, true);
                updateRateIndicator();
                break;
            case R.id.layout_new_game:
                // Developer page
                IntentHelper.openUrl(this, "https://play.google.com/store/apps/developer?id=ExampleDeveloper");
                break;
            // Opens an email through IntentHelper, using the report-bug string.
            case R.id.layout_email:
                // Start mail
                IntentHelper.sendEmail(this, "contact@developer.example", getString(R.string.info_report_bug), null);
                break;
        }
    }

    /**
     * The loginCallbackRegistered guard registers the callback only on the first call in this
     * activity instance, so repeated taps do not stack callbacks. The login itself starts on every
     * call.
     */
    private void startLogin() {
        if (!loginCallbackRegistered) {
            loginCallbackRegistered = true;
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // A null result is ignored; otherwise the login button hides at once, before
                    // the profile request returns.
                    if (loginResult != null) {
                        AccessToken token = AccessToken.getCurrentAccessToken();
                        loginButton.setVisibility(View.GONE);
                        // Requests the user's own profile with the current token; executeAsync
                        // does not block, and onCompleted handles the reply.
                        GraphRequest graphRequest = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // optString gives an empty string for a missing field, so none of
                                // these three values is null.
                                String name = object.optString("name");
                                String id = object.optString("id");
                                String email = object.optString("email");
                                // A numeric name is replaced with the unknown title, and a numeric
                                // email is replaced with an address built from the id.
                                if (StringUtils.isNumeric(name)) {
                                    name = getString(R.string.title_unknown);
                                }
                                if (StringUtils.isNumeric(email)) {
                                    email = "fb_" + id + "@users.example";
                                }
                                // Save info
                                Prefs.setEmail(SmartSocialActivity.this, email);
                                Prefs.setFbId(SmartSocialActivity.this, id);
                                // All three are saved before showProfile runs, because showProfile
                                // reads the id and name back from Prefs.
                                Prefs.setName(SmartSocialActivity.this, name);
                                // Show the profile
                                showProfile();
                            }
                        });
                        graphRequest.executeAsync();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel and error show the same toast, and the login button stays visible
                    // because it is hidden only on success.
                    showToastRes(R.string.info_login_error);
                }

                @Override
                public void onError(FacebookException exception) {
                    showToastRes(R.string.info_login_error);
                }
            });
        }
        // Runs on every call, whether or not the callback was just registered; the outcome arrives
        // later through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what delivers the login outcome to the registered
        // FacebookCallback.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectivityChanged(boolean hasConnection) {
        // The banner reloads only when the connection comes back.
        if (hasConnection) {
            loadFacebookBanner();
        }
    }
}
