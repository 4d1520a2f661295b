// Stand-in for the native xiangqi engine (com.vndynapp.jnivda.XiangqiAI) that the app drives
// through AiController, written from its caller: a small pure-Java board, move generator and
// alpha-beta search behind the native library's short method names. Squares are row*16+col with
// the board at columns 3..11 and rows 3..12 (row 3 is the first FEN rank); a move code is
// from + to*256. A piece is a side tag (8 red, 16 black) plus its type.
package com.vndynapp.jnivda;

import java.util.Arrays;
import java.util.Random;

public class XiangqiAI {
	private static final int KING = 0, ADVISOR = 1, BISHOP = 2, KNIGHT = 3, ROOK = 4;
	private static final int CANNON = 5, PAWN = 6;
	private static final String LETTERS = "KABNRCP";
	private static final String START =
			"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";
	private static final int[] VALUE = {0, 200, 200, 400, 900, 450, 100};
	private static final int MATE = 30000, INF = 32000, MAX_PLY = 64, PLY_MOVES = 160;
	/** Steps of the general, advisor, elephant and horse, and the point each needs empty (0: none). */
	private static final int[][] STEP = {{-16, -1, 1, 16}, {-17, -15, 15, 17}, {-34, -30, 30, 34},
			{-33, -31, -18, 14, -14, 18, 31, 33}};
	private static final int[][] LEG = {{0, 0, 0, 0}, {0, 0, 0, 0}, {-17, -15, 15, 17},
			{-16, -16, -1, -1, 1, 1, 16, 16}};
	private static final boolean[] IN_BOARD = new boolean[256];
	private static final long[] ZOBRIST = new long[23 * 256];
	private static final long SIDE_KEY;

	static {
		for(int sq = 0; sq < 256; sq++) {
			IN_BOARD[sq] = (sq >> 4) >= 3 && (sq >> 4) <= 12 && (sq & 15) >= 3 && (sq & 15) <= 11;
		}
		Random random = new Random(0x5A1C0DEL);
		// Piece code 0 (an empty square) keeps zero keys, so a move that captures nothing adds none.
		for(int i = 256; i < ZOBRIST.length; i++) {
			ZOBRIST[i] = random.nextLong();
		}
		SIDE_KEY = random.nextLong();
	}

	private final int[] board = new int[256];
	private final int[] kingSq = new int[2];
	private final int[] material = new int[2];
	private int side;
	private long key;
	/** Moves made since loading; entry i of history and keys is move i and the position after it. */
	private int count;
	/** The move, the captured piece << 16 and, for moves made by b(), 1 << 24 when it gave check. */
	private int[] history = new int[512];
	private long[] keys = new long[512];
	private final int[] list = new int[PLY_MOVES];
	private final int[] moves = new int[MAX_PLY * PLY_MOVES];
	private final int[] order = new int[MAX_PLY * PLY_MOVES];
	private final int[] killer = new int[MAX_PLY];
	private volatile boolean stop;
	/** While a search runs, b(), d(), e(), f() and h() report the position it started from. */
	private volatile boolean searching;
	private int shownSide, shownCount;
	private boolean shownCheck;
	private String shownFen;
	private boolean aborted, timed;
	private long deadline;
	private int nodes, bestMove;

	public XiangqiAI() {
		a(START, START.length());
	}

	/** Releases the engine: a running search is asked to stop, the rest is left to the collector. */
	public void a() {
		stop = true;
	}

	public void a(String fen, int length) {
		Arrays.fill(board, 0);
		String text = fen.substring(0, Math.max(0, Math.min(length, fen.length())));
		int row = 3, col = 3, i = 0;
		for(; i < text.length() && text.charAt(i) != ' '; i++) {
			char ch = text.charAt(i), up = Character.toUpperCase(ch);
			if(ch == '/') {
				row++;
				col = 3;
			} else if(ch >= '1' && ch <= '9') {
				col += ch - '0';
			} else {
				int type = LETTERS.indexOf(up == 'E' ? 'B' : up == 'H' ? 'N' : up);
				if(type >= 0 && row <= 12 && col <= 11) {
					board[row * 16 + col] = (ch == up ? 8 : 16) + type;
				}
				col++;
			}
		}
		side = text.substring(i).trim().startsWith("b") ? 1 : 0;
		reset();
	}

	public int b() {
		return searching ? shownSide : side;
	}

