package com.dorretec.cotuongmoinhat;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ga.AnalyticsTrackers;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts each test as a new process would (the app's static state fresh) and drives the game as a
 * user does: taps on board squares and buttons, with the clock run forward between them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestSupport {
	ActivityController<MainActivity> controller;

	@Before
	public void freshProcess() {
		GameState2.boardData = new byte[818];
		GameState2.playerTurn = true;
		GameState2.aiLevel = 1;
		MainActivity.paused = false;
		MainActivity.adShown = false;
	}

	@After
	public void endProcess() throws Exception {
		Field trackers = AnalyticsTrackers.class.getDeclaredField("sInstance");
		trackers.setAccessible(true);
		trackers.set(null, null);
	}

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		settle(() -> activity.gameView.boardReady);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return activity;
	}

	/** Runs the clock, and lets the game's own threads work, until the condition holds. */
	static void settle(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	static void idle(long millis) {
		for (long t = 0; t < millis; t += 100) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** Taps the board intersection at a display square's column and row (3..11, 3..12). */
	static void tap(GameView view, int col, int row) {
		float cellWidth = GameView.boardWidth / 9.0f;
		float x = GameView.boardLeft + (int) cellWidth / 2 + (col - 3) * cellWidth;
		float y = GameView.boardTop + (int) GameView.cellHeight / 2 + (row - 3) * GameView.cellHeight;
		touch(view, x, y);
	}

	/** Plays a move by two taps and waits until it has landed. */
	static void move(GameView view, int fromCol, int fromRow, int toCol, int toRow) {
		int before = GameView.getMoveCount();
		tap(view, fromCol, fromRow);
		tap(view, toCol, toRow);
		settle(() -> GameView.getMoveCount() == before + 1 && !view.animating);
	}

	/** Taps the middle of one of the view's buttons (statusButton, soundButton, newGameButton, undoButton). */
	static void tapButton(GameView view, String name) throws Exception {
		LabeledButton button = button(view, name);
		touch(view, button.getX() + button.getWidth() / 2f, button.getY() + button.getHeight() / 2f);
	}

	static LabeledButton button(GameView view, String name) throws Exception {
		Field field = GameView.class.getDeclaredField(name);
		field.setAccessible(true);
		return (LabeledButton) field.get(view);
	}

	private static void touch(GameView view, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
