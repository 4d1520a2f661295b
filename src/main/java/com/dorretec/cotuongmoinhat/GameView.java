/*
 * Draws a game on a 9-by-10 grid, with its pieces, a button strip and a fading message, and turns
 * touches into moves checked by the shared AiController in game. loadPosition rebuilds a reusable
 * array of piece sprites from the controller's FEN. applyMove validates a move, records it with
 * packState and starts a MoveAnimThread; checkGameEnd then plays sounds and posts numbered
 * messages to handler. Squares are indices with the column in the low four bits and the row above
 * it, and the playable area is columns 3..11 and rows 3..12. Much of the state is static or kept
 * in GameState2, and layoutBoard must run before any piece is placed.
 */
package com.dorretec.cotuongmoinhat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dorretec.cotuongmoinhat.data.BoardCoords;

public class GameView extends View {
	/**
	 * Set by prepareGame, true only in mode 2; it makes loadPieceBitmap use the alternate artwork
	 * for the black set.
	 */
	static boolean useAltSkin;
	/**
	 * Half-size marker on the start square of the last move; it is hidden by marking it dirty and
	 * is reused rather than rebuilt.
	 */
	static Sprite targetHighlight;
	/**
	 * Screen y of the board's top edge, set by layoutBoard.
	 */
	static int boardTop;
	/**
	 * Height of one row in pixels, boardHeight / 10.
	 */
	static float cellHeight;
	/**
	 * Top-left corner of a piece on column 3, which is the first grid line less half a piece,
	 * since pieces are centred on grid points; pieceOriginY does the same for row 3.
	 */
	static private int pieceOriginX;
	static private int pieceOriginY;
	/**
	 * Full-size marker on the selected piece, or on the start square of the last move.
	 */
	static Sprite sourceHighlight;
	/**
	 * Set before message 1 is queued after a move or an undo; while it is set, board touches are
	 * refused and answered with a wait message.
	 */
	protected boolean aiPending;
	static int boardLeft;
	/**
	 * Sprite that applyMove found on the destination square; checkGameEnd hides it once the move
	 * has been shown.
	 */
	private static Sprite capturedPiece;
	/**
	 * Full-view sprite of the loading image, drawn instead of the board until boardReady is set.
	 */
	private static Sprite idleButton;
	/**
	 * Shared controller that holds the position and the rules; created by prepareGame or resetGame
	 * and afterwards reset rather than replaced.
	 */
	public static AiController game;	
	public boolean animating = false;
	/**
	 * Whether the undo button is live; onTouchEvent ignores taps on it while false, and
	 * refreshButtons picks its icon from it.
	 */
	static boolean undoEnabled = false;
	/**
	 * Set by each board touch that gets past the busy checks and cleared when the wait toast is
	 * shown, so the toast appears at most once between such touches.
	 */
	private static boolean hintShown = false;
	/**
	 * Height of the button strip below the board, recomputed in layoutBoard from
	 * MainActivity.pixelScale, or 5 in modes 4 and 5.
	 */
	private static int buttonHeight = 30;
	int pieceSize;
	static int boardHeight = 0;
	/**
	 * Half a cell; the grid lines are inset by this much from the board edge, and innerRect uses
	 * it to place the board image.
	 */
	private static int cellPadX = 0;
	private static int cellPadY = 0;
	/**
	 * Carries the delayed messages 1, 4, 5, 6, 7 and 8 that this class sends to the GameHandler.
	 */
	public final Handler handler;
	private Bitmap boardBitmap;
	private Bitmap idleBitmap;
	private Bitmap highlightBitmap;
	private Bitmap selectBitmap;
	private Bitmap selectBitmapAlt;
	public boolean boardReady = false;
	private int viewWidth;
	private int viewHeight;
	private Paint boardPaint;
	private Paint ghostPaint;
	/**
	 * Up to 32 piece sprites, reused across positions; a dirty sprite is not drawn and is skipped
	 * by hit tests.
	 */
	private static Sprite[] pieces;
	/**
	 * The same SparseArray as GameState2.cache, keyed by the resource id that was actually
	 * decoded.
	 */
	private SparseArray bitmapCache;
	/**
	 * Area inside the board's half-cell margins, where the board image is stretched.
	 */
	private Rect innerRect = new Rect();
	/**
	 * Whole board area, used for the background drawable.
	 */
	private Rect outerRect = new Rect();
	/**
	 * Space left under the board; layoutBoard overwrites this starting value.
	 */
	private static int bottomBarHeight = 55;
	
	/**
	 * The view size is not known yet, so the idle sprite starts at zero size and onSizeChanged
	 * sizes it; board layout and piece placement also wait for that call.
	 */
	public GameView(final Context appContext,
			final AttributeSet inputAttributes) {
		super(appContext, inputAttributes);
		animating = false;
		boardReady = false;		
		handler = new Handler(new GameHandler(this));
		requestFocus();
		boardBitmap = loadBitmap(R.drawable.board);
		loadBackground();

		highlightBitmap = loadBitmap(R.drawable.piece_back);
		idleBitmap = loadBitmap(R.drawable.loading_screen);

		idleButton = new Sprite(0, idleBitmap, 0, 0, viewWidth, viewHeight);

		selectBitmap = loadBitmap(R.drawable.select);
		selectBitmapAlt = loadBitmap(R.drawable.select_alt);

		boardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boardPaint.setFilterBitmap(true);
		boardPaint.setDither(true);
		ghostPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ghostPaint.setFilterBitmap(true);
		ghostPaint.setDither(true);
		// Draws at 150 of 255 opacity.
		ghostPaint.setAlpha(150);
		boardReady = false;

		// An existing array is kept because it is static and may already hold sprites from an
		// earlier view.
		if (pieces == null)
			pieces = new Sprite[32];

		// Starts the 50 ms window used by throttleRedraw.
		lastRedrawTime = System.currentTimeMillis();

		// configure sound manager
		SoundManager.getInstance(appContext);
	}

	private void loadBackground() {
		// Clamps GameState2.selectedIndex into the range of MainActivity.ratingIcons before
		// indexing, so an out-of-range saved index falls back to 0, then uses that icon at 150 of
		// 255 opacity as the background.
		if (GameState2.selectedIndex < 0)
			GameState2.selectedIndex = 0;
		if (GameState2.selectedIndex >= MainActivity.ratingIcons.length)
			GameState2.selectedIndex = 0;
		backgroundDrawable = getResources().getDrawable(
				MainActivity.ratingIcons[GameState2.selectedIndex]);
		backgroundDrawable.setAlpha(150);
	}

	// Resource pairs swapped with each other when the sides are flipped
	private static int[] idResourcesA = { R.drawable.piece_red_a,
		R.drawable.piece_red_b, R.drawable.piece_red_c, R.drawable.piece_red_h, R.drawable.piece_red_k,
		R.drawable.piece_red_p, R.drawable.piece_red_r, R.drawable.piece_red_a_alt,
		R.drawable.piece_red_b_alt,
		R.drawable.piece_red_c_alt, R.drawable.piece_red_h_alt, R.drawable.piece_red_k_alt, R.drawable.piece_red_p_alt, R.drawable.piece_red_r_alt,
		R.drawable.select };

	/**
	 * Paired by position with idResourcesA: entry i here is the counterpart of entry i there.
	 */
	private static int[] idResourcesB = { R.drawable.piece_black_a,
		R.drawable.piece_black_b, R.drawable.piece_black_c,
		R.drawable.piece_black_h, R.drawable.piece_black_k, R.drawable.piece_black_p,
		R.drawable.piece_black_r, R.drawable.piece_black_a_alt,
		R.drawable.piece_black_b_alt,
		R.drawable.piece_black_c_alt, R.drawable.piece_black_h_alt,
		R.drawable.piece_black_k_alt, R.drawable.piece_black_p_alt, R.drawable.piece_black_r_alt,
		R.drawable.select_alt };