	/** Turns the board round: colours swap, square s goes to 254 - s, the history starts again. */
	public void c() {
		int[] copy = board.clone();
		Arrays.fill(board, 0);
		for(int sq = 0; sq < 256; sq++) {
			if(IN_BOARD[sq] && copy[sq] != 0) {
				board[254 - sq] = copy[sq] ^ 24;
			}
		}
		side ^= 1;
		reset();
	}

	public void a(boolean stop) {
		this.stop = stop;
	}

	/** Whether the move is pseudo-legal for the side to move; checks are not looked at. */
	public boolean a(int move) {
		int from = move & 255, to = move >> 8;
		if(to < 0 || to > 255 || !IN_BOARD[from] || !IN_BOARD[to] || (board[from] & (8 << side)) == 0) {
			return false;
		}
		int n = genPiece(from, list, 0, false);
		for(int i = 0; i < n; i++) {
			if(list[i] == move) {
				return true;
			}
		}
		return false;
	}

	public boolean b(int move) {
		if(!a(move)) {
			return false;
		}
		makeMove(move);
		if(inCheck(side ^ 1)) {
			unmakeMove();
			return false;
		}
		history[count] |= inCheck(side) ? 1 << 24 : 0;
		return true;
	}

	/**
	 * Repetition status once the current position has stood n times since loading: 1, plus 2 when
	 * the side to move checked with each of its moves in the cycle, plus 4 when the side that just
	 * moved did. The cycle runs from the earliest of those n occurrences to now.
	 */
	public int c(int n) {
		int seen = 1, first = count;
		for(int i = count - 2; i >= 0 && seen < n; i -= 2) {
			if(keys[i] == key) {
				seen++;
				first = i;
			}
		}
		if(seen < n) {
			return 0;
		}
		// A move without check clears 4 when the side that just moved made it, 2 otherwise.
		int flags = 6;
		for(int i = count; i > first; i--) {
			if((history[i] & 1 << 24) == 0) {
				flags &= ((count - i) & 1) == 0 ? 2 : 4;
			}
		}
		return first == count ? 1 : 1 + flags;
	}

	public boolean d() {
		return !searching && legalMoves(list) == 0;
	}

	public boolean e() {
		return searching ? shownCheck : inCheck(side);
	}

	public int f() {
		return searching ? shownCount : count;
	}

	public void g() {
		if(count > 0) {
			unmakeMove();
		}
	}

	public String h() {
		if(searching) {
			return shownFen;
		}
		StringBuilder sb = new StringBuilder();
		for(int row = 3; row <= 12; row++) {
			int empty = 0;
			for(int col = 3; col <= 11; col++) {
				int piece = board[row * 16 + col];
				if(piece == 0) {
					empty++;
					continue;
				}
				if(empty > 0) {
					sb.append(empty);
					empty = 0;
				}
				char ch = LETTERS.charAt(piece & 7);
				sb.append(piece < 16 ? ch : Character.toLowerCase(ch));
			}
			if(empty > 0) {
				sb.append(empty);
			}
			sb.append(row < 12 ? "/" : side == 0 ? " w" : " b");
		}
		return sb.toString();
	}

	/**
	 * Best legal move, or 0 when there is none. depth > 0 searches that deep; depth 0 deepens until
	 * the time is up, a stop is asked or 4 plies are done. A stopped iteration is thrown away.
	 */
	public int a(float seconds, int depth) {
		shownFen = h();
		shownSide = side;
		shownCount = count;
		shownCheck = inCheck(side);
		searching = true;
		try {
			aborted = false;
			nodes = 0;
			timed = depth <= 0;
			deadline = System.currentTimeMillis() + (long) (seconds * 1000);
			Arrays.fill(killer, 0);
			if(legalMoves(moves) == 0) {
				return 0;
			}
			int best = moves[0];
			bestMove = 0;
			for(int d = 1; d <= (depth > 0 ? Math.min(depth, MAX_PLY / 2) : 4); d++) {
				int score = search(d, -INF, INF, 0);
				if(aborted) {
					break;
				}
				best = bestMove;
				if(Math.abs(score) > MATE - MAX_PLY || timed && System.currentTimeMillis() >= deadline) {
					break;
				}
			}
			return best;
		} finally {
			searching = false;
		}
	}

