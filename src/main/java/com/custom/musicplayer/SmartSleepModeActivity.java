/*
 * Lets the user set a sleep timer in minutes and passes each change on through sendServiceAction.
 * Zero means off, the counter is capped at 120 with a step of 5, and the edit dialog accepts any
 * whole number up to 120. The layout is set in onCreate, but views are themed and wired only in
 * onDataReady, so counterView, infoView and resetView stay null until then. Every path that
 * changes the count ends in updateSleepTimer with save set to true, which stores the value in
 * Prefs. These paths are a tap on the screen, the reset icon, the direction icons and the edit
 * dialog. The stored value is read back into the counter when the screen opens.
 */
package com.custom.musicplayer;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qklabs.counter.view.CounterView;

import unnamed.Prefs;
import unnamed.StringUtils;

public class SmartSleepModeActivity extends SmartFragmentActivity implements View.OnClickListener, SmartFragmentActivity.ConnectivityListener {
    public static final String TAG = SmartSleepModeActivity.class.getSimpleName();
    // Sleep timer
    private CounterView counterView;
    /**
     * Its text is written only by updateSleepTimer; onDataReady just styles it.
     */
    private TextView infoView;
    private MaterialDesignIconView resetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_mode);
        currentScreen = "SleepModeScreen";
        // View setup happens in onDataReady rather than here.
        loadData();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        // Title
        setActionBarTitleRes(R.string.title_sleep_mode);
        setupBackground();
        TextView guideView = (TextView) findViewById(R.id.tv_guide_sleep);
        guideView.setTypeface(regularTypeface);
        guideView.setSelected(true);
        guideView.setTextColor(headlineColor);
        // Info
        infoView = (TextView) findViewById(R.id.tv_info_sleep);
        infoView.setTypeface(regularTypeface);
        infoView.setSelected(true);
        infoView.setTextColor(themeConfig.getOverlayTextColor());
        infoView.setBackgroundColor(themeConfig.getOverlayColor());
        // Edit
        MaterialDesignIconView editView = (MaterialDesignIconView) findViewById(R.id.edit);
        editView.setTextColor(headlineColor);
        editView.setOnClickListener(this);
        // Reset
        resetView = (MaterialDesignIconView) findViewById(R.id.reset);
        resetView.setTextColor(headlineColor);
        resetView.setOnClickListener(this);
        // Direction
        tintViewById(R.id.direction_up, headlineColor, R.drawable.ic_add_circle_white_36dp, false);
        tintViewById(R.id.direction_down, headlineColor, R.drawable.ic_remove_circle_white_36dp, false);
        // Counter
        counterView = (CounterView) findViewById(R.id.counter);
        // Restores the stored minutes into the counter; the 120 cap set next is the same bound the
        // edit dialog checks.
        counterView.setCount(Prefs.getSleepTime(this), true);
        counterView.setTextColor(headlineColor);
        counterView.setMaxCount(120);
        counterView.setStepCount(5);

        findViewById(R.id.layout_root).setOnClickListener(this);
        // Shows the stored value with save set to false, so opening the screen neither rewrites
        // Prefs nor sends the service action.
        updateSleepTimer(Prefs.getSleepTime(this), false);
        loadFacebookBanner();
        // Registered so the banner can reload when connectivity returns, as handled in
        // onConnectivityChanged.
        registerConnectivityListener(this);
    }

    /**
     * Shows the timer text and, when save is true, stores it and notifies the service. 0 shows
     * OFF. 1 uses the singular format, and any other value such as 45 fills format_minutes with
     * "45". Negative values would also take the singular branch.
     */
    private void updateSleepTimer(int time, boolean save) {
        if (time == 0) {
            // Sleep mode: OFF
            infoView.setText(getString(R.string.title_off).toUpperCase());
        } else {
            String timer;
            if (time <= 1) {
                timer = String.format(getString(R.string.format_minute), String.valueOf(time));
            } else {
                timer = String.format(getString(R.string.format_minutes), String.valueOf(time));
            }
            infoView.setText(String.format(getString(R.string.format_info_sleep_mode), timer));
        }
        // Persist the timer and send the update action
        if (save) {
            Prefs.setSleepTime(this, time);
            sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow finishes the activity, but the result of super is still
            // returned.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Back finishes this activity directly and returns true, so the event is consumed and
            // super never sees it.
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
            // A tap anywhere on the root lets the counter handle the touch, then the resulting
            // count is shown and saved.
            case R.id.layout_root:
                counterView.handleTouch(true);
                updateSleepTimer(counterView.getCount(), true);
                break;
            case R.id.edit:
                showEditTimeDialog();
                break;
            case R.id.reset:
                // Reset drops the count to 0, which updateSleepTimer shows as OFF and stores.
                counterView.setCount(0, true);
                updateSleepTimer(counterView.getCount(), true);
                break;
            case R.id.direction_up:
                // The direction is set before handleTouch so that the touch moves the count that
                // way; the down case below follows the same order.
                counterView.setDirection(CounterView.Direction.UP);
                counterView.handleTouch(false);
                updateSleepTimer(counterView.getCount(), true);
                break;
            case R.id.direction_down:
                counterView.setDirection(CounterView.Direction.DOWN);
                counterView.handleTouch(false);
                updateSleepTimer(counterView.getCount(), true);
                break;
        }
    }

    /**
     * Opens a number field prefilled with the current count; saving runs the checks in the
     * positive callback before the counter changes.
     */
    public void showEditTimeDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.dialog_edit_text, null);
        View dividerView = customView.findViewById(R.id.divider);
        final EditText editText = (EditText) customView.findViewById(R.id.ed_name);
        editText.setTextColor(headlineColor);
        // The hint states the 120-minute cap, the same bound the positive callback enforces.
        editText.setHint(String.format(getString(R.string.format_max_time), String.valueOf(120)));
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        editText.setText(String.valueOf(counterView.getCount()));
        dividerView.setBackgroundColor(accentColor);
        // Init dialog builder
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // Set background
        if (primaryDarkColor != 0) {
            builder.backgroundColor(primaryDarkColor);
        }
        // Title
        builder.title(R.string.title_sleep_mode);
        builder.titleColor(headlineColor);
        // Body
        builder.contentColor(bodyColor);
        // Custom view
        builder.customView(customView, false);
        builder.positiveColor(accentColor);
        builder.positiveText(R.string.title_save);
        builder.autoDismiss(true);
        builder.typeface(regularTypeface, regularTypeface);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                String timeString = editText.getText().toString();
                // Checks run in order: empty text, then non-numeric text, then the 120 cap, and
                // each failure only shows a toast and leaves the timer unchanged. For example, 150
                // shows the cap message, while 45 sets the counter to 45, shows it and saves it.
                if (StringUtils.isEmpty(timeString)) {
                    showToastRes(R.string.info_empty);
                } else if (!StringUtils.isNumeric(timeString)) {
                    showToastRes(R.string.info_number_incorrect);
                } else {
                    // If parseInt throws, the exception is printed and the timer stays as it was.
                    try {
                        int time = Integer.parseInt(timeString);
                        if (time > 120) {
                            showToast(String.format(getString(R.string.format_max_time), String.valueOf(120)));
                        } else {
                            counterView.setCount(time, true);
                            // Apply timer
                            updateSleepTimer(counterView.getCount(), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        MaterialDialog dialog = builder.build();
        // Set before show so the soft keyboard opens together with the dialog and the number can
        // be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    @Override
    public void onConnectivityChanged(boolean hasConnection) {
        // Only a regained connection reloads the banner; losing it changes nothing.
        if (hasConnection) {
            loadFacebookBanner();
        }
    }
}
