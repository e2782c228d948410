/*
 * Sends a player who has neither a saved photo nor the hasTakenSnapshot extra to CameraActivity
 * and finishes. Otherwise it loads options, owned weapons, level and credits from the "MyLevel"
 * preferences, hands the layout's views to GameView, and seeds its engine. It then builds the
 * weapon grid and starts billing setup before the intro animation. Weapon state moves from owned
 * (2) to affordable (1) or too dear (0) through loadWeapons, which reads the engine's credits.
 * saveProgress writes the same keys back on every onPause.
 */
package com.calvidor.killyourbestfriend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.killyourbestfriend.util.BillingCallback;
import com.calvidor.killyourbestfriend.util.BillingHelper;
import com.calvidor.killyourbestfriend.util.BillingStateListener;
import com.calvidor.killyourbestfriend.util.Purchasable;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * The launcher: intro, promo, the menu screen with the weapon shop, the dialogs, progress and the
 * store. The rounds themselves are played by the GameView's engine.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	public static final String logTag = "KillYourBestFriend";
	/**
	 * Weapon purchase dialogs use the weapon index, 0 to 16, as their dialog id, so these two ids
	 * must stay above the last weapon index.
	 */
	static final int DIALOG_CREDITS = 50, DIALOG_EXIT = 100;
	/**
	 * The weapons in grid order, and their prices; the first one is owned from the start.
	 */
	static final String[] weaponNames = { "Banana", "Screwdriver", "Knife", "Butcher", "Revolver", "P38", "Colt",
			"IB38", "Thompson", "MP40", "Axes", "Luger", "Shuriken", "PPSh", "MP44", "AK47", "FG42" };
	/**
	 * These prices match weaponNames by index, and the arrays must keep the same length because
	 * weaponLevels is sized from the names and the loops index both.
	 */
	static final int[] weaponPrices = { 0, 250, 500, 1000, 1500, 1750, 2000, 2250, 2500, 3000, 3500, 3750, 4000,
			4500, 4750, 5000, 6000 };

	/**
	 * Sound, music, vibration and the fourth option, as GameThread.setOptions reads them.
	 */
	boolean[] soundSettings = { true, true, true, true };
	SoundPool soundPool;
	/**
	 * These are the ids that SoundPool.load returned, and playSound passes them back.
	 */
	int soundFinger, soundCash;
	/**
	 * This stays null when the music option was off at creation, and onClick checks for that
	 * before pausing.
	 */
	MediaPlayer musicPlayer;
	SharedPreferences levelPrefs;
	int promoCount;
	int selectedWeapon;
	boolean launched = false;
	/**
	 * Per weapon: 2 owned, 1 affordable, 0 too dear.
	 */
	int[] weaponLevels = new int[weaponNames.length];
	/**
	 * loadWeapons clears and refills these same list objects, which are the ones passed to
	 * ImageTextAdapter in onCreate, in step with weaponLevels.
	 */
	ArrayList weaponLabels = new ArrayList();
	ArrayList weaponIcons = new ArrayList();
	ImageTextAdapter weaponAdapter;
	GameView gameView;
	GameThread gameState;
	BillingHelper billingHelper;
	BillingStateListener billingStateListener;
	BillingCallback billingCallback;
	BillingServiceConnection billingConnection;
	/**
	 * BillingHelper.store throws RemoteException while this is null, and every billing call then
	 * reports a failure.
	 */
	public com.a.a.a.b shopHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine draws the friend's photo on the character, so the photo comes first.
		if (getIntent().getStringExtra("hasTakenSnapshot") == null && !picture("KILLYOURBESTFRIEND.png").exists()) {
			// Finishing and returning here means no layout is set and gameState stays null, which
			// onPause relies on.
			startActivity(new Intent(this, CameraActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.main);
		// The tests read this same file, so the key names here and in saveProgress must not
		// change.
		levelPrefs = getSharedPreferences("MyLevel", Context.MODE_PRIVATE);
		for (int i = 0; i < soundSettings.length; i++) {
			soundSettings[i] = levelPrefs.getBoolean("option" + i, true);
		}
		for (int i = 0; i < weaponLevels.length; i++) {
			// The default i == 0 makes weapon 0 (price 0) owned on a first run; only 2 or 0 come
			// from storage, and loadWeapons then turns a 0 into 1 when affordable.
			weaponLevels[i] = levelPrefs.getBoolean("weapon" + i, i == 0) ? 2 : 0;
		}

		gameView = (GameView) findViewById(R.id.gameView);
		gameView.setActivity(this);
		gameView.leftImage = (ImageView) findViewById(R.id.leftImage);
		gameView.rightImage = (ImageView) findViewById(R.id.rightImage);
		gameView.messageText = (TextView) findViewById(R.id.messageText);
		gameView.amountText = (TextView) findViewById(R.id.amountText);
		gameView.titleText = (TextView) findViewById(R.id.titleText);
		gameView.highScoreText = (TextView) findViewById(R.id.highScoreText);
		gameView.statusText = (TextView) findViewById(R.id.statusText);
		gameView.scoreText = (TextView) findViewById(R.id.scoreText);
		gameView.timerText = (TextView) findViewById(R.id.timerText);
		gameView.leftButton = (Button) findViewById(R.id.leftButton);
		gameView.rightButton = (Button) findViewById(R.id.rightButton);
		gameView.itemGrid = (GridView) findViewById(R.id.itemGrid);
		// The engine is taken only after every view it uses has been handed to the GameView.
		gameState = gameView.getEngine();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Random random = new Random();
		// nextInt(n) gives 0 to n−1, so these arguments range from 1 to 7, 1 to 4 and 1 to 4; the
		// tests call setScreen again with 1, 1, 1 to fix them.
		gameState.setScreen(metrics.widthPixels, metrics.heightPixels, 1 + random.nextInt(7), 1 + random.nextInt(4),
				1 + random.nextInt(4));
		gameState.setOptions(soundSettings);
		gameState.setLevelNumber(levelPrefs.getInt("level", 1));
		// The stored credits become the engine's carry-over value, with 0 when nothing is saved.
		gameState.setCarryOverValue(levelPrefs.getInt("credits", 0));

		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundFinger = soundPool.load(this, R.raw.finger, 1);
		soundCash = soundPool.load(this, R.raw.cash, 1);
		if (soundSettings[1]) {
			musicPlayer = MediaPlayer.create(this, R.raw.menu);
		}

		// This must come after gameState is set, because it reads the credits; weaponAdapter is
		// still null here, so the notify step is skipped on this first fill.
		loadWeapons();
		weaponAdapter = new ImageTextAdapter(this, weaponLabels, weaponIcons);
		gameView.itemGrid.setAdapter(weaponAdapter);
		gameView.itemGrid.setOnItemClickListener(new MenuItemClickListener(this));
		TextColorTouchListener pressedColor = new TextColorTouchListener();
		gameView.leftButton.setOnTouchListener(pressedColor);
		gameView.rightButton.setOnTouchListener(pressedColor);
		gameView.leftButton.setOnClickListener(this);
		gameView.rightButton.setOnClickListener(this);
		gameView.leftImage.setOnClickListener(this);
		gameView.rightImage.setOnClickListener(this);
		gameView.leftImage.setImageBitmap(BitmapFactory.decodeFile(picture("KILLYOURBESTFRIEND.png").getPath()));
		gameView.hideButtons();

		billingStateListener = new InventoryListener(this);
		billingCallback = new ConsumeFinishedListener(this);
		billingConnection = new BillingServiceConnection(this);
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding fails the connection is dropped, and the tests check that billingConnection
		// is null; setup then reports response 3.
		if (!bindService(billing, billingConnection, Context.BIND_AUTO_CREATE)) {
			billingConnection = null;
		}
		billingHelper = new BillingHelper(this);
		// The setup result arrives on a later turn of the main looper, after onCreate has
		// returned.
		billingHelper.startSetup(new SetupFinishedListener(this));

		// The game stays hidden during the intro; its end leads to the promo or the menu.
		Animation intro = AnimationUtils.loadAnimation(this, R.anim.fade);
		intro.setAnimationListener(new PromoAnimationListener(this));
		gameView.titleText.startAnimation(intro);
	}

	static File picture(String name) {
		// The path is the public Pictures directory plus ExampleStudio/name, and the camera, share
		// screen and tests use the same files.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ExampleStudio/" + name);
	}

	/**
	 * Shows the game: once its surface is up, the engine sends STATE_PRE_GAMING and the menu screen
	 * appears.
	 */
	final void showMenu() {
		gameView.setVisibility(View.VISIBLE);
	}

	final void runPromo() {
		new CustomAlertBuilder(this).applyTitle(getString(R.string.app_name))
				.applyMessage("Strap your best friend to the wheel and win credits: pop the targets, spare the dynamite. "
						+ "Touch the camera while playing to take a snapshot, then share it!")
				.setCancelable(false).setPositiveButton("Play", new ButtonActionListener(this)).show();
	}

	final void playMusic(boolean looping) {
		musicPlayer.setLooping(looping);
		musicPlayer.start();
	}

	final void playSound(int soundId) {
		soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
	}

	/**
	 * Rebuilds the grid's labels and icons; a weapon not owned is affordable or too dear by the
	 * credits.
	 */
	final void loadWeapons() {
		// Example with 300 credits: Screwdriver (250) becomes 1 with the buy icon and the label
		// "Screwdriver\n250$", and Knife (500) becomes 0; owned weapons keep 2 and show only their
		// name.
		int credits = gameState.getCarryOverValue();
		weaponLabels.clear();
		weaponIcons.clear();
		for (int i = 0; i < weaponLevels.length; i++) {
			if (weaponLevels[i] != 2) {
				// A 1 can drop back to 0 when credits fall, but a 2 is never lowered here.
				weaponLevels[i] = credits >= weaponPrices[i] ? 1 : 0;
			}
			weaponLabels.add(weaponNames[i] + (weaponLevels[i] == 2 ? "" : "\n" + weaponPrices[i] + "$"));
			weaponIcons.add(weaponLevels[i] == 2 ? R.drawable.weapon_owned
					: weaponLevels[i] == 1 ? R.drawable.weapon_buy : R.drawable.weapon_locked);
		}
		if (weaponAdapter != null) {
			weaponAdapter.notifyDataSetChanged();
		}
	}

	final void saveProgress() {
		SharedPreferences.Editor editor = levelPrefs.edit();
		editor.putInt("level", gameState.getLevelNumber());
		editor.putInt("credits", gameState.getCarryOverValue());
		for (int i = 0; i < weaponLevels.length; i++) {
			editor.putBoolean("weapon" + i, weaponLevels[i] == 2);
		}
		for (int i = 0; i < soundSettings.length; i++) {
			editor.putBoolean("option" + i, soundSettings[i]);
		}
		// commit writes synchronously, so the preferences hold the new values as soon as this
		// returns, which the tests read straight after.
		editor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// gameState is null when onCreate handed over to the camera, yet onPause still runs then.
		if (gameState != null) {
			saveProgress();
		}
	}

	@Override
	public void onClick(View view) {
		// The left button is Play, the left image opens the camera, and any other registered view
		// (right button or right image) opens the share screen.
		if (view == gameView.leftButton) {
			if (soundSettings[0]) playSound(soundFinger);
			launched = true;
			gameView.hideButtons();
			if (musicPlayer != null && musicPlayer.isPlaying()) {
				musicPlayer.pause();
			}
			gameState.startRound(getResources());
			gameState.startPlaying();
		} else if (view == gameView.leftImage) {
			// A new photo restarts the game with it, so this game ends as the exit does.
			startActivity(new Intent(this, CameraActivity.class));
			new ExitDialogListener(this).onClick(null, 0);
		} else {
			startActivity(new Intent(this, ShareActivity.class));
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes directly; it only opens the exit dialog.
		showDialog(DIALOG_EXIT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		CustomAlertBuilder builder = new CustomAlertBuilder(this);
		// Activity creates a dialog once per id and then reuses it, so the texts built here are
		// fixed after the first showDialog.
		if (id == DIALOG_EXIT) {
			builder.applyTitle("Exit").applyMessage("Leave the game?");
			builder.setPositiveButton("Yes", new ExitDialogListener(this));
			builder.setNegativeButton("No", new DismissListener(this));
			builder.setOnKeyListener(new BackKeyListener(this));
		} else if (id == DIALOG_CREDITS) {
			builder.applyTitle("Not enough credits").applyMessage("Buy 2500 credits from the store?");
			builder.setPositiveButton("Buy", new DismissAndResetListener(this));
			builder.setNegativeButton("Cancel", new DismissClickListener(this));
			builder.setOnKeyListener(new BackKeyListener(this));
		} else {
			// Any other id is taken as a weapon index, so an id outside 0 to 16 would go past the
			// end of weaponNames.
			builder.applyTitle(weaponNames[id]).applyMessage("Buy the " + weaponNames[id] + " for " + weaponPrices[id] + "$?");
			builder.setPositiveButton("Buy", new ShopPurchaseListener(this));
			builder.setNegativeButton("Cancel", new DismissClickListener(this));
			builder.setOnKeyListener(new CancelOnBackListener(this));
		}
		return builder.create();
	}

	final void showAlert(String message) {
		new CustomAlertBuilder(this).applyTitle("Credits").applyMessage(message)
				.setPositiveButton("OK", new DismissListener(this)).show();
	}

	final void showError(String message) {
		Log.e(logTag, message);
		new CustomAlertBuilder(this).applyTitle("Error").applyMessage(message)
				.setPositiveButton("OK", new DismissListener(this)).show();
	}

	final void buyCredits() {
		// This SKU matches the 2500 credits offered in the DIALOG_CREDITS dialog; the answer comes
		// to PurchaseFinishedListener on a later looper turn.
		billingHelper.launchPurchaseFlow("credits_2500", new PurchaseFinishedListener(this));
	}

	static void runPurchasable(Purchasable purchase) {
		// This only logs the purchase and changes nothing.
		Log.d(logTag, "Purchase held: " + purchase);
	}
}
