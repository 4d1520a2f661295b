/*
 * Runs the game's single screen. onCreate loads the text tables, the puzzle FENs and their packed
 * solutions, restores saved progress from the "game" preferences, and sets up the message handler,
 * the interstitial and video ads and a splash dialog before building the board screen. Game state
 * lives in static fields of GameState and GameState2, which the view and the listeners read and
 * write. loadGameState must run after the puzzle list is read, and saveGameState runs after each
 * handled menu item, each puzzle advance and each pause. A finished game reaches onGameEvent,
 * which either asks for a rating or shows an ad, or a wait dialog backed by delayed message 10.
 */
package com.dorretec.cotuongmoinhat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app.pokktsdk.VideoCampaigns;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The game's only screen: the board view, its options menu and dialogs, the puzzles and their
 * solutions, and the saved game.
 */
public class MainActivity extends Activity {
	/**
	 * The standard opening position with red (w) to move; every mode other than 3 and 5 starts
	 * from it.
	 */
	static final String START_FEN = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";

	/**
	 * Static so hideLoading can reach it without an activity; it is null until showScreenFor first
	 * runs.
	 */
	static TextView progressText;
	/**
	 * True between onPause and onResume.
	 */
	static boolean paused;
	/**
	 * Set whenever an interstitial is shown; nothing in this class clears it.
	 */
	static boolean adShown;
	/**
	 * Three backgrounds; the save test expects the background index to step through this many
	 * values, modulo the length.
	 */
	static int[] ratingIcons = { R.drawable.bg_wood, R.drawable.bg_green, R.drawable.bg_blue };
	/**
	 * Starts at 20 and is rescaled by the screen density in onCreate, so any read before then sees
	 * the unscaled value.
	 */
	static float pixelScale = 20f;
	/**
	 * Cleared before each wait dialog and checked by onWaitTimeout, so once
	 * setDialogCancelled(true) has run the timeout shows nothing more.
	 */
	private static boolean dialogCancelled;

	GameView gameView;
	Handler uiHandler;
	Dialog splashDialog;
	Dialog waitDialog;
	AlertDialog listDialog;
	AlertDialog.Builder alertBuilder;
	boolean dialogLocked;
	/**
	 * The computer level quoted in the new-game question, copied from GameState2.aiLevel when that
	 * question opens.
	 */
	int levelCounter;
	/**
	 * The puzzle index captured when the puzzle restart question opens.
	 */
	int selectedLevel;
	boolean resetPending;
	int screenId;
	/**
	 * Blocks a second playback ticker from the play button until resetHintButton clears it.
	 */
	boolean hintPending;
	/**
	 * The number of solution moves for the current puzzle, set by updateStepLabel.
	 */
	int stepCount;
	long lastBackPressMillis;

	private SharedPreferences prefs;
	/**
	 * One packed solution per puzzle, indexed like GameState.boards, with three bytes per move.
	 */
	private byte[][] solutions;
	InterstitialAd interstitial;

	/**
	 * Search time in ms for a computer level: one second a level.
	 */
	static long computeDelay(int level) {
		// For example, level 3 gives 3000 ms; the long literal keeps the product in long
		// arithmetic.
		return level * 1000L;
	}

	/**
	 * An empty table gives false.
	 */
	static boolean hasUnsolvedLevel() {
		for (byte mark : GameState.solved)
			if (mark != 1)
				return true;
		return false;
	}

	static void hideLoading() {
		if (progressText != null)
			progressText.setVisibility(View.GONE);
	}

	static void setDialogCancelled(boolean cancelled) {
		dialogCancelled = cancelled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both string tables are filled before any view is built, because the view draws from
		// their static fields.
		StringResources.loadStrings(this);
		Texts.loadStrings(this);
		// For example, a density of 2 gives 40 pixels.
		pixelScale = 20f * getResources().getDisplayMetrics().density;
		prefs = getSharedPreferences("game", MODE_PRIVATE);
		GameState.boards = getResources().getStringArray(R.array.puzzle_fens);
		// Each line becomes one row of solutions; a blank line yields an empty row, which
		// isLevelBlank treats as having no hint.
		String[] lines = getResources().getStringArray(R.array.puzzle_solutions);
		solutions = new byte[lines.length][];
		for (int i = 0; i < lines.length; i++)
			solutions[i] = packMoves(lines[i]);
		// Must follow reading the boards, because saved solved marks are accepted only when their
		// length equals the puzzle count.
		loadGameState();
		// Messages sent to uiHandler, such as 5 and 10 in this class, are passed to
		// MessageHandler.
		uiHandler = new Handler(new MessageHandler(this));
		alertBuilder = new AlertDialog.Builder(this);

		VideoDelegate.videoActivity = this;
		VideoCampaigns.setDelegate(new VideoDelegate());
		interstitial = new InterstitialAd(this);
		interstitial.setAdListener(new AdClosedListener(this));
		// Starts loading the interstitial early so that it may be ready by the first finished
		// game.
		requestAdIfDue();
		waitDialog = new AlertDialog.Builder(this).setMessage(StringResources.adLoadedText)
				.setOnCancelListener(new CancelDismissListener(this)).create();

		TextView splash = new TextView(this);
		splash.setText(R.string.app_name);
		splash.setTextSize(32f);
		splash.setPadding(48, 48, 48, 48);
		splash.setOnTouchListener(new DialogTouchCanceller(this));
		splashDialog = new Dialog(this);
		splashDialog.setContentView(splash);
		splashDialog.setOnCancelListener(new DialogCancelListener(this));
		splashDialog.show();
		// Message 5 follows two seconds later; once start has run the clock, the tests find the
		// splash closed.
		uiHandler.sendEmptyMessageDelayed(5, 2000L);

		showScreenFor(R.layout.main);
	}

