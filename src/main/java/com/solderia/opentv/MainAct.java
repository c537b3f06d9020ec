/*
 * Launch screen that either refreshes the channel list from the stored server URL or shows a login
 * form, depending on whether the local media database holds channels and on reset or import flags
 * in the starting Intent. onCreate applies preferences, keeps the screen on, may start an
 * UpdateTask, then runs setUp before openDatabase, because databaseExists must be read from disk
 * before the helper opens the file. Key handling gives remote-control navigation: the D-pad moves
 * focus among the login fields and links, Back asks before exiting and Menu or Right opens the
 * options menu. The menu leads to preferences, the About dialog or a new download.
 */
package com.solderia.opentv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import com.solderia.opentv.login.LoginForm;
import com.solderia.opentv.appupdate.UpdateTask;
import com.solderia.opentv.database.MediaDbHelper;
import com.solderia.opentv.database.model.ChannelDao;
import com.solderia.opentv.database.model.SettingDao;
import com.solderia.opentv.expendableList.ListGenerator;
import com.solderia.opentv.update.MediaDownloadTask;

public class MainAct extends Activity {
	
	private ProgressDialog mDialog;
        private LoginForm mLoginForm;
        private Button mStartButton;
        private EditText mUserField; 
        private EditText mPasswordField;
        private TextView mEulaLink;
        private TextView mHelpLink;
        private UpdateTask mLoadTask;
        /**
         * Set only by checkDatabaseExists; it stays false until setUp runs, so openDatabase and
         * isDatabaseEmpty give correct answers only after that call.
         */
        private boolean databaseExists = false;
	
	/**
	 * findViews has to run before any key press, since onKeyDown dereferences the fields it fills.
	 */
	private void setUp(){
            
            setupActionBar();
            findViews();
            checkDatabaseExists();
        }
        
        private void findViews(){
            mStartButton = findViewById(R.id.button_start);
            mUserField = findViewById(R.id.reg_user);
            mPasswordField = findViewById(R.id.reg_passwd);
            mEulaLink = findViewById(R.id.link_eula);
            mHelpLink = findViewById(R.id.link_to_help);
        }
        