	private void reset() {
		kingSq[0] = kingSq[1] = 0;
		material[0] = material[1] = 0;
		key = side == 0 ? 0 : SIDE_KEY;
		for(int sq = 0; sq < 256; sq++) {
			int piece = board[sq];
			if(piece != 0) {
				material[piece >> 4] += pieceValue(piece, sq);
				key ^= ZOBRIST[piece * 256 + sq];
				if((piece & 7) == KING) {
					kingSq[piece >> 4] = sq;
				}
			}
		}
		count = 0;
		keys[0] = key;
	}

	/**
	 * Material plus a little for place: soldiers over the river, central horses and cannon. An
	 * empty square (piece 0) is worth nothing.
	 */
	private static int pieceValue(int piece, int sq) {
		int type = piece & 7, row = piece >= 16 ? 15 - (sq >> 4) : sq >> 4, col = sq & 15;
		int centre = col >= 5 && col <= 9 ? 10 : 0;
		if(type == PAWN && row <= 7) {
			return 200 + 2 * centre - (row == 3 ? 60 : 0);
		}
		if(type == KNIGHT) {
			return 400 + centre + (row <= 7 ? 20 : 0);
		}
		return VALUE[type] + (type == CANNON && col == 7 ? 10 : 0);
	}

	private static boolean inPalace(int sq) {
		int row = sq >> 4, col = sq & 15;
		return col >= 6 && col <= 8 && (row >= 3 && row <= 5 || row >= 10 && row <= 12);
	}

	private static boolean ownHalf(int sq, int side) {
		return side == 0 ? (sq >> 4) >= 8 : (sq >> 4) <= 7;
	}

	private void makeMove(int move) {
		int from = move & 255, to = move >> 8, piece = board[from], cap = board[to];
		if(count + 1 >= history.length) {
			history = Arrays.copyOf(history, count * 2);
			keys = Arrays.copyOf(keys, count * 2);
		}
		material[cap >> 4] -= pieceValue(cap, to);
		key ^= ZOBRIST[cap * 256 + to];
		material[side] += pieceValue(piece, to) - pieceValue(piece, from);
		key ^= ZOBRIST[piece * 256 + from] ^ ZOBRIST[piece * 256 + to] ^ SIDE_KEY;
		board[to] = piece;
		board[from] = 0;
		if((piece & 7) == KING) {
			kingSq[side] = to;
		}
		side ^= 1;
		count++;
		history[count] = move | cap << 16;
		keys[count] = key;
	}

	private void unmakeMove() {
		int entry = history[count], from = entry & 255, to = (entry >> 8) & 255;
		int cap = (entry >> 16) & 255, piece = board[to];
		count--;
		key = keys[count];
		side ^= 1;
		board[from] = piece;
		board[to] = cap;
		material[side] += pieceValue(piece, from) - pieceValue(piece, to);
		if((piece & 7) == KING) {
			kingSq[side] = from;
		}
		material[cap >> 4] += pieceValue(cap, to);
	}

	/** Whether side s's general is attacked, counting the other general facing it on an open file. */
	private boolean inCheck(int s) {
		int k = kingSq[s], them = 8 << (s ^ 1), pawn = them + PAWN;
		if(k == 0) {
			return false;
		}
		for(int i = 0; i < 8; i++) {
			int sq = k - STEP[KNIGHT][i];
			if(board[sq] == them + KNIGHT && board[sq + LEG[KNIGHT][i]] == 0) {
				return true;
			}
		}
		if(board[k + (s == 0 ? -16 : 16)] == pawn || board[k - 1] == pawn || board[k + 1] == pawn) {
			return true;
		}
		for(int d : STEP[KING]) {
			int sq = k + d;
			while(IN_BOARD[sq] && board[sq] == 0) {
				sq += d;
			}
			if(board[sq] == them + ROOK || board[sq] == them + KING) {
				return true;
			}
			if(IN_BOARD[sq]) {
				for(sq += d; IN_BOARD[sq] && board[sq] == 0; sq += d) {
				}
				if(board[sq] == them + CANNON) {
					return true;
				}
			}
		}
		return false;
	}

	/** Puts the legal moves of the side to move at the start of out and returns how many. */
	private int legalMoves(int[] out) {
		int total = genMoves(out, 0, false), n = 0;
		for(int i = 0; i < total; i++) {
			makeMove(out[i]);
			if(!inCheck(side ^ 1)) {
				out[n++] = out[i];
			}
			unmakeMove();
		}
		return n;
	}

