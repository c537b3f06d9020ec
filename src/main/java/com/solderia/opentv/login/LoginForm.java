/*
 * Drives the login screen by finding its views and keeping the start button enabled only while a
 * username is typed and no lock-out is shown. It also wires the help, EULA and start handlers.
 * Failed tries are counted in the settings store. checkLimit reads that count and records an
 * exceed level, and from the fifth try on it starts a LimitCheckTask with a growing wait. buildUrl
 * and registerUrl turn the typed credentials into the stored server URL that the start button
 * uses.
 */
package com.solderia.opentv.login;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solderia.opentv.MainAct;
import com.solderia.opentv.R;
import com.solderia.opentv.database.model.Setting;
import com.solderia.opentv.database.model.SettingDao;
import com.solderia.opentv.update.LimitCheckTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginForm implements TextWatcher {
    EulaDialog eulaDialog;
    MainAct activity;
    private EditText usernameField;
    private SettingDao store;
    /**
     * These set the lock-out ladder. The fifth failed try waits limitSecond seconds, the sixth
     * limitThird, the seventh limitFourth (900) and the eighth or later limitFifth (3600). They
     * are constant fields, which lets logLimitExceeded use them as switch cases.
     */
    private final int limitFirst = 5;
    private final int limitSecond = 15;
    private final int limitThird = 90;
    private final int limitFourth = 15 * 60;
    private final int limitFifth = 60 * 60;
    private Button startButton;
    private TextView errorMessage;
    private TextView helpLink;
    private TextView eulaLink;
    private TextView eulaNotice;
    private EditText passwordField;


    /**
     * Views must be looked up before any setup step uses them. The button starts disabled until
     * onTextChanged sees a username. checkLimit(false) reapplies any lock-out stored from earlier
     * failed tries without adding a new one.
     */
    public LoginForm(MainAct activity) {
        this.activity = activity;
        store = new SettingDao(activity);
        eulaDialog = new EulaDialog(activity);
        startButton = activity.findViewById(R.id.button_start);
        errorMessage = activity.findViewById(R.id.error_msg);
        usernameField = activity.findViewById(R.id.reg_user);
        passwordField = activity.findViewById(R.id.reg_passwd);
        helpLink = activity.findViewById(R.id.link_to_help);
        eulaNotice = activity.findViewById(R.id.link_eula1);
        eulaLink = activity.findViewById(R.id.link_eula);


        setupEulaText();
        startButton.setEnabled(false);
        usernameField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        setupStartButton();
        setupHelpLink();
        setupEulaLink();
        checkLimit(false);
        setupFocusOrder();
    }

    /**
     * Stores the try count and an exceed level chosen by the wait length. Waits of 15, 90, 900 and
     * 3600 seconds map to store.valueOne through valueFour, and any other value, such as -1,
     * clears the level to null.
     */
    private void logLimitExceeded(int seconds, int count) {
        Setting exceed = new Setting(-1L, store.exceedKey, null, store.exceedHint);
        Setting tryCount = new Setting(-1L, store.limitTryKey, null, store.limitTryHint);
        tryCount.setValue(count + "");
        store.update(tryCount);
        switch (seconds) {
            case limitSecond:
                exceed.setValue(store.valueOne);
                store.update(exceed);
                break;
            case limitThird:
                exceed.setValue(store.valueTwo);
                store.update(exceed);
                break;
            case limitFourth:
                exceed.setValue(store.valueThree);
                store.update(exceed);
                break;
            case limitFifth:
                exceed.setValue(store.valueFour);
                store.update(exceed);
                break;
            default:
                exceed.setValue(null);
                store.update(exceed);
                break;
        }

    }

    /**
     * Joins a fixed scheme, host and port with the store's username and password prefixes and its
     * type suffix. URLEncoder turns a space into + and & into %26, so user a b&c becomes a+b%26c.
     * If UTF-8 encoding fails, the URL ends after the username prefix.
     */
    final String buildUrl() {
        String protocol = "https://";
        String host = "iptv.example";
        String port = "8000";
        String url = protocol + host + ":" + port +
                store.usernamePrefix;
        try {
            // Encoded, so that characters such as & # + or a space reach the server as typed.
            url += URLEncoder.encode(usernameField.getText().toString(), "UTF-8") +
                    store.passwordPrefix + URLEncoder.encode(passwordField.getText().toString(), "UTF-8") +
                    store.typeSuffix;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Down and up cycle through username, password and start. Right moves to the register menu
     * item and left to the EULA link.
     */
    private void setupFocusOrder() {
        // Order Down
        usernameField.setNextFocusDownId(R.id.reg_passwd);
        passwordField.setNextFocusDownId(R.id.button_start);
        startButton.setNextFocusDownId(R.id.reg_user);
        //  Order Up
        usernameField.setNextFocusUpId(R.id.button_start);
        passwordField.setNextFocusUpId(R.id.reg_user);
        startButton.setNextFocusUpId(R.id.reg_passwd);
        // Order Right
        usernameField.setNextFocusRightId(R.id.menu_register);
        passwordField.setNextFocusRightId(R.id.menu_register);
        startButton.setNextFocusRightId(R.id.menu_register);
        eulaLink.setNextFocusRightId(R.id.menu_register);

        // Order Left
        usernameField.setNextFocusLeftId(R.id.link_eula);
        passwordField.setNextFocusLeftId(R.id.link_eula);
        startButton.setNextFocusLeftId(R.id.link_eula);

    }

    private void setupEulaText() {
        String txt  = activity.getResources().getString(R.string.by_clicking) + " \"";
        txt += activity.getResources().getString(R.string.start_open_tv) + "\" ";
        eulaNotice.setText( txt);

    }

    /**
     * The lock-out is read from the start button's text. While that text begins with the
     * limit_exceed string, typing does not re-enable the button.
     */
    private boolean isLimitExceeded() {
        String message = startButton.getText().toString();
        return message.startsWith(activity.getResources().getString(R.string.limit_exceed));
    }

    private boolean hasUsername() {
        String user = usernameField.getText().toString();
        return user != null && user.length() > 0;
    }

    /**
     * A stored null counts as zero tries; a value that is not a number makes parseInt throw
     * NumberFormatException.
     */
    private int readTryCount() {
        Setting limitTry = store.findByOption(store.limitTryKey);
        String limitStr = limitTry.getValue();
        int count = 0;
        if (limitStr != null) {
            count = Integer.parseInt(limitStr);
        }
        return count;
    }

    private void setupHelpLink() {
        helpLink.setOnClickListener(new HelpClickListener(this));
    }

    /**
     * apply writes the username to the default preferences without blocking the caller.
     */
    private void saveUsername() {
        String prefname = "username";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(prefname, usernameField.getText().toString());
        ed.apply();

    }

    public void setupStartButton() {
        startButton.setOnClickListener(new StartClickListener(this));
    }

    /**
     * When failedTry is true, one is added to the stored count before the ladder is applied. For
     * example, a stored 6 plus a failed try gives 7, which records the 900-second level and starts
     * a 900-second LimitCheckTask. Counts under 5 only save the count and clear the exceed level.
     */
    public void checkLimit(boolean failedTry) {
        int count = readTryCount();
        if (failedTry) {
            count += 1;
        }

        if (count == limitFirst) {
            logLimitExceeded(limitSecond, count);
            new LimitCheckTask(limitSecond, activity, startButton).execute();
        } else if (count == limitFirst + 1) {
            logLimitExceeded(limitThird, count);
            new LimitCheckTask(limitThird, activity, startButton).execute();
        } else if (count == limitFirst + 2) {
            logLimitExceeded(limitFourth, count);
            new LimitCheckTask(limitFourth, activity, startButton).execute();
        } else if (count >= limitFirst + 3) {
            logLimitExceeded(limitFifth, count);
            new LimitCheckTask(limitFifth, activity, startButton).execute();
        } else {
            logLimitExceeded(-1, count);
        }
    }

    /**
     * Expects at least two entries, user then password. setText fires onTextChanged, so the button
     * state follows the filled values.
     */
    public void fillCredentials(String[] credentials) {
        usernameField.setText(credentials[0]);
        passwordField.setText(credentials[1]);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (hasUsername()) {
            errorMessage.setText("");
            if (!isLimitExceeded()) {
                startButton.setEnabled(true);
            }
        } else {
            errorMessage.setText(activity.getResources().getString(R.string.user_error));
            startButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Writing null values makes readTryCount return zero and clears the exceed level.
     */
    public void resetLimits() {
        Setting exceed = new Setting(-1L, store.exceedKey, null, store.exceedHint);
        Setting tryCount = new Setting(-1L, store.limitTryKey, null, store.limitTryHint);
        store.update(exceed);
        store.update(tryCount);
    }

    public void setupEulaLink() {
        eulaLink.setOnClickListener(new EulaLinkClickListener(this));
    }

    /**
     * Stores the built URL under store.urlKey and treats a result of 0 or more as success. Only
     * then is the username remembered in preferences.
     */
    public boolean registerUrl() {
        String url = buildUrl();
        Setting register = new Setting(-1L,
                store.urlKey,
                url,
                store.urlHint);
        long status = store.update(register);
        if (status >= 0) {
            saveUsername();
        }
        return status >= 0;
    }
}