        private void setupActionBar(){
            // Se define el color del ActionBar

            ColorDrawable myColor = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this, R.color.actionbar));
            // A theme without an action bar makes getActionBar return null, and then the color is
            // simply not applied.
            if (this.getActionBar() != null)
                this.getActionBar().setBackgroundDrawable(myColor);
        }
                
        /**
         * Reads the setting stored under the DAO's urlKey; both startUpdate call sites pass this
         * value.
         */
        private String getServerUrl(){
            SettingDao mSettings = new SettingDao(this);
            return mSettings.findByOption(mSettings.urlKey).getValue();
        }
	
	/**
	 * When the file was missing at launch, the new helper also gets initSettings; otherwise it is
	 * only constructed, with the same name and number.
	 */
	private void openDatabase(){
		if (!databaseExists){
                        new MediaDbHelper(this, "media.db", 3).initSettings();
		}
                else {
                        new MediaDbHelper(this, "media.db", 3);
                }
	}
	
	/**
	 * The extra tells OpenTvPrefs to come back here on Back instead of opening the channel list;
	 * finish ends this instance, so a fresh MainAct is started later.
	 */
	private void openPrefs(){
		Intent mOpenPrefs = new Intent(this, OpenTvPrefs.class);
		mOpenPrefs.putExtra(PREF_FROM_MAIN, true);
		startActivity(mOpenPrefs);
		finish();
	}
        
        /**
         * Checked before openDatabase builds its helper, so the flag describes the state at launch
         * and chooses whether initSettings runs.
         */
        private void checkDatabaseExists(){
            File dbFile = getDatabasePath("media.db");
            databaseExists = dbFile.exists();
        }
	
	/**
	 * Intent extra key that OpenTvPrefs.onKeyDown reads to choose its return screen.
	 */
	public static String PREF_FROM_MAIN = "pref_from_main";
        
        public void startLoadTask(){
            mLoadTask = new UpdateTask(this);
            mLoadTask.execute();
        }
	
	public void setProgressDialog(ProgressDialog dialog){
		mDialog = dialog;
	}
	
	public void setLoginForm(LoginForm loginForm){
		mLoginForm = loginForm;
	}
	
	/**
	 * Each call builds a new MediaDownloadTask for the given URL.
	 */
	public void startUpdate(String url){
		new MediaDownloadTask(this).startUpdate(url);
	}
	
	/**
	 * A database missing at launch counts as empty without a query; otherwise the channel count
	 * decides, e.g. 0 gives true and 5 gives false.
	 */
	public boolean isDatabaseEmpty(){
		
		if (!databaseExists){
			return true;
		}
		ChannelDao mDB = new ChannelDao(this);
		if (mDB.count() <= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Skips when no dialog is set or it is not showing; called from onDestroy so a visible dialog
	 * is not left on a destroyed window.
	 */
	public void dismissProgress(){
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}
	
        public AlertDialog.Builder buildAboutDialog(){
            String title = this.getResources().getString(R.string.about);
            String message = this.getResources().getString(R.string.about_msg);
            return new AlertDialog.Builder(this)
                    .setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.yes, new AboutOkListener(this))
                    .setIcon(android.R.drawable.ic_dialog_info);
        }
        
        /**
         * With setCancelable(false) the prompt closes only through its buttons; note that Exit is
         * the negative button and Cancel the positive one.
         */
        public void showExitDialog(){
            AlertDialog.Builder mStopDialog= new AlertDialog.Builder(this);
            mStopDialog.setMessage(R.string.exit_msg)
                       .setCancelable(false)
                       .setNegativeButton(R.string.exit, new ExitConfirmListener(this))
                       .setPositiveButton(R.string.cancel, new ExitCancelListener(this));
            
            AlertDialog alert = mStopDialog.create();
            alert.show();
        }
	
	public ProgressDialog getProgressDialog(){
		return mDialog;
	}
	
	public LoginForm getLoginForm(){
		return mLoginForm;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SettingsHelper.applyPreferences(this);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.act_main);
            // The dialog exists before the load task starts, so getProgressDialog has one to
            // return.
            setProgressDialog(new ProgressDialog(this));

            // The UpdateTask runs only on a normal launch, when neither the reset nor the import
            // extra is true.
            if (!getIntent().getBooleanExtra(ListGenerator.RESET_APP_KEY, false) &&
                !getIntent().getBooleanExtra(ListGenerator.IMPORT_NEW_FILE_KEY, false))
                startLoadTask();
            setUp();
            openDatabase();
            // Channels present and neither extra set: the view is swapped for the background
            // layout and a download starts; e.g. a reset launch reaches the login form even with
            // channels stored.
            if (!isDatabaseEmpty() && !getIntent().getBooleanExtra(ListGenerator.IMPORT_NEW_FILE_KEY, false) &&
                !getIntent().getBooleanExtra(ListGenerator.RESET_APP_KEY, false)){
                    setContentView(R.layout.background);
                    startUpdate(getServerUrl());
            }
            else{
                // On reset, config items are saved before the LoginForm is built, and the form is
                // filled from configValues only when they are non-null.
                if (getIntent().getBooleanExtra(ListGenerator.RESET_APP_KEY, false))
                    ListGenerator.saveConfigItems();
                
                setLoginForm(new LoginForm(this));
 
                if (getIntent().getBooleanExtra(ListGenerator.RESET_APP_KEY, false) && ListGenerator.configValues != null)
                    getLoginForm().fillCredentials(ListGenerator.configValues);
                
            }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// The first menu item is enabled only when the database holds channels.
		if (!isDatabaseEmpty()){
			menu.getItem(0).setEnabled(true);
		}
		else{
			menu.getItem(0).setEnabled(false);
		}
		return true;
	}
	
	@Override
	protected void onDestroy(){
		dismissProgress();
		super.onDestroy();
	}
        
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event){
            // Back never finishes the activity directly; the exit prompt decides.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeOptionsMenu();
                this.showExitDialog();
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
                // Up from the user field or either link goes to the start button, or to the
                // password field when the button is disabled; password goes to user and start goes
                // to password.
                if (mUserField.isFocused() || mEulaLink.isFocused() || mHelpLink.isFocused()){
                    if (mStartButton.isEnabled())
                        mStartButton.requestFocus();
                    else 
                        mPasswordField.requestFocus();
                    return true;
                }
                else if (mPasswordField.isFocused()){
                    mUserField.requestFocus();
                    return true;
                }
                else if (mStartButton.isFocused()){
                    mPasswordField.requestFocus();
                    return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                // Down cycles user, password, start and back to user, skipping the start button
                // while it is disabled.
                if (mUserField.isFocused()){
                    mPasswordField.requestFocus();
                    return true;
                }
                else if (mPasswordField.isFocused()){
                    if (mStartButton.isEnabled())
                        mStartButton.requestFocus();
                    else 
                        mUserField.requestFocus();
                    return true;
                }
                else if (mStartButton.isFocused()){
                    mUserField.requestFocus();
                    return true;
                }   
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                // Left moves from the EULA link to the help link; from anywhere else it shows a
                // reminder toast and focuses the EULA link.
                if (mEulaLink.isFocused()){
                    mHelpLink.requestFocus();
                }
                else {
                    String toast = this.getResources().getString(R.string.toast_read_eula);
                    toast += " ";
                    toast += this.getResources().getString(R.string.user_agreement);
                    Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
                    mEulaLink.requestFocus();
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                this.openOptionsMenu();
            }
            else if (keyCode != KeyEvent.KEYCODE_MENU){
                // Other keys, such as volume, get the default handling; Menu opens on key-up.
                return super.onKeyDown(keyCode, event);
            }
            // Up and Down with focus elsewhere, and Menu key-down, are consumed here too, so they
            // get no default handling.
            return true;
        }
        
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // The menu opens on key-up, and the event still goes on to super.
            if (keyCode == KeyEvent.KEYCODE_MENU){
        	this.openOptionsMenu();
            }
        	
        	return super.onKeyUp(keyCode, event);
        }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            boolean isDone = false;
            // Each handled item returns true through isDone; unknown ids go to super.
            switch (item.getItemId()) {
                
                case R.id.item_prefs:
                    this.openPrefs();
                    isDone = true;
                    break;
                    
                case R.id.item_help:
                    this.buildAboutDialog().show();
                    isDone = true;
                    break;
                    
                case R.id.item_channel_list:
                    // Downloads the channel list again from the stored server URL.
                    this.startUpdate(getServerUrl());
                    isDone = true;
                    break;
                    
                default:
                    return super.onOptionsItemSelected(item);
            }
            return isDone;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