	private int genMoves(int[] out, int n, boolean capturesOnly) {
		for(int sq = 51; sq <= 203; sq++) {
			if(IN_BOARD[sq] && (board[sq] & (8 << side)) != 0) {
				n = genPiece(sq, out, n, capturesOnly);
			}
		}
		return n;
	}

	/** Pseudo-legal moves of the piece on from, written to out from index n; returns the new end. */
	private int genPiece(int from, int[] out, int n, boolean capturesOnly) {
		int type = board[from] & 7, them = (8 << side) ^ 24;
		if(type <= KNIGHT) {
			for(int i = 0; i < STEP[type].length; i++) {
				int to = from + STEP[type][i], leg = LEG[type][i];
				boolean zone = type <= ADVISOR ? inPalace(to) : type == KNIGHT || ownHalf(to, side);
				if(zone && (leg == 0 || board[from + leg] == 0)) {
					n = add(out, n, from, to, capturesOnly);
				}
			}
		} else if(type == PAWN) {
			n = add(out, n, from, from + (side == 0 ? -16 : 16), capturesOnly);
			if(!ownHalf(from, side)) {
				n = add(out, add(out, n, from, from - 1, capturesOnly), from, from + 1, capturesOnly);
			}
		} else {
			for(int d : STEP[KING]) {
				int to = from + d;
				for(; IN_BOARD[to] && board[to] == 0; to += d) {
					if(!capturesOnly) {
						out[n++] = from + (to << 8);
					}
				}
				if(type == CANNON && IN_BOARD[to]) {
					for(to += d; IN_BOARD[to] && board[to] == 0; to += d) {
					}
				}
				if((board[to] & them) != 0) {
					out[n++] = from + (to << 8);
				}
			}
		}
		return n;
	}

	private int add(int[] out, int n, int from, int to, boolean capturesOnly) {
		if(!IN_BOARD[to] || (board[to] & (8 << side)) != 0 || capturesOnly && board[to] == 0) {
			return n;
		}
		out[n] = from + (to << 8);
		return n + 1;
	}

	/** Order: the last best root move, captures (best victim, cheapest attacker), the killer. */
	private void scoreMoves(int start, int end, int ply) {
		for(int i = start; i < end; i++) {
			int move = moves[i], victim = board[move >> 8];
			if(ply == 0 && move == bestMove) {
				order[i] = 9999;
			} else if(victim != 0) {
				order[i] = 2000 + VALUE[victim & 7] - VALUE[board[move & 255] & 7] / 10;
			} else {
				order[i] = move == killer[ply] ? 1000 : 0;
			}
		}
	}

	/** Swaps the best-ordered move of i..end-1 into place i and returns it. */
	private int pickNext(int i, int end) {
		int best = i;
		for(int j = i + 1; j < end; j++) {
			if(order[j] > order[best]) {
				best = j;
			}
		}
		int move = moves[best], score = order[best];
		moves[best] = moves[i];
		order[best] = order[i];
		moves[i] = move;
		order[i] = score;
		return move;
	}

	/**
	 * Negamax with alpha-beta; the root (ply 0) keeps its best move in bestMove. From depth 0 on
	 * only captures follow a stand-pat score, unless in check. No legal move loses; sooner mates
	 * score higher.
	 */
	private int search(int depth, int alpha, int beta, int ply) {
		if((++nodes & 1023) == 0 && (stop || timed && System.currentTimeMillis() >= deadline)) {
			aborted = true;
		}
		if(aborted) {
			return 0;
		}
		int best = ply - MATE;
		boolean quiet = depth <= 0 && !inCheck(side);
		if(quiet || ply >= MAX_PLY - 1) {
			best = material[side] - material[side ^ 1];
			if(best >= beta || ply >= MAX_PLY - 1) {
				return best;
			}
			alpha = Math.max(alpha, best);
		}
		int start = ply * PLY_MOVES, end = genMoves(moves, start, quiet);
		scoreMoves(start, end, ply);
		for(int i = start; i < end; i++) {
			int move = pickNext(i, end);
			makeMove(move);
			if(inCheck(side ^ 1)) {
				unmakeMove();
				continue;
			}
			int value = -search(depth - 1, -beta, -alpha, ply + 1);
			unmakeMove();
			if(aborted) {
				return 0;
			}
			if(value > best) {
				best = value;
				if(ply == 0) {
					bestMove = move;
				}
				alpha = Math.max(alpha, value);
				if(value >= beta) {
					killer[ply] = move;
					break;
				}
			}
		}
		return best;
	}
}