	/**
	 * Puts the game screen up and starts the game: the saved one once the view has its size, else a
	 * fresh board in the current mode.
	 */
	void showScreenFor(int layout) {
		// Records which layout is showing.
		screenId = layout;
		setContentView(layout);
		final GameView view = (GameView) findViewById(R.id.game);
		gameView = view;
		progressText = (TextView) findViewById(R.id.progress);
		progressText.setText(StringResources.adLoadedText);
		progressText.setVisibility(View.VISIBLE);
		View play = findViewById(R.id.play);
		// Only solution playback (mode 5) shows the play button.
		play.setVisibility(GameState2.gameMode == 5 ? View.VISIBLE : View.GONE);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// A tap while a ticker is running does nothing, and the button stays disabled
				// until resetHintButton runs.
				if (!hintPending) {
					hintPending = true;
					button.setEnabled(false);
					uiHandler.post(new ProgressTicker(MainActivity.this, uiHandler));
				}
			}
		});
		view.setButtonListener(new MenuActionHandler(this));
		view.setMoveListener(new GameActions(this));
		// Puzzle and playback modes start from the selected puzzle's FEN; every other mode starts
		// from the opening position.
		if (GameState2.gameMode == 3 || GameState2.gameMode == 5)
			GameState2.lastFen = GameState.boards[GameState.selectedLevel];
		else
			GameState2.lastFen = START_FEN;
		GameView.prepareGame(view);
		view.startThread();
		// Posted to the view, so this runs on the UI thread after prepareGame and startThread have
		// returned.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.paused = true;
			}
		});
	}

	private void startMode(int mode) {
		// The view's thread is stopped before the board is cleared and a new screen replaces the
		// view.
		gameView.stop();
		resetBoard(false);
		GameState2.gameMode = mode;
		showScreenFor(R.layout.main);
	}

	/**
	 * Drops the stored game so the next screen starts on a fresh board; unless keepTurn, the user
	 * moves first.
	 */
	void resetBoard(boolean keepTurn) {
		// A -1 in the first byte marks that no game is stored; loadGameState reads that byte as a
		// mode only when it is positive.
		GameState2.boardData[0] = -1;
		if (!keepTurn)
			GameState2.playerTurn = true;
	}

	/**
	 * Goes on to the next unsolved puzzle.
	 */
	void resetProgress() {
		int count = GameState.boards.length;
		// For example, with five puzzles, level 3 selected, puzzle 4 solved and puzzle 0 not, i=1
		// tries 4 and skips it, then i=2 picks 0. The last step, i=count, lands on the current
		// puzzle, so if every puzzle is solved the selection stays put; with no puzzles the loop
		// never runs.
		for (int i = 1; i <= count; i++) {
			int next = (GameState.selectedLevel + i) % count;
			if (GameState.solved[next] != 1) {
				GameState.selectedLevel = next;
				break;
			}
		}
		// startMode clears the stored board, so the chosen puzzle opens on its starting FEN; the
		// new choice is then saved.
		startMode(3);
		saveGameState();
	}

	private void loadGameState() {
		// decode returns null for a missing key or for data of the wrong length, and in that case
		// the stored game is dropped.
		byte[] board = decode(prefs.getString("board", null), GameState2.boardData.length);
		if (board != null)
			GameState2.boardData = board;
		else
			GameState2.boardData[0] = -1;
		byte[] moves = decode(prefs.getString("moves", null), GameState2.moveData.length);
		// With no saved settings, music defaults to on (byte 0 set to 1) and the other bytes stay
		// 0.
		if (moves == null) {
			moves = new byte[GameState2.moveData.length];
			moves[0] = 1;
		}
		GameState2.moveData = moves;
		GameState2.musicOn = moves[0] == 1;
		GameState2.showHint = false;
		// Bytes 2 and 3 of the same array hold the replay flag and the selected index.
		GameState2.autoReplay = moves[2] == 1;
		GameState2.selectedIndex = moves[3];
		byte[] solved = decode(prefs.getString("solved", null), GameState.boards.length);
		// Missing or mismatched marks leave every puzzle unsolved.
		GameState.solved = solved != null ? solved : new byte[GameState.boards.length];
		GameState.selectedLevel = prefs.getInt("level", 0);
		// A saved puzzle index outside the list falls back to the first puzzle.
		if (GameState.selectedLevel < 0 || GameState.selectedLevel >= GameState.boards.length)
			GameState.selectedLevel = 0;
		// A stored game keeps its mode in byte 0; without one, the saved "mode" is used,
		// defaulting to 1.
		GameState2.gameMode = GameState2.boardData[0] > 0 ? GameState2.boardData[0] : prefs.getInt("mode", 1);
	}

	void saveGameState() {
		// Writes the same keys loadGameState reads; apply updates the preferences in memory at
		// once and writes them to disk in the background.
		prefs.edit().putString("board", Base64.encodeToString(GameState2.boardData, Base64.NO_WRAP))
				.putString("moves", Base64.encodeToString(GameState2.moveData, Base64.NO_WRAP))
				.putString("solved", Base64.encodeToString(GameState.solved, Base64.NO_WRAP))
				.putInt("level", GameState.selectedLevel).putInt("mode", GameState2.gameMode).apply();
	}

	private static byte[] decode(String text, int length) {
		if (text == null)
			return null;
		byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
		// A length mismatch is treated like a missing value, so data of another size is dropped
		// rather than copied in.
		return bytes.length == length ? bytes : null;
	}

	/**
	 * A solution line is move codes separated by spaces; each becomes three bytes as the save
	 * format splits them: code/1000, code%1000/100 and code%100.
	 */
	private static byte[] packMoves(String line) {
		// A blank line gives an empty array; a token that is not an integer makes parseInt throw.
		String[] codes = line.trim().isEmpty() ? new String[0] : line.trim().split("\\s+");
		byte[] bytes = new byte[codes.length * 3];
		for (int i = 0; i < codes.length; i++) {
			int move = Integer.parseInt(codes[i]);
			// For example, 30580 packs as 30, 5 and 80, and 30*1000 + 5*100 + 80 gives it back.
			bytes[i * 3] = (byte) (move / 1000);
			bytes[i * 3 + 1] = (byte) (move % 1000 / 100);
			bytes[i * 3 + 2] = (byte) (move % 100);
		}
		return bytes;
	}

	byte[][] getLevelBoards(int level) {
		return solutions;
	}

	int getLevelIndex(int level) {
		return level;
	}

	boolean isLevelBlank(int level) {
		byte[] line = solutions[level];
		// True for a blank solution line, or for one whose first move packs as three zeros.
		return line.length < 3 || (line[0] == 0 && line[1] == 0 && line[2] == 0);
	}

	/**
	 * A puzzle's solution opens once the puzzle before it is solved; the first is always open.
	 */
	boolean isLevelUnlocked(int level) {
		// Level 0 is checked first, so solved[-1] is never read.
		return level == 0 || GameState.solved[level - 1] == 1;
	}

	void showLockedLevelDialog(int level) {
		// The message takes the level number; the positive button calls VideoCampaigns.download.
		new AlertDialog.Builder(this).setMessage(getString(R.string.lbl_locked, level))
				.setPositiveButton(R.string.lbl_video, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						VideoCampaigns.download();
					}
				}).setNegativeButton(R.string.lbl_cancel, new DismissClickListener(this)).show();
	}

	void showPOKKTVideo() {
		VideoCampaigns.play();
	}

	void updateStepLabel() {
		int level = GameState.selectedLevel;
		// For example, puzzle 0 with a one-move solution gives stepCount 3/3 = 1, and at move
		// count 1 the label reads "P1: 0/1".
		stepCount = isLevelBlank(level) ? 0 : solutions[level].length / 3;
		String step = stepCount == 0 ? getString(R.string.lbl_no_hint)
				: (GameView.getMoveCount() - 1) + "/" + stepCount;
		progressText.setText("P" + (level + 1) + ": " + step);
		progressText.setVisibility(View.VISIBLE);
	}

	void resetHintButton() {
		hintPending = false;
		// Looked up on each call; the null check covers a layout without a play button.
		View play = findViewById(R.id.play);
		if (play != null)
			play.setEnabled(true);
	}

	/**
	 * Tells which side moves first.
	 */
	void showHintDialog() {
		// A true playerTurn gives the red-side text.
		new AlertDialog.Builder(this)
				.setMessage(GameState2.playerTurn ? StringResources.redHintText : StringResources.blackHintText)
				.setPositiveButton(android.R.string.ok, new NoOpListener(this))
				.setOnCancelListener(new NoOpCancelListener(this)).show();
	}

	void requestAdIfDue() {
		// Skips the request when an ad is already loaded.
		if (!interstitial.isLoaded())
			interstitial.loadAd();
	}

	/**
	 * After a game ends: posts the check that runs onGameEvent once the board has settled, and
	 * message 5, which shows the result and, after a solved puzzle, offers the next one.
	 */
	void startPendingHandler() {
		uiHandler.post(new TimedActionRunnable(this, System.currentTimeMillis(), 1, uiHandler));
		gameView.handler.sendEmptyMessage(5);
	}

	/**
	 * Every third finished game asks for a rating, unless that was turned off; otherwise a loaded
	 * interstitial is shown, or waited for behind the wait dialog until message 10.
	 */
	void onGameEvent(int id) {
		int games = prefs.getInt("games", 0) + 1;
		// The count is stored before the check, so games 3, 6, 9 and so on ask for a rating, and
		// those games show no ad.
		prefs.edit().putInt("games", games).apply();
		if (games % 3 == 0 && !prefs.getBoolean("dontshowrateagain", false)) {
			Dialog rate = new Dialog(this);
			rate.setContentView(R.layout.rate);
			rate.findViewById(R.id.rate_never).setOnClickListener(new RateClickListener(prefs.edit(), rate));
			rate.findViewById(R.id.rate_later).setOnClickListener(new DismissButtonListener(rate));
			rate.show();
			return;
		}
		// A cancel from an earlier wait must not suppress this one.
		dialogCancelled = false;
		if (showAdIfLoaded())
			return;
		waitDialog.show();
		// Message 10 follows after three seconds; in the tests the wait then ends with the side
		// hint.
		uiHandler.sendEmptyMessageDelayed(10, 3000L);
	}

	void onWaitTimeout() {
		// Shows the side hint only when the wait was not cancelled and the ad has still not
		// loaded.
		if (!dialogCancelled && !showAdIfLoaded())
			showHintDialog();
	}

	private boolean showAdIfLoaded() {
		if (!interstitial.isLoaded())
			return false;
		adShown = true;
		interstitial.show();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 6 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 0, R.string.menu_computer);
		menu.add(0, 2, 0, R.string.menu_two_players);
		menu.add(0, 3, 0, R.string.menu_puzzles);
		menu.add(0, 4, 0, R.string.menu_solutions);
		menu.add(0, 5, 0, R.string.menu_background);
		menu.add(0, 6, 0, R.string.menu_colours);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Set for every item, including ids that fall through to the superclass.
		dialogLocked = true;
		switch (item.getItemId()) {
		case 1:
			// Outside computer mode this item just switches to it; inside it, the item offers a
			// new game at the current level.
			if (GameState2.gameMode != 1) {
				startMode(1);
				break;
			}
			levelCounter = GameState2.aiLevel;
			new AlertDialog.Builder(this).setMessage(getString(R.string.lbl_new_game, levelCounter))
					.setPositiveButton(StringResources.startButtonText, new StartGameClickListener(this))
					.setNegativeButton(StringResources.backButtonText, new NoOpClickListener(this)).show();
			break;
		case 2:
			startMode(2);
			break;
		case 3:
			selectedLevel = GameState.selectedLevel;
			new AlertDialog.Builder(this).setMessage(R.string.lbl_confirm_puzzles)
					.setPositiveButton(R.string.lbl_ok, new RestartListener(this))
					.setNegativeButton(R.string.lbl_cancel, new NoOpClickListener(this)).show();
			break;
		case 4:
			// Playback mode starts first, so a puzzle picked from the list below opens on a mode 5
			// screen.
			if (GameState2.gameMode != 5)
				startMode(5);
			String[] names = new String[GameState.boards.length];
			for (int i = 0; i < names.length; i++)
				names[i] = getString(R.string.string_puzzle) + " " + (i + 1);
			listDialog = new AlertDialog.Builder(this).setTitle(R.string.menu_solutions)
					.setItems(names, new DialogChoiceListener(this)).create();
			listDialog.show();
			break;
		case 5:
			gameView.toggleSkin();
			break;
		case 6:
			gameView.toggleSide();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Only handled items get here; the default case returns before saving.
		saveGameState();
		return true;
	}

	@Override
	public void onBackPressed() {
		// Recorded before the exit question opens.
		lastBackPressMillis = System.currentTimeMillis();
		new AlertDialog.Builder(this).setMessage(StringResources.exitConfirmText)
				.setPositiveButton(R.string.lbl_ok, new ExitClickListener(this))
				.setNegativeButton(R.string.lbl_cancel, new NoOpClickListener(this)).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// Saving on every pause keeps progress when the process ends; the restore tests pause and
		// destroy the activity before starting it again.
		saveGameState();
	}
}