	private Bitmap loadBitmap(int id) {

		// When GameState2.showHint is set, the id is first swapped with its counterpart in the
		// other table, so a request for piece_red_a decodes piece_black_a and one for select
		// decodes select_alt, and the reverse. The cache is looked up under the swapped id. A
		// failed decode stores null, which the non-null check treats as a miss, so the decode is
		// tried again on the next request.
		if (GameState2.cache == null)
			GameState2.cache = new SparseArray();
		bitmapCache = GameState2.cache;
		if (GameState2.showHint) {
			// Stops the second loop from swapping back an id that the first loop has just swapped.
			boolean found = false;
			for (int i = 0; i < idResourcesA.length; i++)
				if (id == idResourcesA[i]) {
					id = idResourcesB[i];
					found = true;
					break;
				}
			if (!found)
				for (int i = 0; i < idResourcesB.length; i++)
					if (id == idResourcesB[i]) {
						id = idResourcesA[i];
						break;
					}
		}
		if (bitmapCache.get(id) != null)
			return (Bitmap) bitmapCache.get(id);
		Bitmap bitmapHandle = null;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inDither = false;
		Resources res = getResources();
		bitmapHandle = BitmapFactory.decodeResource(res, id, bitmapOptions);
		// In the layout editor the drawable is painted onto a new bitmap of its own intrinsic size
		// instead.
		if (bitmapHandle == null && isInEditMode()) {
			// In the layout editor, render the drawable into a bitmap instead.
			Drawable drawable = res.getDrawable(id);
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();

			bitmapHandle = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapHandle);
			drawable.setBounds(0, 0, w - 1, h - 1);
			drawable.draw(canvas);
		}
		bitmapCache.put(id, bitmapHandle);
		return bitmapHandle;
	}

	/**
	 * Board index of the piece picked by the first tap, or -1 when none is picked.
	 */
	int selectedIndex = -1;

	// Piece code: red pieces are 10..16, black pieces 20..26
	private static int pieceCode(char type, boolean redSide) {
		// B and E share a code, as do H and N; any other letter gives -1. Example: 'R' gives 14 on
		// the red side and 24 on the black side.
		int code = -1;
		if (redSide) {
			switch (type) {
			case 'A':
				code = 11;
				break;
			case 'B':
			case 'E':
				code = 12;
				break;
			case 'C':
				code = 15;
				break;
			case 'H':
			case 'N':
				code = 13;
				break;
			case 'K':
				code = 10;
				break;
			case 'P':
				code = 16;
				break;
			case 'R':
				code = 14;
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 'A':
				code = 21;
				break;
			case 'B':
			case 'E':
				code = 22;
				break;
			case 'C':
				code = 25;
				break;
			case 'H':
			case 'N':
				code = 23;
				break;
			case 'K':
				code = 20;
				break;
			case 'P':
				code = 26;
				break;
			case 'R':
				code = 24;
				break;
			default:
				break;
			}
		}
		return code;
	}

	public static boolean loadState(byte[] buffer) {
		// Reads the header bytes in the layout that packState writes. Byte 0 must be positive for
		// a saved state, and clearBoardState and resetGame write -1 there. Numbers are stored as
		// two base-100 digits, so start-time bytes 12 and 34 give 1234; each digit is 0..99 and
		// fits in a signed byte. The mode is not read from the buffer: the current
		// GameState2.gameMode chooses the puzzle handling.
		boolean result = false;

		if (buffer[0] > 0) {
			GameState2.aiLevel = buffer[1];
			// A level of 0 or less, or above 10, falls back to 1.
			if (GameState2.aiLevel <= 0 || GameState2.aiLevel > 10)
				GameState2.aiLevel = 1;
			GameState2.startTime = buffer[3] * 100 + buffer[4];
			GameState2.elapsedTime = buffer[5] * 100 + buffer[6];
			// Byte 7 holds 10 when playerTurn was true and 20 otherwise.
			GameState2.playerTurn = buffer[7] == 10;
			// A stored level of zero keeps the current level instead.
			if (buffer[2] * 100 + buffer[8] > 0)
				GameState.selectedLevel = buffer[2] * 100 + buffer[8];
			GameState2.pieceCount = buffer[9] * 100 + buffer[10];
			if (GameState2.gameMode == 3) {
				GameState2.playerTurn = true;
				// Puzzle modes always start with the user to move and reload the level's FEN. Mode
				// 3 keeps the index within boards.length, mode 5 within 0..199.
				if (GameState.selectedLevel < 0
						|| GameState.selectedLevel >= GameState.boards.length)
					GameState.selectedLevel = 0;
				GameState2.lastFen = GameState.boards[GameState.selectedLevel];
			} else if (GameState2.gameMode == 5) {
				GameState2.playerTurn = true;
				if (GameState.selectedLevel < 0 || GameState.selectedLevel >= 200)
					GameState.selectedLevel = 0;
				GameState2.lastFen = GameState.boards[GameState.selectedLevel];
			}
			result = true;
		}
		return result;
	}

	/**
	 * Gives the screen x of a piece's top-left corner for a board index. Example: index 51 is
	 * column 3, row 3, and gives pieceOriginX; index 52 gives one cellWidth more.
	 */
	private static int cellToScreenX(int pos) {
		return (int) (pieceOriginX + ((pos % 16) - 3) * cellWidth);
	}

	/**
	 * Same for y, with the row taken from pos / 16.
	 */
	private static int cellToScreenY(int pos) {
		return (int) (pieceOriginY + ((pos / 16) - 3)
				* (cellHeight));
	}

	private static int screenToCell(float x, float y) {
		// Inverse of cellToScreenX/Y: adding half a cell before truncating snaps a point to the
		// nearest grid line. With boardLeft 0, cellPadX 20 and cellWidth 40, x = 59 gives 3 + 59 /
		// 40 = 4.47, so column 4. A sprite's top-left corner also maps to its own square, because
		// a piece is a tenth of the board and a cell a ninth.
		int cellX = (int) (3 + (x - cellPadX - boardLeft + cellWidth / 2)
				/ (cellWidth));
		int cellY = (int) (3 + (y - cellPadY - boardTop + cellHeight / 2)
				/ (cellHeight));

		// Points outside columns 3..11 or rows 3..12 give -1.
		if (cellX < 3 || cellX > 11 || cellY < 3 || cellY > 12)
			return -1;
		else
			return cellX + cellY * 16;
	}

	/**
	 * True when no controller exists yet or when it reports ready.
	 */
	public static boolean canMove() {
		return game == null || game.isReady();
	}

	static void setSelection(GameView view, int index) {
		view.selectedIndex = index;
	}

	static void showResult(GameView view, Boolean won) {
		// Picks the message from the mode, from whether the game was won and from the side to move
		// next; won is unboxed, so it must not be null. Example: in mode 1 with won true, side 20
		// to move shows winText and side 10 shows loseText. Only modes outside 1..5 keep the
		// default text in green, and only mode 2 ever flips the bubble.
		int color = Color.GRAY;
		Boolean flipped = false;
		String text = Texts.yourMoveText;
		if (GameState2.gameMode == 2) {
			if (game.sideToMove() == 20) {
				if (won) {
					text = Texts.winText;
					flipped = false;
				} else {
					text = Texts.yourMoveText;
					flipped = true;
				}
			} else if (won) {
				text = Texts.winText;
				flipped = true;
			} else {
				text = Texts.yourMoveText;
				flipped = false;
			}
		} else if (GameState2.gameMode == 1) {
			if (game.sideToMove() == 20) {
				if (won) {
					text = Texts.winText;
					flipped = false;
				} else {
					text = Texts.otherMoveText;
					flipped = false;
				}
			} else if (won) {
				text = Texts.loseText;
				flipped = false;
			} else {
				text = Texts.yourMoveText;
				flipped = false;
			}
		} else if (GameState2.gameMode != 3 && GameState2.gameMode != 5) {
			if (GameState2.gameMode == 4) {
				if (game.sideToMove() == 20) {
					if (won) {
						text = Texts.winText;
						flipped = false;
					} else {
						text = Texts.otherMoveText;
						flipped = false;
					}
				} else if (won) {
					text = Texts.loseText;
					flipped = false;
				} else {
					text = Texts.yourMoveText;
					flipped = false;
				}
			} else {
				color = Color.GREEN;
			}
		} else if (game.sideToMove() == 20) {
			if (won) {
				text = Texts.solvedText;
				flipped = false;
			} else {
				text = Texts.otherMoveText;
				flipped = false;
			}
		} else if (won) {
			text = Texts.loseText;
			flipped = false;
		} else {
			text = Texts.yourMoveText;
			flipped = false;
		}
		// The bubble is centred on the board, as wide as the board and half a cell high; an
		// existing one is reused.
		if (view.messageBubble == null)
			view.messageBubble = new FadeText(view, text, boardLeft
					+ boardWidth / 2, boardTop + boardHeight / 2,
					boardWidth, (int) cellHeight / 2, color, flipped);
		else
			view.messageBubble.reset(view, text, boardLeft + boardWidth / 2,
					boardTop + boardHeight / 2, boardWidth,
					(int) cellHeight / 2, color, flipped.booleanValue());
		// A win stays on screen; any other text fades out after 3000 ms.
		if (won)
			view.messageBubble.show();
		else
			view.messageBubble.startFade(3000);
	}

	static void applyPosition(GameView view, String fen) {
		view.loadPosition(fen);
	}

	static void finishMove(GameView view, boolean silent) {
		view.checkGameEnd(silent);
	}

	static void prepareGame(GameView view) {
		// Sets the skin and the turn for the mode before the controller loads GameState2.lastFen;
		// only mode 2 uses the alternate skin, and modes outside 1..5 reset the turn through
		// GameState2.resetTurn.
		if (GameState2.gameMode == 1) {
			useAltSkin = false;
		} else if (GameState2.gameMode == 3) {
			useAltSkin = false;
			GameState2.playerTurn = true;
		} else if (GameState2.gameMode == 5) {
			useAltSkin = false;
			GameState2.playerTurn = true;
		} else if (GameState2.gameMode == 2) {
			useAltSkin = true;
		} else if (GameState2.gameMode == 4) {
			useAltSkin = false;
		} else {
			GameState2.resetTurn();
			GameState2.playerTurn = true;
		}
		// Kept so that onSizeChanged can draw this position while the controller is still busy.
		view.lastPosition = GameState2.lastFen;
		if (game == null)
			game = new AiController(view, view.handler, GameState2.lastFen);
		else
			game.reset(view, view.handler, GameState2.lastFen);
	}

	static void clearBoardState(GameView view) {
		// Clears the highlights, counters, selection and undo state, and marks the saved state
		// empty with -1, which loadState rejects. game must already exist, since it is reloaded
		// last.
		if (sourceHighlight != null)
			sourceHighlight.setDirty(true);
		if (targetHighlight != null)
			targetHighlight.setDirty(true);
		GameState2.pieceCount = 1;
		GameState2.startTime = 0;
		GameState2.elapsedTime = 0;
		GameState2.boardData[0] = -1;
		GameState2.messageType = -1;
		view.selectedIndex = -1;
		undoEnabled = false;
		view.animating = false;
		view.aiPending = false;
		game.reload();
	}

	private void loadPosition(String fen) {
		// Rebuilds the sprites from the placement field of a FEN, which is the text before its
		// first space. Every sprite is hidden first and visible ones are reused in order, so
		// pieces missing from the new position stay hidden, and an empty string leaves the board
		// empty. With playerTurn true, upper-case letters get red artwork on their own squares;
		// otherwise the colours swap and squares go through BoardCoords.mirror. At most 32 pieces
		// fit in pieces.
		if (GameState2.gameMode == 3 || GameState2.gameMode == 5)
			GameState2.playerTurn = true;
		for (int i = 0; i < pieces.length; i++) {
			if (pieces[i] != null)
				pieces[i].setDirty(true);
		}
		// Parsing starts at the board's top-left square, column 3, row 3.
		int row = 3;
		int col = 3;
		int count = 0;
		if (fen.length() == 0)
			return;
		char ch = fen.charAt(0);
		int index = 0;
		// Board part of the FEN: '/' starts a new rank, digits skip squares, letters are pieces
		for (; ch != ' '; ch = fen.charAt(index)) {
			if (ch == '/') {
				col = 3;
				row++;
				// A rank past row 12 ends parsing.
				if (row > 12)
					break;
			} else if (ch >= '1' && ch <= '9') {
				// A digit skips that many squares but never moves past column 11.
				int skipped = 0;
				while (skipped < ch - '0') {
					if (col >= 11)
						break;
					skipped++;
					col++;
				}
			} else if (ch >= 'A' && ch <= 'Z') {
				if (col <= 11) {
					if (GameState2.playerTurn) {
						Bitmap bitmap = loadPieceBitmap(ch, true);
						// A letter with no artwork still advances the column but uses no sprite
						// slot.
						if (bitmap != null) {
							int x = cellToScreenX(BoardCoords.indexOf(col, row));
							int y = cellToScreenY(BoardCoords.indexOf(col, row));
							int code = pieceCode(ch, true);
							if (pieces[count] == null) {
								pieces[count] = new Sprite(code, bitmap, x, y, pieceSize);
							} else {
								pieces[count].setId(code);
								pieces[count].setBitmap(bitmap);
								pieces[count].setX(x);
								pieces[count].setY(y);
								pieces[count].setSize(pieceSize);
								pieces[count].reset();
							}
							count++;
						}
					} else {
						Bitmap bitmap = loadPieceBitmap(ch, false);
						if (bitmap != null) {
							int x = cellToScreenX(BoardCoords.mirror(BoardCoords.indexOf(col, row)));
							int y = cellToScreenY(BoardCoords.mirror(BoardCoords.indexOf(col, row)));
							int code = pieceCode(ch, false);
							if (pieces[count] == null) {
								pieces[count] = new Sprite(code, bitmap, x, y, pieceSize);
							} else {
								pieces[count].setId(code);
								pieces[count].setBitmap(bitmap);
								pieces[count].setX(x);
								pieces[count].setY(y);
								pieces[count].setSize(pieceSize);
								pieces[count].reset();
							}
							count++;
						}
					}
					col++;
				}
			} else if (ch >= 'a' && ch <= 'z' && col <= 11) {
				if (GameState2.playerTurn) {
					// Lower-case letters are upper-cased for lookup and drawn in the opposite
					// colour from upper-case ones.
					Bitmap bitmap = loadPieceBitmap((char) (ch - 'a' + 'A'), false);
					if (bitmap != null) {
						int x = cellToScreenX(BoardCoords.indexOf(col, row));
						int y = cellToScreenY(BoardCoords.indexOf(col, row));
						int code = pieceCode((char) (ch - 'a' + 'A'), false);
						if (pieces[count] == null) {
							pieces[count] = new Sprite(code, bitmap, x, y, pieceSize);
						} else {
							pieces[count].setId(code);
							pieces[count].setBitmap(bitmap);
							pieces[count].setX(x);
							pieces[count].setY(y);
							pieces[count].setSize(pieceSize);
							pieces[count].reset();
						}
						count++;
					}
				} else {
					Bitmap bitmap = loadPieceBitmap((char) (ch - 'a' + 'A'), true);
					if (bitmap != null) {
						int x = cellToScreenX(BoardCoords.mirror(BoardCoords.indexOf(col, row)));
						int y = cellToScreenY(BoardCoords.mirror(BoardCoords.indexOf(col, row)));
						int code = pieceCode((char) (ch - 'a' + 'A'), true);
						if (pieces[count] == null) {
							pieces[count] = new Sprite(code, bitmap, x, y, pieceSize);
						} else {
							pieces[count].setId(code);
							pieces[count].setBitmap(bitmap);
							pieces[count].setX(x);
							pieces[count].setY(y);
							pieces[count].setSize(pieceSize);
							pieces[count].reset();
						}
						count++;
					}
				}
				col++;
			}
			// Parsing also stops at the end of a string that has no space.
			index++;
			if (index == fen.length())
				return;
		}
	}

	private void checkGameEnd(boolean silent) {
		// Runs once a move has been shown. At game over, messageType becomes 9 with the losing
		// sound when side 10 is to move, or 8 with the winning sound otherwise, which also marks
		// the puzzle solved in mode 3; message 8 follows. Otherwise message 1 is queued after 20
		// ms unless silent is set or the mode is 2, 4 or 5, and a check sets messageType 7 or 6
		// and posts message 5.
		boolean ended = game.isGameOver();
		boolean danger = game.isInCheck();
		GameState2.messageType = -1;
		if (GameState2.gameMode == 4)
			if (!ended && !danger) {
				// In mode 4, a position with no game over and no check shows whose turn it is,
				// grey for side 20 and white for the other side.
				if (game.sideToMove() == 20) {
					if (messageBubble == null)
						messageBubble = new FadeText(this,
								Texts.otherMoveText, boardLeft
								+ boardWidth / 2, boardTop
								+ boardHeight / 2, boardWidth,
								(int) cellHeight / 2,
								Color.GRAY, false);
					else {
						messageBubble.reset(this, Texts.otherMoveText,
								boardLeft + boardWidth / 2,
								boardTop + boardHeight / 2, boardWidth,
								(int) cellHeight / 2, Color.GRAY, false);
					}
				} else {
					if (messageBubble == null)
						messageBubble = new FadeText(this,
								Texts.yourMoveText, boardLeft
								+ boardWidth / 2, boardTop
								+ boardHeight / 2, boardWidth,
								(int) cellHeight / 2, Color.WHITE, false);
					else {
						messageBubble.reset(this, Texts.yourMoveText,
								boardLeft + boardWidth / 2,
								boardTop + boardHeight / 2, boardWidth,
								(int) cellHeight / 2, Color.WHITE, false);
					}
				}
				messageBubble.show();
			}
		boolean inhibitSoundFx = false;
		// The dirty test keeps a capture from being handled twice. The capture sound plays only
		// without game over or check, and it replaces the placement sound.
		if (capturedPiece != null && !capturedPiece.isDirty()) {
			capturedPiece
			.setDirty(true);
			if (!ended && !danger) {
				SoundManager.play("explosion1");
				inhibitSoundFx = true;
			}
		}

		if (ended) {
			if (game.sideToMove()==10)
			{
				GameState2.messageType = 9;
				SoundManager.play("player1lose");
				
			}
			else
			{
				GameState2.messageType = 8;
				SoundManager.play("player1win");
				if (GameState2.gameMode == 3)
					GameState.solved[GameState.selectedLevel] = 1;
			}
			handler.sendEmptyMessageDelayed(8,
					10);
		} else {
			if (!silent && GameState2.gameMode != 2
					&& GameState2.gameMode != 4 && GameState2.gameMode != 5) {
				// Set before posting, so board touches are refused from this point on.
				aiPending = true;
				handler.sendEmptyMessageDelayed(
						1, 20);
			}
			if (danger) {
				SoundManager.play("check");

				if (game.sideToMove() == 10)
					GameState2.messageType = 7;
				else
					GameState2.messageType = 6;
				handler.sendEmptyMessageDelayed(
						5, 10);
			}
			else if (!inhibitSoundFx) {
				// The placement sound depends on the side to move next.
				if (game.sideToMove() == 20)
					SoundManager.play("place1");
				else
					SoundManager.play("place2");
			}
		}
	}

	/**
	 * swapSides swaps which side the user plays, except in puzzle modes 3 and 5, which always give
	 * the user the move.
	 */
	private void resetGame(boolean swapSides) {

		// The controller is rebuilt from GameState2.lastFen, and the counters, selection and undo
		// state are cleared before the pieces are redrawn; packState then writes a fresh header,
		// and message 4 follows after 200 ms.
		if (GameState2.gameMode == 3 || GameState2.gameMode == 5)
			GameState2.playerTurn = true;
		else if (swapSides)
			GameState2.playerTurn = !GameState2.playerTurn;
		lastPosition = GameState2.lastFen;
		if (game == null)
			game = new AiController(this, handler,
					GameState2.lastFen);
		else
			game.reset(this, handler,
					GameState2.lastFen);
		GameState2.boardData[0] = -1;
		GameState2.pieceCount = 1;
		GameState2.startTime = 0;
		GameState2.elapsedTime = 0;
		GameState2.messageType = -1;
		selectedIndex = -1;
		undoEnabled = false;
		animating = false;
		aiPending = false;
		if (undoButton != null)
			refreshButtons(undoButton.getId());

		// toggleSide reloads the position itself, so only the other branch needs loadPosition.
		if (GameState2.autoReplay)
			toggleSide();

		else
			loadPosition(game.getFen());
		packState(0, true);
		handler.sendEmptyMessageDelayed(
				4, 200);
	}

	private Sprite pieceAt(int pos) {
		// Returns the first visible sprite whose top-left corner maps back to pos, or null; the
		// markers are not in pieces, so only pieces can be found.
		for (int i = 0; i < pieces.length; i++) {
			if (pieces[i] == null || pieces[i].isDirty())
				continue;
			if (pos == screenToCell(pieces[i].getX(),
					pieces[i].getY())) {
				return pieces[i];
			}
		}
		return null;
	}

	public static int getMoveCount() {
		return game == null ? 0 : game.getMoveNumber();
	}

	private void resetWhenReady(final int event) {
		// Posts an AiMoveWaiter on a new handler after 30 ms, with the start time, the event and
		// that handler; events 1 and 2 are the ones onEvent turns into resetGame calls.
		final Handler taskHandler = new Handler();
		final long startTime = System.currentTimeMillis();
		taskHandler.postDelayed(new AiMoveWaiter(this, startTime,
				event, taskHandler), 30);
	}

	private float computeCellWidth() {
		// Returns a board width, not a cell width: the full view width when nine columns of that
		// width fit in the height left after the button strip and the bottom bar, otherwise nine
		// row heights. Example: a 480 by 800 view with strips of 30 and 55 gives 53.3 against
		// 71.5, so the result is 480.
		float width = viewWidth / 9.0f;
		float height = (viewHeight - buttonHeight- bottomBarHeight) / 10.0f;
		if (width <= height)
			return viewWidth;
		else
			return 9.0f * height;
	}

	final void layoutBoard() {
		// Sizes the board first with small strips. If the height limits it, leaving it more than
		// 10 px narrower than the view, the bottom bar becomes a twentieth of that width, the
		// button strip is recomputed, and the width is computed again. Example: a 450 px board is
		// 500 px high, with 50 px cells, 25 px half cells and 45 px pieces, so in a 480 px view
		// boardLeft is 15 and pieceOriginX is 18.
		buttonHeight = (int) (3.0f * MainActivity.pixelScale);
		if (GameState2.gameMode == 4 || GameState2.gameMode == 5) buttonHeight = 5;
		bottomBarHeight = 10;
		if (GameState2.gameMode == 2) bottomBarHeight = 15;
		boardWidth = (int) computeCellWidth();
		if (boardWidth <= viewWidth - 10) {

			bottomBarHeight = boardWidth / 20;
			buttonHeight = (int) (5.0f * MainActivity.pixelScale / 2.0f);
			if (GameState2.gameMode == 4 || GameState2.gameMode == 5) buttonHeight = 5;
			
			boardWidth = (int) computeCellWidth();
		}
		boardHeight = boardWidth * 10 / 9;
		cellWidth = boardWidth / 9.0f;
		cellHeight = boardHeight / 10.0f;
		cellPadX = (int) cellWidth / 2;
		cellPadY = (int) cellHeight / 2;
		boardLeft = (viewWidth - boardWidth) / 2;
		// Centres the board vertically, moved up by half the button strip and down by half the
		// bottom bar.
		boardTop = (viewHeight + bottomBarHeight - buttonHeight - boardHeight) / 2;
		pieceSize = boardWidth / 10;
		pieceOriginX = boardLeft + cellPadX - pieceSize / 2;
		pieceOriginY = boardTop + cellPadY - pieceSize / 2;
		innerRect.set(boardLeft + cellPadX, boardTop + cellPadY, boardLeft
				+ boardWidth - cellPadX, boardTop + boardHeight - cellPadY);
		outerRect.set(boardLeft, boardTop, boardLeft + boardWidth, boardTop
				+ boardHeight);
	}

	/**
	 * Button size is the smaller of the button strip less 6 px and a sixth of the board. Status
	 * sits at the left, undo at the right, and new game and sound step leftwards from undo with bw/3
	 * gaps. Highlights and the message are cleared so they are rebuilt at the new size.
	 */
	final void layoutButtons() {
		// Mode 4 has no buttons, so nothing is laid out and the message and markers are kept.
		// Example: a 60 px strip and a 450 px board give bw = min(54, 75) = 54, with undo at
		// boardLeft + 387 and new game 72 px to its left.
		if (GameState2.gameMode == 4)
			return;
		targetHighlight = null;
		messageBubble = null;
		sourceHighlight = null;
		int bw = (buttonHeight - 6) < (boardWidth / 6) ? (buttonHeight - 6)
				: (boardWidth / 6);
		int margin = (int) (3.0f * MainActivity.pixelScale / 5.0f);
		// Centres each button in the strip along the bottom edge of the view.
		int top = viewHeight - (buttonHeight + bw) / 2;
		int x1 = boardLeft + bw / 6;
		int x2 = (boardLeft + boardWidth) - bw - bw / 6;
		int x3 = x2 - bw / 3 - bw;
		int x4 = x3 - bw / 3 - bw;
		Bitmap normalBitmap = loadBitmap(R.drawable.button_back);
		Bitmap highlightBitmap = loadBitmap(R.drawable.icon_status);
		String label = Texts.statusLabel;
		if (GameState2.gameMode == 1)
			label = Texts.levelLabel + " "
					+ String.valueOf(GameState2.aiLevel);
		else if (GameState2.gameMode == 3) {
			highlightBitmap = loadBitmap(R.drawable.icon_puzzle);
			label = Texts.puzzleLabel + " "
					+ String.valueOf(GameState.selectedLevel + 1);
		}
		// Ids 1, 2, 3 and 5 mark status, undo, new game and sound; onTouchEvent passes them to
		// buttonListener, and refreshButtons matches against them.
		if (statusButton == null)
			statusButton = new LabeledButton(1,
					label, normalBitmap,
					highlightBitmap, x1, top, bw, bw, margin);
		else
			statusButton.update(1, label,
					normalBitmap, highlightBitmap, x1, top, bw, bw,
					margin);

		if (GameState2.musicOn) {
			highlightBitmap = loadBitmap(R.drawable.sound_on);
			if (soundButton == null)
				soundButton = new LabeledButton(5,
						Texts.soundOnLabel, normalBitmap,
						highlightBitmap, x4, top, bw, bw, margin);
			else
				soundButton.update(5, Texts.soundOnLabel,
						normalBitmap, highlightBitmap, x4, top, bw, bw,
						margin);
		} else {
			highlightBitmap = loadBitmap(R.drawable.sound_off);
			if (soundButton == null)
				soundButton = new LabeledButton(5,
						Texts.soundOffLabel, normalBitmap,
						highlightBitmap, x4, top, bw, bw, margin);
			else
				soundButton.update(5, Texts.soundOffLabel,
						normalBitmap, highlightBitmap, x4, top, bw, bw,
						margin);
		}
		highlightBitmap = loadBitmap(R.drawable.icon_new_game);
		label = Texts.newGameLabel;
		if (newGameButton == null)
			newGameButton = new LabeledButton(3, label,
					normalBitmap, highlightBitmap, x3, top, bw, bw, margin);
		else
			newGameButton.update(3, label, normalBitmap,
					highlightBitmap, x3, top, bw, bw, margin);
		highlightBitmap = loadBitmap(R.drawable.undo_on);
		if (undoButton == null)
			undoButton = new LabeledButton(2, Texts.undoLabel,
					normalBitmap, highlightBitmap, x2, top, bw, bw,
					margin);
		else
			undoButton.update(2, Texts.undoLabel,
					normalBitmap, highlightBitmap, x2, top, bw, bw,
					margin);
	}

	/**
	 * Interrupts the load thread and cancels the controller's thinking; either may already be
	 * idle.
	 */
	public final void stop() {
		interruptThread(gameThread);
		if (game != null)
			game.cancelThinking();
	}

	/**
	 * Event 1 restarts with the sides swapped, event 2 without.
	 */
	protected final void onEvent(int event) {
		switch (event) {
		case 1:
			resetGame(true);
			break;
		case 2:
			resetGame(false);
			break;
		}
	}

	public final void throttleRedraw(long interval) {
		// Invalidates at most once per 50 ms; calls that come within that window after the last
		// redraw are dropped.
		if (System.currentTimeMillis() - lastRedrawTime >= 50) {
			postInvalidate();
			lastRedrawTime = System.currentTimeMillis();
		}
	}

	public final void setButtonListener(IntCallback callback) {
		buttonListener = callback;
	}

	public final void setMoveListener(GameActions helper) {
		moveListener = helper;
	}

	/**
	 * Input is locked first so a move already under way is refused. Event 1 starts the new game with
	 * the sides swapped, event 2 without.
	 */
	public final void endGame(boolean swapSides) {
		MainActivity.adShown = false;
		inputLocked = true;
		if (sourceHighlight != null) {
			sourceHighlight.setDirty(true);
		}
		if (targetHighlight != null) {
			targetHighlight.setDirty(true);
		}
		if (game != null)
			game.cancelThinking();
		if (swapSides)
			resetWhenReady(1);
		else
			resetWhenReady(2);
	}

	private boolean canSelect(int pos) {
		// True only when a visible piece stands on pos and belongs to the side to move. Example:
		// with side 10 to move, code 13 gives 3 and can be picked, while code 23 gives 13 and is
		// skipped.
		for (int i = 0; i < pieces.length; i++) {
			Sprite sprite = pieces[i];
			if (sprite == null || sprite.isDirty())
				continue;
			if (pos == screenToCell(sprite.getX(),
					sprite.getY())) {
				// The side to move comes from sideToMove(). With 10 only codes 10..16 can be
				// picked, with 20 only codes 20..26. Highlights and the idle sprite use code 0, so
				// they are never selectable.
				if (sprite.getId() - game.sideToMove() >= 10
						|| sprite.getId() - game.sideToMove() < 0)
					continue;
				return true;
			}
		}
		return false;
	}

	/**
	 * Set through setMoveListener.
	 */
	GameActions moveListener;

	/**
	 * Receives the id of a tapped button, or -1 for a tap off the board that hit no button.
	 */
	IntCallback buttonListener;

	public final boolean moveTo(int move, int version) {
		// Plays a move code only when version is the next move number, so a stale or repeated move
		// is refused. When playerTurn is false the squares are mirrored to match the drawn board,
		// which is what applyMove expects.
		int origin = BoardCoords.fromSquare(move);
		int destination = BoardCoords.toSquare(move);

		if (!GameState2.playerTurn) {
			origin = BoardCoords.mirror(origin);
			destination = BoardCoords.mirror(destination);
		}
		if (version != game.getMoveNumber() + 1)
			return false;
		return applyMove(origin, destination, false);
	}

	final boolean applyMove(int origin, int destination, boolean replay) {
		// Takes squares as drawn on screen and turns them back into controller squares, mirroring
		// them when playerTurn is false. In mode 4 no move is accepted after results 8, 9 or 50,
		// and from move 254 on a toast refuses the move.
		if (GameState2.gameMode == 4 && (GameState2.messageType == 8
				|| GameState2.messageType == 9 || GameState2.messageType == 50))
			return false;
		if (game.getMoveNumber() >= 254) {
			Toast.makeText(getContext(), Texts.tooLongText,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		GameState2.messageType = -1;
		int toX = cellToScreenX(destination);
		int toY = cellToScreenY(destination);
		// Looked up before the move, so that checkGameEnd can hide the piece that stood on the
		// destination square.
		capturedPiece = pieceAt(destination);
		Sprite sprite = pieceAt(origin);
		if (sprite == null)
			return false;
		int sx1, sx2, sy1, sy2;
		if (!GameState2.playerTurn) {
			int newOrigin = BoardCoords.mirror(origin);
			int newDest = BoardCoords.mirror(destination);
			sx1 = BoardCoords.col(newOrigin);
			sy1 = BoardCoords.row(newOrigin);
			sx2 = BoardCoords.col(newDest);
			sy2 = BoardCoords.row(newDest);
		} else {
			sx1 = BoardCoords.col(origin);
			sy1 = BoardCoords.row(origin);
			sx2 = BoardCoords.col(destination);
			sy2 = BoardCoords.row(destination);
		}
		sx1 += 3;
		sy1 += 3;
		origin = BoardCoords.indexOf(sx1, sy1);
		sx2 += 3;
		sy2 += 3;
		destination = BoardCoords.indexOf(sx2, sy2);

		int move = BoardCoords.moveCode(origin, destination);
		if (inputLocked)
			return false;
		game.sideToMove();
		// The move must pass both isMoveLegal and isValidMove.
		if (!game.isMoveLegal(move))
			return false;
		if (!game.isValidMove(move))
			return false;
		// When evaluate(3) returns 5, the move is taken back with a perpetual warning; replayed
		// moves skip this test.
		if (!replay && game.evaluate(3) == 5) {
			Toast.makeText(getContext(), Texts.perpetualText,
					Toast.LENGTH_SHORT).show();
			game.undoMove();
			return false;
		}
		// Records the move in the save bytes before the animation starts.
		packState(move, false);
		lastPosition = game.getFen();
		game.getMoveNumber();
		undoEnabled = true;
		if (undoButton != null)
			refreshButtons(undoButton.getId());
		if (!inputLocked) {
			animating = true;
			long hopTime = 200; // normal move
			if (capturedPiece != null)
				hopTime = 115; // captures are animated faster
			final long tStart = System.currentTimeMillis();
			final int fromX = sprite.getX();
			final int fromY = sprite.getY();
			// Pixels per millisecond; example: 200 px down over 200 ms is 1 px per ms.
			float deltaX = ((float) toX - fromX) / hopTime;
			float deltaY = ((float) toY - fromY) / hopTime;
			Bitmap highlight = selectBitmap;
			// The marker colour follows the side now to move, with the alt image when that side is
			// 10.
			if (game.sideToMove() == 10)
				highlight = selectBitmapAlt;
			if (sourceHighlight == null) {
				sourceHighlight = new Sprite(0, highlight, fromX, fromY,
						pieceSize);
				sourceHighlight.setAlpha(0.5f);

			} else {
				sourceHighlight.setDirty(false);
				sourceHighlight.setX(fromX);
				sourceHighlight.setY(fromY);
				sourceHighlight.setBitmap(highlight);
				sourceHighlight.setSize(pieceSize);
				sourceHighlight.updateRects();

			}
			// The small marker is half a piece wide and set a quarter piece plus 1 px in, so it
			// sits centred on the start square.
			if (targetHighlight == null) {
				targetHighlight = new Sprite(0, highlight, fromX + 1
						+ pieceSize / 4, fromY + 1 + pieceSize / 4,
						pieceSize / 2);
				targetHighlight.setAlpha(0.5f);

			} else {
				targetHighlight.setDirty(false);
				targetHighlight.setX(fromX + 1 + pieceSize / 4);
				targetHighlight.setY(fromY + 1 + pieceSize / 4);
				targetHighlight.setBitmap(highlight);
				targetHighlight.setSize(pieceSize / 2);
				targetHighlight.updateRects();

			}
			Thread animThread = new MoveAnimThread(this, sprite, tStart,
					hopTime, fromX, deltaX, fromY, deltaY, highlight,
					toX, toY, replay);
			animThread.setDaemon(true);
			animThread.start();
		}
		return !inputLocked;

	}

	public final void toggleSide() {
		// Flips GameState2.showHint, which makes loadBitmap swap red and black artwork, so
		// reloading the select images and the position redraws each side in the other's colours.
		// Existing markers swap images so that they keep their colour. The choice is saved in
		// moveData[2], and auto replay ends.
		GameState2.autoReplay = false;
		GameState2.showHint = !GameState2.showHint;
		GameState2.moveData[2] = (byte) (GameState2.showHint ? 1 : 0);
		selectBitmap = loadBitmap(R.drawable.select);
		selectBitmapAlt = loadBitmap(R.drawable.select_alt);
		loadPosition(game.getFen());
		if (sourceHighlight != null) {
			if (sourceHighlight.getBitmap() == selectBitmap) {
				sourceHighlight.setBitmap(selectBitmapAlt);
			} else if (sourceHighlight.getBitmap() == selectBitmapAlt) {
				sourceHighlight.setBitmap(selectBitmap);
			}
		}
		if (targetHighlight != null) {
			if (targetHighlight.getBitmap() == selectBitmap) {
				targetHighlight.setBitmap(selectBitmapAlt);
			} else if (targetHighlight.getBitmap() == selectBitmapAlt) {
				targetHighlight.setBitmap(selectBitmap);
			}
		}
	}

	/**
	 * Last move passed to setAiMove.
	 */
	int aiMove;

	private LabeledButton statusButton;

	private LabeledButton soundButton;

	private LabeledButton newGameButton;

	FadeText messageBubble;

	LabeledButton undoButton;

	/**
	 * FEN that onSizeChanged draws while the controller is not ready; updated on each move and on
	 * each reset.
	 */
	String lastPosition = null;

	/**
	 * Started by startThread and interrupted by stop; volatile, so a write made on one thread is
	 * seen on others.
	 */
	private volatile Thread gameThread;

	/**
	 * Time of the last throttled invalidate.
	 */
	private long lastRedrawTime;

	public final void setAiMove(int move) {
		aiMove = move;
	}

	public final void refreshButtons(int buttonId) {
		// Updates the status label, the sound icon and the undo icon; -1 updates all three, and
		// any other id only the matching button. Mode 4 has no buttons. postInvalidate lets this
		// be called off the UI thread.
		boolean updateAll = buttonId == -1;

		if (GameState2.gameMode == 4)
			return;
		if (statusButton != null)
			if (updateAll || buttonId == statusButton.getId()) {
				String status = Texts.statusLabel;

				if (GameState2.gameMode == 1)
					status = Texts.levelLabel + " "
					+ String.valueOf(GameState2.aiLevel);
				else if (GameState2.gameMode == 3)
					status = Texts.puzzleLabel + " "
					+ String.valueOf(GameState.selectedLevel + 1);
				statusButton.setLabel(status);
			}
		if (soundButton != null && (updateAll || buttonId == soundButton.getId()))
			if (GameState2.musicOn) {
				soundButton.setIcon(loadBitmap(R.drawable.sound_on));
				soundButton.setLabel(Texts.soundOnLabel);
			} else {
				soundButton.setIcon(loadBitmap(R.drawable.sound_off));
				soundButton.setLabel(Texts.soundOffLabel);
			}
		if (undoButton != null && (updateAll || buttonId == undoButton.getId())) {
			if (undoEnabled)
				undoButton.setIcon(loadBitmap(R.drawable.undo_on));
			else
				undoButton.setIcon(loadBitmap(R.drawable.undo_off));
		}
		postInvalidate();
	}

	public final boolean undo() {
		// Takes back moves. While a move is animating or the controller is busy, it only disables
		// undo and posts message 6 after 100 ms. With fewer than two moves nothing is undone. In
		// modes 1 and 3, if side 20 is to move afterwards, a second move is taken back; if side 20
		// is still to move, message 1 is queued after a second and undo stays disabled.
		game.abort(true);
		if (animating || !game.isReady()) {
			if (undoEnabled) {
				undoEnabled = false;
				if (undoButton != null)
					refreshButtons(undoButton.getId());
			}
			handler.sendEmptyMessageDelayed(6, 100);
			return false;
		}
		if (getMoveCount() >= 2)
			game.undoMove();
		else {
			undoEnabled = false;
			if (undoButton != null)
				refreshButtons(undoButton.getId());
			return false;
		}
		// Mode 4 reruns the end and turn checks for the restored position.
		if (GameState2.gameMode == 4) {
			game.sideToMove();
			checkGameEnd(false);
		}
		if (GameState2.gameMode == 1 || GameState2.gameMode == 3) {
			if (game.sideToMove() == 20 && getMoveCount() >= 2)
				game.undoMove();
		}
		SoundManager.play("undo");
		GameState2.messageType = -1;
		// Only the header is rewritten here.
		packState(0, true);
		if (sourceHighlight != null)
			sourceHighlight.setDirty(true);
		if (targetHighlight != null)
			targetHighlight.setDirty(true);
		selectedIndex = -1;
		if (GameState2.autoReplay)
			toggleSide();
		else
			loadPosition(game.getFen());
		postInvalidate();
		if (messageBubble != null) {
			messageBubble.hide();
		}
		animating = false;
		if ((GameState2.gameMode == 1 || GameState2.gameMode == 3)
				&& game.sideToMove() == 20) {
			aiPending = true;
			handler.sendEmptyMessageDelayed(1,
					1000);
			undoEnabled = false;
			if (undoButton != null)
				refreshButtons(undoButton.getId());
			return true;
		}
		aiPending = false;
		// Undo stays available only while two or more moves remain.
		if (getMoveCount() >= 2)
			undoEnabled = true;
		else
			undoEnabled = false;
		if (undoButton != null)
			refreshButtons(undoButton.getId());
		return true;
	}

	private static void packState(int move, boolean drawGame) {
		// Writes the save header that loadState reads: byte 0 the mode, 1 the level, 2 and 8 the
		// puzzle level as base-100 digits, 3-4 the start time, 5-6 the elapsed time, 7 either 10
		// or 20 for playerTurn, and 9-10 the move count. Unless drawGame is set, the move code is
		// also split into thousands, hundreds and the rest, so 4567 becomes 4, 5 and 67, stored in
		// three bytes placed by the new move number.
		GameState2.boardData[0] = (byte) GameState2.gameMode;
		GameState2.boardData[1] = (byte) GameState2.aiLevel;
		GameState2.boardData[2] = (byte) (GameState.selectedLevel / 100);
		GameState2.boardData[3] = (byte) (GameState2.startTime / 100L);
		GameState2.boardData[4] = (byte) (GameState2.startTime % 100L);
		GameState2.boardData[5] = (byte) (GameState2.elapsedTime / 100L);
		GameState2.boardData[6] = (byte) (GameState2.elapsedTime % 100L);
		GameState2.boardData[7] = (byte) (GameState2.playerTurn ? 10 : 20);
		GameState2.boardData[8] = (byte) (GameState.selectedLevel % 100);
		if (game != null) {
			int n = game.getMoveNumber();
			GameState2.boardData[9] = (byte) (n / 100);
			GameState2.boardData[10] = (byte) (n % 100);
		}
		if (!drawGame) {
			int byte0 = move / 1000;
			int byte1 = (move % 1000) / 100;
			int byte2 = (move % 1000) % 100;
			if (game != null) {
				int n = game.getMoveNumber();
				GameState2.boardData[(n - 1) * 3 + 8] = (byte) byte0;
				GameState2.boardData[(n - 1) * 3 + 9] = (byte) byte1;
				GameState2.boardData[(n - 1) * 3 + 10] = (byte) byte2;
			}
		}
	}

	private static void interruptThread(Thread currentThread) {
		if (currentThread != null)
			currentThread.interrupt();
	}

	private Bitmap loadPieceBitmap(char type, boolean redSide) {
		// Maps a piece letter to artwork: red when redSide is set, otherwise black, or alternate
		// black when useAltSkin is set; an unknown letter gives null. loadBitmap may still swap
		// the colour when showHint is set.
		Bitmap pieceImage = null;
		if (redSide)
			switch (type) {
			case 'A':
				pieceImage = loadBitmap(R.drawable.piece_red_a);
				break;
			case 'B':
			case 'E':
				pieceImage = loadBitmap(R.drawable.piece_red_b);
				break;
			case 'C':
				pieceImage = loadBitmap(R.drawable.piece_red_c);
				break;
			case 'H':
			case 'N':
				pieceImage = loadBitmap(R.drawable.piece_red_h);
				break;
			case 'K':
				pieceImage = loadBitmap(R.drawable.piece_red_k);
				break;
			case 'P':
				pieceImage = loadBitmap(R.drawable.piece_red_p);
				break;
			case 'R':
				pieceImage = loadBitmap(R.drawable.piece_red_r);
				break;
			default:
				break;
			}
		else if (useAltSkin)
			switch (type) {
			case 'A':
				pieceImage = loadBitmap(R.drawable.piece_black_a_alt);
				break;
			case 'B':
			case 'E':
				pieceImage = loadBitmap(R.drawable.piece_black_b_alt);
				break;
			case 'C':
				pieceImage = loadBitmap(R.drawable.piece_black_c_alt);
				break;
			case 'H':
			case 'N':
				pieceImage = loadBitmap(R.drawable.piece_black_h_alt);
				break;
			case 'K':
				pieceImage = loadBitmap(R.drawable.piece_black_k_alt);
				break;
			case 'P':
				pieceImage = loadBitmap(R.drawable.piece_black_p_alt);
				break;
			case 'R':
				pieceImage = loadBitmap(R.drawable.piece_black_r_alt);
				break;
			default:
				break;
			}
		else
			switch (type) {
			case 'A':
				pieceImage = loadBitmap(R.drawable.piece_black_a);
				break;
			case 'B':
			case 'E':
				pieceImage = loadBitmap(R.drawable.piece_black_b);
				break;
			case 'C':
				pieceImage = loadBitmap(R.drawable.piece_black_c);
				break;
			case 'H':
			case 'N':
				pieceImage = loadBitmap(R.drawable.piece_black_h);
				break;
			case 'K':
				pieceImage = loadBitmap(R.drawable.piece_black_k);
				break;
			case 'P':
				pieceImage = loadBitmap(R.drawable.piece_black_p);
				break;
			case 'R':
				pieceImage = loadBitmap(R.drawable.piece_black_r);
				break;
			default:
				break;
			}
		return pieceImage;
	}

	public final void startThread() {
		// Zeroes the counters and replaces any running load thread with a new daemon
		// GameLoadThread.
		GameState2.pieceCount = 1;
		GameState2.startTime = 0;
		GameState2.elapsedTime = 0;
		interruptThread(gameThread);
		gameThread = new GameLoadThread(this);
		gameThread.setDaemon(true);
		gameThread.start();
	}

	public final boolean canAcceptInput() {
		return canMove() && !animating;
	}

	/**
	 * Set by endGame; applyMove refuses moves while it is set.
	 */
	public boolean inputLocked = false;

	public boolean paused;

	public boolean skinChanged = false;

	private Drawable backgroundDrawable;

	/**
	 * Board width in pixels, set by layoutBoard; static, so the static helpers can place the
	 * message.
	 */
	static int boardWidth = 0;

	/**
	 * boardWidth / 9.
	 */
	private static float cellWidth;

	public final void toggleSkin() {
		// Cycles to the next background: with four icons, index 3 becomes 0. The index is saved in
		// moveData[3].
		GameState2.selectedIndex = (++GameState2.selectedIndex)
				% MainActivity.ratingIcons.length;
		loadBackground();
		postInvalidate();
		GameState2.moveData[3] = (byte) GameState2.selectedIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws in layers: the loading image until boardReady is set, then the background, the
		// board, the buttons (except in modes 4 and 5), each piece over the piece_back image, the
		// two markers, and last the message on top.
		super.onDraw(canvas);
		if (!boardReady) {
			if (idleButton != null)
				idleButton.draw(canvas);
			return;
		}
		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(outerRect);
			backgroundDrawable.draw(canvas);
		}

		if (boardBitmap != null) {
			// The board image fills innerRect, the area inside the half-cell margins.
			canvas.drawBitmap(boardBitmap, null, innerRect, boardPaint);
		}
		if (GameState2.gameMode != 4 && GameState2.gameMode != 5) {
			if (statusButton != null)
				statusButton.draw(canvas);
			if (undoButton != null)
				undoButton.draw(canvas);
			if (soundButton != null)
				soundButton.draw(canvas);
			if (newGameButton != null)
				newGameButton.draw(canvas);
		}
		for (int i = 0; i < pieces.length; i++) {
			if (pieces[i] != null && !pieces[i].isDirty()) {
				// The backing image uses the piece's own rectangle and paint, so it moves and
				// fades with the piece.
				if (highlightBitmap != null)
					canvas.drawBitmap(highlightBitmap, null,
							pieces[i].getDstRect(), pieces[i].getPaint());
				pieces[i].draw(canvas);
			}
		}
		if (sourceHighlight != null && !sourceHighlight.isDirty())
			sourceHighlight.draw(canvas);
		if (targetHighlight != null && !targetHighlight.isDirty())
			targetHighlight.draw(canvas);

		if (messageBubble != null && messageBubble.isVisible())
			messageBubble.draw(canvas);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only the enabled flag is saved along with the standard view state; the game itself lives
		// in GameState2 and the static fields.
		if (!(state instanceof Bundle)) {
			super.onRestoreInstanceState(state);
		} else {
			Bundle bundle = (Bundle) state;
			Parcelable superState = bundle.getParcelable("gv_super_state");
			setEnabled(bundle.getBoolean("gv_en", true));
			super.onRestoreInstanceState(superState);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putParcelable("gv_super_state", superState);
		bundle.putBoolean("gv_en", isEnabled());
		return bundle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// First point where the size is known. layoutBoard must run before pieces are placed, and
		// layoutButtons clears the markers and, outside mode 4, the message.
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		layoutBoard();
		idleButton.setWidth(viewWidth);
		idleButton.setHeight(viewHeight);
		idleButton.updateRects();
		layoutButtons();
		if (game != null)
			if (game.isReady())
				loadPosition(game.getFen());
			else {
				// While the controller is busy, the last known FEN is drawn and message 7 follows
				// after 10 ms.
				if (lastPosition != null)
					loadPosition(lastPosition);
				handler.sendEmptyMessageDelayed(7, 10);
			}
		// Only still set in mode 4, where layoutButtons returns early.
		if (messageBubble != null) {
			messageBubble
			.setPosition(boardLeft + boardWidth / 2, boardTop
					+ boardHeight / 2, boardWidth,
					(int) cellHeight / 2);
			if (messageBubble.isVisible())
				messageBubble.show();
		}
		// Markers drawn at the old size are hidden.
		if (sourceHighlight != null)
			sourceHighlight.setDirty(true);
		if (targetHighlight != null)
			targetHighlight.setDirty(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent touch) {

		// Handles presses only. A press off the board is hit-tested against the buttons, and the
		// id, or -1, goes to buttonListener, which must be set; undo counts only while undoEnabled
		// is set. On the board, the first tap picks one of the mover's pieces and the second tries
		// applyMove from it.
		if (!boardReady)
			return true;
		// Mode 5 takes no touches.
		if (GameState2.gameMode == 5)
			return true;
		if (touch.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		final int touchX = (int) touch.getX();
		final int touchY = (int) touch.getY();

		if (touchX <= boardLeft || touchX >= boardLeft + boardWidth
				|| touchY <= boardTop || touchY >= boardTop + boardHeight) {
			int buttonId = -1;

			IntCallback callback = buttonListener;
			if (GameState2.gameMode != 4) {
				if (statusButton != null && touchX >= statusButton.getX()
						&& touchX < statusButton.getX() + statusButton.getWidth()
						&& touchY >= statusButton.getY()
						&& touchY < statusButton.getY()
						+ statusButton.getHeight())
					buttonId = statusButton.getId();
				else if (undoButton != null && touchX >= undoButton.getX()
						&& touchX < undoButton.getX() + undoButton.getWidth()
						&& touchY >= undoButton.getY()
						&& touchY < undoButton.getY()
						+ undoButton.getHeight())
				{
					if (undoEnabled)
						buttonId = undoButton.getId();
				}
				else if (newGameButton != null && touchX >= newGameButton.getX()
						&& touchX < newGameButton.getX() + newGameButton.getWidth()
						&& touchY >= newGameButton.getY()
						&& touchY < newGameButton.getY()
						+ newGameButton.getHeight())
					buttonId = newGameButton.getId();
				else if (touchX >= soundButton.getX()
						&& touchX < soundButton.getX() + soundButton.getWidth()
						&& touchY >= soundButton.getY()
						&& touchY < soundButton.getY()
						+ soundButton.getHeight())
					buttonId = soundButton.getId();
			}
			callback.onResult(buttonId);
			return true;
		} else if (GameState2.gameMode == 4 && game.sideToMove() != 10) {
			// In mode 4 the board responds only while side 10 is to move.
			return true;
		} else if (aiPending || animating) {
			// While busy, a tap gets the invalid sound and a wait message.
			SoundManager.play("invalid");
			if (aiPending) {

				if (messageBubble == null)
					messageBubble = new FadeText(this,
							Texts.otherMoveText, boardLeft
							+ boardWidth / 2, boardTop
							+ boardHeight / 2, boardWidth,
							(int) cellHeight / 2, Color.GRAY, false);
				else {
					messageBubble.setFlipped(false);
					messageBubble.setText(Texts.otherMoveText,
							Color.GRAY);
				}
				messageBubble.show();
				if (hintShown) {
					Toast tst = Toast.makeText(getContext(),
							Texts.waitText, Toast.LENGTH_SHORT);
					tst.show();
					hintShown = false;
				}
			}
			return true;
		}

		hintShown = true;
		int destination = screenToCell(touchX, touchY);
		if (destination == -1)
			return true;
		int toX = cellToScreenX(destination);
		int toY = cellToScreenY(destination);
		Bitmap hintHighlight = selectBitmap;
		// The marker uses the alt image when side 20 is to move.
		if (game.sideToMove() == 20)
			hintHighlight = selectBitmapAlt;
		if (selectedIndex == -1) {
			if (canSelect(destination)) {
				selectedIndex = destination;
				SoundManager.play("select");
				if (sourceHighlight == null) {
					sourceHighlight = new Sprite(destination, hintHighlight,
							toX, toY, pieceSize);
					sourceHighlight.setAlpha(0.5f);
					if (targetHighlight != null)
						targetHighlight.setDirty(true);
				} else {
					sourceHighlight.setDirty(false);
					sourceHighlight.setX(toX);
					sourceHighlight.setY(toY);
					sourceHighlight.setBitmap(hintHighlight);
					sourceHighlight.updateRects();
					if (targetHighlight != null)
						targetHighlight.setDirty(true);
				}
				postInvalidate();
			} else
				selectedIndex = -1;
		} else if (!applyMove(selectedIndex, destination, false)) {
			// When the move fails, the tap may pick another piece instead; a tap on nothing
			// selectable plays the invalid sound and keeps the old selection.
			if (canSelect(destination)) {
				selectedIndex = destination;
				SoundManager.play("select");
				if (sourceHighlight == null) {
					sourceHighlight = new Sprite(destination, hintHighlight,
							toX, toY, pieceSize);
					sourceHighlight.setAlpha(0.5f);
					if (targetHighlight != null)
						targetHighlight.setDirty(true);
				} else {
					sourceHighlight.setDirty(false);
					sourceHighlight.setX(toX);
					sourceHighlight.setY(toY);
					sourceHighlight.setBitmap(hintHighlight);
					sourceHighlight.updateRects();
					if (targetHighlight != null)
						targetHighlight.setDirty(true);
				}
				postInvalidate();
			} else 
				SoundManager.play("invalid");
		}
		return true;
	}
}
