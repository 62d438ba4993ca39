/*
 * Holds, plays and draws a 9x9 match-3 board for the level MainActivity has loaded. The first
 * non-zero size sets the board geometry and posts MainActivity.initLevel, and startGame builds the
 * board from MainActivity's level arrays and counters. onTouchEvent turns a swipe into trySwap. An
 * accepted swap spends a move and starts a chain: matchStep clears runs and fallStep drops and
 * refills columns, each posted STEP_DELAY ms after the other on the handler, until no run is left
 * and endMove judges the goal and the move count. The busy and started flags block input during a
 * chain and between levels.
 */
package com.ralsavo.android.eggformula;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralsavo.android.littlegirlmagic.MyApp;
import com.ralsavo.android.littlegirlmagic.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The 9x9 egg board. Eggs[x][y] and Ices[x][y] are indexed column first, as MainActivity's maps.
 * eggType: 0 no cell, -1 empty (waiting for the fall), 1..9 an egg of that colour, 10+colour a
 * special egg clearing its row, 20+colour one clearing its column, 50 the magic egg, 90 a wall,
 * 1001..1099 a coin.
 */
public class GameView extends View {

	/**
	 * Cell holder. The 81 Egg objects are made once in the constructor, and after that only their
	 * eggType changes.
	 */
	public static class Egg {
		public int eggType;
	}

	/**
	 * Ice under a cell. iceLevel is the number of clears it still takes, and a cell without ice
	 * holds null in Ices.
	 */
	public static class Ice {
		public int iceLevel;
	}

	static final int NO_CELL = 0;
	static final int EMPTY = -1;
	/**
	 * Row specials are 11..19 and column specials 21..29, with the colour in the ones digit, so
	 * colour() gets it back with t % 10.
	 */
	static final int SPECIAL_ROW = 10;
	static final int SPECIAL_COL = 20;
	static final int MAGIC = 50;
	static final int WALL = 90;
	/**
	 * A coin is COIN plus a serial number from 1 to 99, and isCoin accepts only that range.
	 */
	static final int COIN = 1000;

	/**
	 * Pause between the steps of a move (clearing, falling), so each can be seen.
	 */
	private static final int STEP_DELAY = 250;

	/**
	 * Draw colours for egg colours 1 to 9, indexed by colour - 1.
	 */
	private static final int[] EGG_COLOURS = { Color.rgb(230, 60, 60), Color.rgb(60, 130, 230), Color.rgb(70, 190, 80),
			Color.rgb(250, 210, 50), Color.rgb(170, 90, 220), Color.rgb(250, 140, 40), Color.rgb(240, 240, 240),
			Color.rgb(60, 200, 200), Color.rgb(240, 120, 190) };

	/**
	 * Set on the first non-zero size, so later size changes only redo the geometry and bitmaps and
	 * do not lay out the level again.
	 */
	public boolean isInitiated = false;
	public boolean isAudioOn = true;

	/**
	 * Eggs still to clear for the eggshell goal; clear counts it down and stops at 0.
	 */
	public int target;
	public int collectedIces;
	public int collectedCoins;
	/**
	 * Coins brought onto the board so far, map coins included; newEgg stops making coins once this
	 * reaches numOfCoins.
	 */
	public int spawnedCoins;
	/**
	 * Moves left; spendMove takes one per accepted swap, and endMove fails the level when none are
	 * left.
	 */
	public int moves;
	public int score;

	/**
	 * Indexed [x][y], null where the level has no ice.
	 */
	public Ice[][] Ices = new Ice[9][9];
	public Egg[][] Eggs = new Egg[9][9];

	public Bitmap bmpIce;
	public Bitmap bmpIce2;
	public Bitmap bmpCoin;
	public Bitmap bmpWall;

	/**
	 * New eggs are drawn from 1..numOfColors, so Random.nextInt needs it to be at least 1.
	 */
	private int numOfColors;
	private int numOfCoins;
	/**
	 * Goal kind: 1 eggshells, 2 ice, 3 both, 4 coins; goalMet is false for any other value.
	 */
	private int mode;
	private int targetIces;
	private String levelText = "";
	private String rankText = "";

	private boolean started = false; // a level is on the board and takes moves
	private boolean busy = false; // a move is being played out
	/**
	 * True once any wall broke during the current move, so endMove grows no wall.
	 */
	private boolean wallRemoved;
	/**
	 * Match steps so far in this move; it picks a rising sound from 3 to 12.
	 */
	private int cascade;
	private int swapX1 = -1, swapY1, swapX2 = -1, swapY2; // cells of the move, where a special egg is left

