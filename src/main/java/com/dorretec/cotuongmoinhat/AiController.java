/*
 * Wraps the native XiangqiAI engine: it loads a position string, answers move queries and runs
 * timed searches on a daemon thread. startThinking picks a time budget and depth from GameState2
 * and starts an AiCountdown and the thread. run() then passes the found move to GameView.setAiMove
 * and, unless cancelled, posts message 3 so GameHandler plays it. ready is false while a search
 * runs, and AiMoveWaiter and GameHandler poll isReady before touching the board.
 */
package com.dorretec.cotuongmoinhat;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;

import com.vndynapp.jnivda.XiangqiAI;

public final class AiController implements Runnable {
	private XiangqiAI engine;
	private Thread thinkThread;
	private int depth;
	private long thinkTime;
	private CountDownTimer timer;
	/**
	 * Volatile because abort writes it on the calling thread while run reads it on the search
	 * thread; true suppresses message 3.
	 */
	private volatile boolean cancelled;
	private volatile boolean ready = true;
	private String fen;
	private GameView view;
	private Handler handler;

	public AiController(GameView view, Handler handler, String fen) {
		this.fen = fen;
		this.view = view;
		this.handler = handler;
		initEngine(true);
	}

	/**
	 * With createNew the old engine is passed to a() and replaced by a new XiangqiAI; otherwise an
	 * existing one is reused and only reloaded from fen.
	 */
	private void initEngine(boolean createNew) {
		if(createNew) {
			if(engine != null) {
				engine.a();
				engine = null;
			}
		}
		if(engine == null) {
			engine = new XiangqiAI();
		}
		engine.a(fen, fen.length());
		if(engine.b() != 0) {
			engine.c();
		}
		ready = true;
	}

	public final void reset(GameView view, Handler handler, String fen) {
		this.fen = fen;
		this.view = view;
		// If a search is still running, it is aborted and its engine replaced instead of reused.
		if(!ready) {
			abort(true);
			initEngine(true);
		} else {
			initEngine(false);
		}
		this.handler = handler;
		ready = true;
	}

	public final void abort(boolean cancelled) {
		if(engine != null) {
			if(timer != null) {
				timer.cancel();
			}
			this.cancelled = cancelled;
			engine.a(true);
			if(MainActivity.progressText != null) {
				MainActivity.progressText.setVisibility(View.GONE);
			}
		}
	}

	public final boolean isReady() {
		return ready;
	}

	public final boolean isMoveLegal(int moveKey) {
		return engine.a(moveKey);
	}

	public final void startThinking() {
		cancelled = false;
		ready = false;
		engine.a(false);
		// Levels 1 and 2 use the level as depth and higher levels use 0; mode 3 overrides both
		// with 1500 ms and depth 0.
		thinkTime = MainActivity.computeDelay(GameState2.aiLevel);
		depth = GameState2.aiLevel;
		if(GameState2.aiLevel > 2) {
			depth = 0;
		}
		if(GameState2.gameMode == 3) {
			thinkTime = 1500L;
			depth = 0;
		}
		if(thinkTime >= 4000L && MainActivity.progressText != null) {
			MainActivity.progressText.setText("");
			MainActivity.progressText.setVisibility(View.VISIBLE);
		}
		if(timer != null) {
			timer.cancel();
		}
		// onFinish calls abort(false), which leaves cancelled false, so run still posts message 3
		// when the engine returns.
		timer = new AiCountdown(this, thinkTime, 500L).start();
		thinkThread = new Thread(this);
		thinkThread.setDaemon(true);
		thinkThread.start();
	}

	public final boolean applyMove(int moveKey) {
		return engine.b(moveKey);
	}

	public final int evaluate(int mode) {
		return engine.c(3);
	}

	/**
	 * The field is cleared before interrupt, so a repeated call only repeats abort.
	 */
	public final void cancelThinking() {
		abort(true);
		if(thinkThread != null) {
			Thread t = thinkThread;
			thinkThread = null;
			t.interrupt();
		}
	}

	public final void reload() {
		ready = true;
		engine.a(fen, fen.length());
		if(engine.b() != 0) {
			engine.c();
		}
	}

	public final boolean isValidMove(int moveKey) {
		return engine.a(moveKey) && engine.b(moveKey);
	}

	public final boolean isGameOver() {
		return engine.d();
	}

	public final boolean isInCheck() {
		return engine.e();
	}

	public final int sideToMove() {
		if(GameState2.playerTurn) {
			return engine.b() != 0 ? 20 : 10;
		}
		return engine.b() == 0 ? 20 : 10;
	}

	public final int getMoveNumber() {
		return engine.f() + 1;
	}

	public final void undoMove() {
		MainActivity.adShown = false;
		engine.g();
	}

	public final String getFen() {
		return engine.h();
	}

	public final void release() {
		if(engine != null) {
			engine.a();
			engine = null;
		}
	}

	public final void run() {
		try {
			ready = false;
			int aiMove = engine.a(thinkTime / 1000.0f, depth);
			ready = true;
			// Cancelling the timer once the search returns stops onFinish from aborting
			// afterwards; an exception, including an interrupt during the sleep, restores ready
			// but posts nothing.
			if(timer != null) {
				timer.cancel();
			}
			Thread.sleep(100L);
			view.setAiMove(aiMove);
			if(!cancelled) {
				handler.sendEmptyMessageDelayed(3, 200L);
			}
		} catch(Exception e) {
			ready = true;
			if(timer != null) {
				timer.cancel();
			}
			e.printStackTrace();
		}
	}
}