	private final Random random = new Random();
	/**
	 * Runs the steps of a move on the thread that created the view; startGame and detaching clear
	 * its queue.
	 */
	private final Handler handler = new Handler();

	float cell, boardLeft, boardTop; // board geometry, read by the tests
	final RectF shareRect = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Cell where the pending swipe began, or -1 when there is none.
	 */
	private int downX = -1, downY;
	private float downPx, downPy;

	/**
	 * Creates the 81 Egg holders once and reads the sound setting: any stored value other than
	 * "OFF" leaves audio on.
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				Eggs[i][j] = new Egg();
			}
		}
		SharedPreferences settings = context.getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
		isAudioOn = !settings.getString("CONF_SOUNDS", "ON").equals("OFF");
		textPaint.setColor(Color.WHITE);
	}

	/**
	 * The view must be inflated in a MainActivity, or this cast throws ClassCastException.
	 */
	private MainActivity main() {
		return (MainActivity) getContext();
	}

	// ************************************************************
	// Level start
	// ************************************************************

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w == 0 || h == 0) return;
		// The HUD above the board is a fifth of the height or a third of the width, whichever is
		// smaller, and the board is the largest square below it. For 1080x1920 the HUD is 360,
		// cell is 1080/9 = 120, boardLeft is 0 and boardTop is 360 + (1560 - 1080)/2 = 600.
		float hud = Math.min(h / 5f, w / 3f);
		cell = Math.min(w, h - hud) / 9f;
		boardLeft = (w - cell * 9) / 2;
		boardTop = hud + (h - hud - cell * 9) / 2;
		// The share control is a square in the top right of the HUD, spanning hud/12 to hud/2 in
		// from the right edge and down from the top.
		shareRect.set(w - hud / 2, hud / 12, w - hud / 12, hud / 2);
		textPaint.setTextSize(hud / 6);
		// The cell bitmaps are redrawn at the new size, at least 1 pixel wide, since createBitmap
		// rejects a zero size.
		makeBitmaps((int) Math.max(cell, 1));
		if (!isInitiated) {
			// Once the board has a size the level can be laid out on it.
			isInitiated = true;
			// Posting defers initLevel until after onSizeChanged has returned.
			handler.post(new Runnable() {
				public void run() {
					main().initLevel();
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A replaced view plays no more of its move.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**
	 * Builds the board from the level MainActivity has loaded; score and counters come from the
	 * level memory (0 for a new level).
	 */
	public synchronized void startGame(int score, int collectedIces, int collectedCoins, int spawnedCoins) {
		MainActivity m = main();
		// Drops any pending matchStep or fallStep, so a step of an earlier move cannot run on the
		// new board.
		handler.removeCallbacksAndMessages(null);
		this.score = score;
		this.collectedIces = collectedIces;
		this.collectedCoins = collectedCoins;
		numOfColors = m.mNumOfColors;
		numOfCoins = m.mNumOfCoins;
		mode = m.mMode;
		targetIces = m.mTargetIces;
		target = m.mTarget;
		moves = m.mMoves;
		// mLevelIndex counts from zero, so index 2 is shown as level 3 of
		// ConstantsMatch3.LEVEL_COUNT.
		levelText = String.format(getContext().getString(R.string.levelx), m.mLevelIndex + 1) + "/" + ConstantsMatch3.LEVEL_COUNT;
		rankText = m.getCurrentRankByLevel(m.mLevelIndex);

		int coins = 0;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				Ices[x][y] = null;
				if (m.IceArray[x][y] > 0) {
					Ices[x][y] = new Ice();
					Ices[x][y].iceLevel = m.IceArray[x][y];
				}
				int t = EMPTY;
				// TileArray is indexed [row][column], the reverse of the other arrays. A missing
				// cell comes before a wall and a wall before a coin, and every other cell starts
				// EMPTY for fillEggs to colour.
				if (m.TileArray[y][x] == 0) t = NO_CELL;
				else if (m.WallArray[x][y] > 0) t = WALL;
				else if (m.CoinArray[x][y] > 0) t = COIN + (++coins);
				Eggs[x][y].eggType = t;
			}
		}
		// coins on the board have all been spawned already
		this.spawnedCoins = Math.max(spawnedCoins, collectedCoins + coins);
		fillEggs();
		started = true;
		// Cleared here because the handler queue was emptied, so a cut-off move never reaches
		// endMove.
		busy = false;
		invalidate();
	}

	/**
	 * Gives every plain egg and empty cell a colour that makes no line with the two eggs to its
	 * left or above; repeats until the board has a move.
	 */
	private void fillEggs() {
		// Marks the cells fillEggs may recolour: plain eggs and EMPTY cells. Specials, magic eggs,
		// walls, coins and missing cells keep their type.
		int[][] plain = new int[9][9];
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				int t = Eggs[x][y].eggType;
				plain[x][y] = (t == EMPTY || (t >= 1 && t <= 9)) ? 1 : 0;
			}
		}
		// At most 50 tries; if none gives a move, the last colouring stays.
		for (int tries = 0; tries < 50; tries++) {
			for (int x = 0; x < 9; x++) {
				for (int y = 0; y < 9; y++) {
					if (plain[x][y] == 0) continue;
					int c;
					// Draws again while the colour would make three in a row with the two cells to
					// the left or three in a column with the two above. Those cells were already
					// filled in this try, so a fresh colouring has no ready runs.
					do {
						c = 1 + random.nextInt(numOfColors);
					} while ((x > 1 && colour(Eggs[x - 1][y].eggType) == c && colour(Eggs[x - 2][y].eggType) == c)
							|| (y > 1 && colour(Eggs[x][y - 1].eggType) == c && colour(Eggs[x][y - 2].eggType) == c));
					Eggs[x][y].eggType = c;
				}
			}
			if (hasMove()) return;
		}
	}

	// ************************************************************
	// Rules
	// ************************************************************

	private static int colour(int t) {
		// Plain eggs are their own colour and specials take the ones digit, so 23 is colour 3.
		// Missing cells, EMPTY, magic eggs, walls and coins have colour 0 and never join a run.
		if (t >= 1 && t <= 9) return t;
		if (t > SPECIAL_ROW && t < SPECIAL_COL + 10) return t % 10;
		return 0;
	}

	private static boolean isSpecial(int t) {
		return t > SPECIAL_ROW && t < SPECIAL_COL + 10;
	}

	private static boolean isCoin(int t) {
		return t > COIN && t < COIN + 100;
	}

	/**
	 * Walls, missing cells and EMPTY cells cannot be swapped.
	 */
	private static boolean movable(int t) {
		return colour(t) > 0 || t == MAGIC || isCoin(t);
	}

	/**
	 * Lines of 3+ eggs of one colour, each as {0 row / 1 column, row or column index, first cell, length}.
	 */
	private List<int[]> findRuns() {
		// Scans each row (dir 0, Eggs[b][a]) and each column (dir 1, Eggs[a][b]) and stretches
		// each run while the colour repeats. A row reading 2 2 2 5 gives {0, a, 0, 3}, and a cell
		// in both a row run and a column run appears in both entries.
		List<int[]> runs = new ArrayList<int[]>();
		for (int dir = 0; dir < 2; dir++) {
			for (int a = 0; a < 9; a++) {
				int b = 0;
				while (b < 9) {
					int c = colour(dir == 0 ? Eggs[b][a].eggType : Eggs[a][b].eggType);
					int e = b + 1;
					while (c > 0 && e < 9 && colour(dir == 0 ? Eggs[e][a].eggType : Eggs[a][e].eggType) == c) e++;
					if (c > 0 && e - b >= 3) runs.add(new int[] { dir, a, b, e - b });
					// Skips past the whole stretch, so a run of five is reported once, not as
					// three overlapping runs.
					b = e;
				}
			}
		}
		return runs;
	}

	/**
	 * Cell k of a run: it moves along x for a row run and along y for a column run.
	 */
	private static int runX(int[] r, int k) {
		return r[0] == 0 ? r[2] + k : r[1];
	}

	private static int runY(int[] r, int k) {
		return r[0] == 0 ? r[1] : r[2] + k;
	}

	/**
	 * Pairs each cell with its right neighbour (d 0) and the one below (d 1), so each adjacent
	 * pair is tried once. A magic egg beside a coloured egg always counts; any other swap is made,
	 * tested with findRuns and undone.
	 */
	private boolean hasMove() {
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				for (int d = 0; d < 2; d++) {
					int x2 = x + 1 - d, y2 = y + d;
					if (x2 > 8 || y2 > 8) continue;
					int a = Eggs[x][y].eggType, b = Eggs[x2][y2].eggType;
					if (!movable(a) || !movable(b)) continue;
					if ((a == MAGIC && colour(b) > 0) || (b == MAGIC && colour(a) > 0)) return true;
					Eggs[x][y].eggType = b;
					Eggs[x2][y2].eggType = a;
					boolean match = !findRuns().isEmpty();
					Eggs[x][y].eggType = a;
					Eggs[x2][y2].eggType = b;
					if (match) return true;
				}
			}
		}
		return false;
	}

	/**
	 * The player swipes the egg at (x1,y1) onto its neighbour (x2,y2).
	 */
	private synchronized void trySwap(int x1, int y1, int x2, int y2) {
		// Ignored before a level starts, during a move, or when the swipe points off the board.
		// onTouchEvent only passes a start cell on the board.
		if (!started || busy || x2 < 0 || x2 > 8 || y2 < 0 || y2 > 8) return;
		int a = Eggs[x1][y1].eggType, b = Eggs[x2][y2].eggType;
		if (!movable(a) || !movable(b)) return;
		MainActivity m = main();
		// Sound 1 plays for any swap of two movable eggs, whether or not it is accepted.
		m.playSound(1);
		// A magic egg swapped with a coloured egg, either way round, spends the move without
		// moving either egg. It clears every egg of that colour, specials included, and the magic
		// egg itself.
		if ((a == MAGIC && colour(b) > 0) || (b == MAGIC && colour(a) > 0)) {
			// the magic egg clears every egg of the other's colour
			spendMove();
			int c = colour(a == MAGIC ? b : a);
			boolean[][] hit = new boolean[9][9];
			for (int x = 0; x < 9; x++) {
				for (int y = 0; y < 9; y++) {
					hit[x][y] = colour(Eggs[x][y].eggType) == c;
				}
			}
			// The magic egg has colour 0, so it is marked here by hand.
			hit[a == MAGIC ? x1 : x2][a == MAGIC ? y1 : y2] = true;
			m.playSound(17);
			clear(hit);
			invalidate();
			// Goes straight to fallStep; the chain then carries on with matchStep as usual.
			handler.postDelayed(fallStep, STEP_DELAY);
			return;
		}
		// A trial swap: if no run appears anywhere it is undone, no move is spent and sound 2
		// plays.
		Eggs[x1][y1].eggType = b;
		Eggs[x2][y2].eggType = a;
		if (findRuns().isEmpty()) {
			Eggs[x1][y1].eggType = a;
			Eggs[x2][y2].eggType = b;
			m.playSound(2);
			return;
		}
		spendMove();
		// Kept so that matchStep leaves a special egg on the cell the player moved rather than on
		// a run's first cell.
		swapX1 = x1;
		swapY1 = y1;
		swapX2 = x2;
		swapY2 = y2;
		// Runs the first step at once; the later steps are posted through the handler.
		matchStep.run();
	}

	/**
	 * Starts a move: one move fewer, the move saved through MainActivity, input blocked with busy
	 * until endMove, and the cascade and wall flags reset.
	 */
	private void spendMove() {
		moves--;
		main().updateCurrentLevelMoveMemory(true);
		busy = true;
		cascade = 0;
		wallRemoved = false;
	}

	/**
	 * One clearing step. It alternates with fallStep until findRuns is empty, and then endMove
	 * finishes the move.
	 */
	private final Runnable matchStep = new Runnable() {
		public void run() {
			List<int[]> runs = findRuns();
			if (runs.isEmpty()) {
				endMove();
				return;
			}
			MainActivity m = main();
			boolean[][] hit = new boolean[9][9];
			int[][] made = new int[9][9];
			for (int[] r : runs) {
				// A run's new egg goes on its first cell, unless one of the swapped cells lies in
				// the run.
				int px = runX(r, 0), py = runY(r, 0);
				for (int k = 0; k < r[3]; k++) {
					int x = runX(r, k), y = runY(r, k);
					hit[x][y] = true;
					if ((x == swapX1 && y == swapY1) || (x == swapX2 && y == swapY2)) {
						px = x;
						py = y;
					}
				}
				// Length 6 or more makes a magic egg and pays AWARD_CHAIN_MAGIC, and length 4 or 5
				// makes a special egg of the run's colour and direction. A row run of four of
				// colour 3 through swapped cell (4,2) leaves 13 at (4,2).
				if (r[3] >= 6) {
					score += ConstantsMatch3.AWARD_CHAIN_MAGIC;
					made[px][py] = MAGIC;
					m.playSound(14);
				} else if (r[3] >= 4) {
					made[px][py] = (r[0] == 0 ? SPECIAL_ROW : SPECIAL_COL) + colour(Eggs[px][py].eggType);
					m.playSound(18);
					m.playSound(16);
				}
			}
			// a row and a column crossing: an L where both end, a T otherwise
			for (int[] h : runs) {
				for (int[] v : runs) {
					// The crossing cell is column v[1] of row h[1]. A cross through the middle of
					// both runs also pays AWARD_CHAIN_T.
					if (h[0] != 0 || v[0] != 1) continue;
					int x = v[1], y = h[1];
					if (x >= h[2] && x < h[2] + h[3] && y >= v[2] && y < v[2] + v[3]) {
						boolean hEnd = x == h[2] || x == h[2] + h[3] - 1;
						boolean vEnd = y == v[2] || y == v[2] + v[3] - 1;
						score += (hEnd && vEnd) ? ConstantsMatch3.AWARD_CHAIN_L : ConstantsMatch3.AWARD_CHAIN_T;
						m.playSound(15);
					}
				}
			}
			m.playSound(3 + Math.min(cascade, 9));
			cascade++;
			// The new eggs are placed after the clear, so a special or magic egg survives the
			// clear that removed its own run.
			clear(hit);
			for (int x = 0; x < 9; x++) {
				for (int y = 0; y < 9; y++) {
					if (made[x][y] != 0) Eggs[x][y].eggType = made[x][y];
				}
			}
			// Swapped cells count only in the first step; the runs of a cascade get their new eggs
			// at their first cells.
			swapX1 = -1;
			swapX2 = -1;
			invalidate();
			handler.postDelayed(fallStep, STEP_DELAY);
		}
	};

	/**
	 * Clears the hit eggs: special eggs among them clear their row or column too. Each egg is an
	 * eggshell and pays AWARD_CHAIN, takes one level off the ice under it and removes the walls
	 * beside it.
	 */
	private void clear(boolean[][] hit) {
		// Loops until no new special fires, so a special caught in another's line fires in turn,
		// and fired stops any one from firing twice.
		boolean more = true;
		boolean[][] fired = new boolean[9][9];
		while (more) {
			more = false;
			for (int x = 0; x < 9; x++) {
				for (int y = 0; y < 9; y++) {
					int t = Eggs[x][y].eggType;
					if (!hit[x][y] || fired[x][y] || !isSpecial(t)) continue;
					fired[x][y] = true;
					more = true;
					for (int k = 0; k < 9; k++) {
						// A row special sweeps its row y and a column special its column x. Only
						// coloured and magic eggs are swept; walls and coins stay.
						int hx = t < SPECIAL_COL ? k : x, hy = t < SPECIAL_COL ? y : k;
						int ht = Eggs[hx][hy].eggType;
						if (colour(ht) > 0 || ht == MAGIC) hit[hx][hy] = true;
					}
				}
			}
		}
		// Each hit cell counts toward the target and pays AWARD_CHAIN. Its ice loses one level and
		// counts as collected on reaching 0, so two-level ice under a hit egg drops to 1 and needs
		// one more clear.
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (!hit[x][y]) continue;
				if (target > 0) target--;
				score += ConstantsMatch3.AWARD_CHAIN;
				Ice ice = Ices[x][y];
				if (ice != null && ice.iceLevel > 0) {
					ice.iceLevel--;
					if (ice.iceLevel == 0) collectedIces++;
				}
				Eggs[x][y].eggType = EMPTY;
			}
		}
		boolean wallGone = false;
		// Only the four direct neighbours of hit cells break. A wall broken here is not a hit
		// cell, so it breaks no wall beyond it.
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (!hit[x][y]) continue;
				int[][] near = { { x - 1, y }, { x + 1, y }, { x, y - 1 }, { x, y + 1 } };
				for (int[] n : near) {
					if (n[0] >= 0 && n[0] < 9 && n[1] >= 0 && n[1] < 9 && Eggs[n[0]][n[1]].eggType == WALL) {
						Eggs[n[0]][n[1]].eggType = EMPTY;
						wallGone = true;
					}
				}
			}
		}
		if (wallGone) {
			wallRemoved = true;
			main().playSound(23);
		}
	}

	/**
	 * Collapses, then keeps taking one coin from the bottom and collapsing again, so everything
	 * above a coin falls too; matchStep follows after STEP_DELAY.
	 */
	private final Runnable fallStep = new Runnable() {
		public void run() {
			collapse();
			while (collectCoin()) collapse();
			invalidate();
			handler.postDelayed(matchStep, STEP_DELAY);
		}
	};

	/**
	 * Eggs and coins fall onto the lowest empty cells of their column, past walls and missing
	 * cells; new ones fill the top.
	 */
	private void collapse() {
		// Per column, lists the usable cells from the bottom up in slots and the non-empty items
		// in the same order, then writes the items back from the bottom with new eggs above them.
		// If y 0 to 3 are missing and y 4 to 8 hold 7, 5, WALL, EMPTY, 3, then slots are 8, 7, 5,
		// 4 and items 3, 5, 7: 3 stays, 5 falls past the wall to y 7, 7 falls to y 5 and y 4 gets
		// a new egg.
		for (int x = 0; x < 9; x++) {
			int[] slots = new int[9];
			int[] items = new int[9];
			int n = 0, k = 0;
			for (int y = 8; y >= 0; y--) {
				int t = Eggs[x][y].eggType;
				if (t == NO_CELL || t == WALL) continue;
				slots[n++] = y;
				if (t != EMPTY) items[k++] = t;
			}
			for (int i = 0; i < n; i++) {
				// Items are written before any new egg, so the board scan in newEgg already sees
				// every coin that stays.
				Eggs[x][slots[i]].eggType = i < k ? items[i] : newEgg();
			}
		}
	}

	/**
	 * A new egg of the level's colours, or a coin while fewer than numOfCoins have come and none
	 * is on the board.
	 */
	private int newEgg() {
		// Because a coin comes only when none is on the board, coins arrive one at a time,
		// numbered on from spawnedCoins.
		if (spawnedCoins < numOfCoins) {
			boolean coinOnBoard = false;
			for (int x = 0; x < 9; x++) {
				for (int y = 0; y < 9; y++) {
					if (isCoin(Eggs[x][y].eggType)) coinOnBoard = true;
				}
			}
			if (!coinOnBoard) {
				spawnedCoins++;
				return COIN + spawnedCoins;
			}
		}
		return 1 + random.nextInt(numOfColors);
	}

	/**
	 * Collects a coin standing on the lowest cell of its column.
	 */
	private boolean collectCoin() {
		// Walks each column up from the bottom, past walls and missing cells. The first real cell
		// decides: a coin there is removed and counted, anything else ends that column. It returns
		// after one coin so fallStep can collapse before looking again.
		for (int x = 0; x < 9; x++) {
			for (int y = 8; y >= 0; y--) {
				int t = Eggs[x][y].eggType;
				if (t == NO_CELL || t == WALL) continue;
				if (isCoin(t)) {
					Eggs[x][y].eggType = EMPTY;
					collectedCoins++;
					main().playSound(19);
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * A wall grows into a plain egg beside it.
	 */
	private boolean growWall() {
		// Gathers every plain egg (1..9) beside a wall, listing it once per wall it touches, and
		// turns one at random into a wall. Specials, magic eggs and coins are never taken.
		List<int[]> spots = new ArrayList<int[]>();
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (Eggs[x][y].eggType != WALL) continue;
				int[][] near = { { x - 1, y }, { x + 1, y }, { x, y - 1 }, { x, y + 1 } };
				for (int[] n : near) {
					if (n[0] >= 0 && n[0] < 9 && n[1] >= 0 && n[1] < 9) {
						int t = Eggs[n[0]][n[1]].eggType;
						if (t >= 1 && t <= 9) spots.add(n);
					}
				}
			}
		}
		if (spots.isEmpty()) return false;
		int[] n = spots.get(random.nextInt(spots.size()));
		Eggs[n[0]][n[1]].eggType = WALL;
		return true;
	}

	private boolean goalMet() {
		boolean eggs = target <= 0;
		boolean ice = collectedIces >= targetIces;
		if (mode == 1) return eggs;
		if (mode == 2) return ice;
		if (mode == 3) return eggs && ice;
		if (mode == 4) return collectedCoins >= numOfCoins;
		return false;
	}

	/**
	 * Runs once a chain has no runs left. It finishes the level on the goal, fails it when no
	 * moves are left, or recolours when the board has no move.
	 */
	private void endMove() {
		MainActivity m = main();
		// Because of the short-circuit, growWall runs only when no wall broke during this move.
		if (!wallRemoved && growWall()) m.playSound(22);
		busy = false;
		invalidate();
		// The goal is checked before the move count, so meeting it on the last move still wins.
		if (goalMet()) {
			m.playSound(20);
			started = false;
			// The level's score is added to both the running score and the experience, the saved
			// move memory is dropped, and the level index moves on before initLevel.
			m.currentScore += score;
			m.currentXp += score;
			m.playSound(24);
			m.removeLevelMoveMemory(m.mLevelIndex);
			m.mLevelIndex++;
			m.advanceLevel();
			m.showAdvertisment_GameStart();
			m.initLevel();
		} else if (moves <= 0) {
			m.playSound(21);
			started = false;
			m.removeLevelMoveMemory(m.mLevelIndex);
			m.showAdvertisment_GameStart();
			// mLevelIndex is left as it is here.
			m.initLevel();
		} else if (!hasMove()) {
			// fillEggs recolours only plain eggs, in place; specials, coins and walls keep their
			// cells.
			fillEggs();
		}
	}

	// ************************************************************
	// Touch
	// ************************************************************

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float px = event.getX(), py = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = -1;
			// A press on the share control shares and starts no swipe.
			if (shareRect.contains(px, py)) {
				main().shareScreenshot();
				return true;
			}
			// floor makes touches just left of or above the board negative, so they are rejected
			// instead of being truncated into cell 0. cell stays 0 until the first size change.
			int x = (int) Math.floor((px - boardLeft) / cell), y = (int) Math.floor((py - boardTop) / cell);
			if (cell > 0 && x >= 0 && x < 9 && y >= 0 && y < 9) {
				downX = x;
				downY = y;
				downPx = px;
				downPy = py;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (downX >= 0) {
				float dx = px - downPx, dy = py - downPy;
				// A swipe fires once the finger travels more than a third of a cell, toward the
				// neighbour on the longer axis. With cell 120, dx 50 and dy -10 it swaps with the
				// right neighbour.
				if (Math.max(Math.abs(dx), Math.abs(dy)) > cell / 3) {
					int fx = downX, fy = downY;
					// Cleared before the swap, so later MOVE events of the same gesture do
					// nothing.
					downX = -1;
					if (Math.abs(dx) > Math.abs(dy)) trySwap(fx, fy, fx + (dx > 0 ? 1 : -1), fy);
					else trySwap(fx, fy, fx, fy + (dy > 0 ? 1 : -1));
				}
			}
			if (event.getActionMasked() == MotionEvent.ACTION_UP) downX = -1;
			invalidate();
			return true;
		}
		return true;
	}

	// ************************************************************
	// Drawing
	// ************************************************************

	private void makeBitmaps(int size) {
		// Recycles the old bitmaps before making new ones at the new size; onDraw skips any that
		// are null.
		if (bmpIce != null) bmpIce.recycle();
		if (bmpIce2 != null) bmpIce2.recycle();
		if (bmpCoin != null) bmpCoin.recycle();
		if (bmpWall != null) bmpWall.recycle();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		float s = size;

		bmpIce = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		p.setColor(Color.argb(150, 190, 230, 255));
		new Canvas(bmpIce).drawRoundRect(new RectF(1, 1, s - 1, s - 1), s / 8, s / 8, p);

		bmpIce2 = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpIce2);
		p.setColor(Color.argb(200, 110, 170, 240));
		c.drawRoundRect(new RectF(1, 1, s - 1, s - 1), s / 8, s / 8, p);
		p.setColor(Color.WHITE);
		p.setStrokeWidth(s / 20);
		c.drawLine(s / 5, s / 5, s * 4 / 5, s * 4 / 5, p);
		c.drawLine(s * 3 / 5, s / 5, s / 5, s * 3 / 5, p);

		bmpCoin = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		c = new Canvas(bmpCoin);
		p.setColor(Color.rgb(200, 150, 20));
		c.drawCircle(s / 2, s / 2, s * 0.4f, p);
		p.setColor(Color.rgb(255, 215, 60));
		c.drawCircle(s / 2, s / 2, s * 0.32f, p);

		bmpWall = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		c = new Canvas(bmpWall);
		c.drawColor(Color.rgb(150, 80, 50));
		p.setColor(Color.rgb(90, 50, 30));
		p.setStrokeWidth(Math.max(1, s / 25));
		// Three mortar lines make four brick courses, with the vertical joints moving between
		// three quarters and one quarter across so the bricks are staggered.
		for (int i = 1; i < 4; i++) {
			c.drawLine(0, s * i / 4, s, s * i / 4, p);
			float off = (i % 2 == 0) ? s / 4 : s * 3 / 4;
			c.drawLine(off, s * (i - 1) / 4, off, s * i / 4, p);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(40, 90, 60));
		// Before the first startGame only the background is drawn; after a level ends, the HUD of
		// the last level stays.
		if (!started && levelText.length() == 0) return;

		// HUD lines are 1.4 text heights apart, starting one line down, and each goal line shows
		// only in the modes it belongs to.
		float line = textPaint.getTextSize() * 1.4f;
		float tx = textPaint.getTextSize(), ty = line;
		Context ctx = getContext();
		canvas.drawText(levelText + "  " + rankText, tx, ty, textPaint);
		if (mode == 1 || mode == 3) {
			canvas.drawText(String.format(ctx.getString(R.string.collectxeggshells), target), tx, ty += line, textPaint);
		}
		if (mode == 2 || mode == 3) {
			canvas.drawText(ctx.getString(R.string.breakice) + ": " + (targetIces - collectedIces), tx, ty += line, textPaint);
		}
		if (mode == 4) {
			canvas.drawText(ctx.getString(R.string.bringdowncoins) + ": " + (numOfCoins - collectedCoins), tx, ty += line, textPaint);
		}
		canvas.drawText(String.format(ctx.getString(R.string.movesx), moves) + "   "
				+ String.format(ctx.getString(R.string.currentscorexpoints), score), tx, ty += line, textPaint);

		// share control: three dots joined
		float r = shareRect.width() / 8;
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(r / 2);
		float lx = shareRect.left + r, rx = shareRect.right - r;
		canvas.drawLine(lx, shareRect.centerY(), rx, shareRect.top + r, paint);
		canvas.drawLine(lx, shareRect.centerY(), rx, shareRect.bottom - r, paint);
		canvas.drawCircle(lx, shareRect.centerY(), r, paint);
		canvas.drawCircle(rx, shareRect.top + r, r, paint);
		canvas.drawCircle(rx, shareRect.bottom - r, r, paint);

		RectF rect = new RectF();
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				int t = Eggs[x][y].eggType;
				if (t == NO_CELL) continue;
				float left = boardLeft + x * cell, top = boardTop + y * cell;
				rect.set(left + 1, top + 1, left + cell - 1, top + cell - 1);
				// The cell where a swipe is pending is drawn brighter.
				paint.setColor(x == downX && y == downY ? Color.argb(140, 255, 255, 255) : Color.argb(60, 255, 255, 255));
				canvas.drawRoundRect(rect, cell / 8, cell / 8, paint);
				Ice ice = Ices[x][y];
				if (ice != null && ice.iceLevel > 0) {
					// Ice of more than one level uses the darker, cracked bitmap.
					Bitmap b = ice.iceLevel > 1 ? bmpIce2 : bmpIce;
					if (b != null) canvas.drawBitmap(b, left, top, null);
				}
				if (t == WALL) {
					if (bmpWall != null) canvas.drawBitmap(bmpWall, left, top, null);
				} else if (isCoin(t)) {
					if (bmpCoin != null) canvas.drawBitmap(bmpCoin, left, top, null);
				} else if (t == MAGIC || colour(t) > 0) {
					rect.set(left + cell * 0.2f, top + cell * 0.1f, left + cell * 0.8f, top + cell * 0.9f);
					if (t == MAGIC) {
						// The magic egg is four nested ovals in the first four egg colours, each
						// inset a little more.
						for (int i = 0; i < 4; i++) {
							paint.setColor(EGG_COLOURS[i]);
							canvas.drawOval(rect, paint);
							rect.inset(cell * 0.06f, cell * 0.08f);
						}
					} else {
						paint.setColor(EGG_COLOURS[(colour(t) - 1) % EGG_COLOURS.length]);
						canvas.drawOval(rect, paint);
						if (isSpecial(t)) {
							paint.setColor(Color.WHITE);
							// A row special gets a horizontal white bar and a column special a
							// vertical one.
							if (t < SPECIAL_COL) canvas.drawRect(rect.left, rect.centerY() - cell / 14, rect.right, rect.centerY() + cell / 14, paint);
							else canvas.drawRect(rect.centerX() - cell / 14, rect.top, rect.centerX() + cell / 14, rect.bottom, paint);
						}
					}
				}
			}
		}
	}
}
