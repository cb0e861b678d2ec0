/*
 * Runs a 5-by-5 sliding-tile game on a SurfaceView. A swipe starts a move, and each frame that the
 * game thread draws advances that move by one step until it settles. Touches set moveDirection and
 * animating. draw then calls one of four slide methods on five frames, and on the next frame it
 * settles the move: it rebuilds the list of empty cells, spawns new tiles and checks for a win or
 * for a full board with no move left. When two 512 tiles merge, the level given to new tiles goes
 * up instead of the value doubling. surfaceChanged lays out the grid and the score bars, restores
 * or creates the board and starts the thread; surfaceDestroyed stops the thread and saves the
 * board and the score, with game-over state shared through the static MainActivity.gameOver.
 */
package com.prironia.onegigabyte;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BoardView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Indexed [x][y], where x is the row (drawn top to bottom) and y is the column (left to
	 * right), as the corner maths in surfaceChanged shows. The entries stay null until
	 * surfaceChanged fills them, and draw is only reached through the thread that surfaceChanged
	 * starts afterwards.
	 */
	private TileView[][] cells;
	private CellBackground[][] cellBackgrounds;
	private ScoreCard scoreBox;
	private ScoreCard highScoreBox;
	private GameThread gameThread;
	private MainActivity activity;
	private SurfaceHolder holder;
	/**
	 * The level given to every new tile. It goes up when two 512 tiles merge, and at level 3 each
	 * move spawns two tiles. It is saved as a single character.
	 */
	private byte newTileLevel;
	/**
	 * Empty cells from which spawns are picked. pickEmptySpot removes each cell it returns, and
	 * draw rebuilds the list whenever a move settles.
	 */
	private List<GridPosition> emptySpots;
	
	private float downX;
	private float downY;
	private float upX;
	private float upY;
	
	/**
	 * Set by a swipe and cleared when the move settles; while it is set, touches are ignored.
	 */
	private boolean animating = false;
	/**
	 * Counts the slide passes of the current move: five passes run, and the sixth draw settles the
	 * move.
	 */
	private byte animFrames = 0;
	/**
	 * Set by any slide or merge. Only then does settling spawn tiles and give feedback, so a swipe
	 * that moves nothing adds no tile.
	 */
	private boolean boardChanged = false;
	/**
	 * 1 is rightward, 2 leftward, 3 downward and 4 upward, as the switch in draw shows.
	 */
	private byte moveDirection;
	/**
	 * Set when a 512 pair merges during the move, and read and cleared once when the move settles.
	 */
	private boolean reached512;
	
	private long score;
	private long highScore;
	private boolean won;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	private Vibrator vibrator;
	
	public BoardView(Context context) {
		super(context);
		
		holder = getHolder();
		holder.addCallback(this);
		
		// The context must be a MainActivity; its fragment manager, files directory and resetting
		// flag are used later.
		activity = (MainActivity) context;
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		
		cells = new TileView[5][5];
		cellBackgrounds = new CellBackground[5][5];
		
		emptySpots = new ArrayList<GridPosition>();
		
		boardChanged = false;
		newTileLevel = 1;
		reached512 = false;
		score = 0;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		highScore = prefs.getLong("highscore", 0);
		
		// Cleared here, but surfaceChanged may restore it from the save file.
		MainActivity.gameOver = false;
		won = false;
		
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Moves each tile at most one cell toward y=4 per call, scanning each row from y=3 down. Five
	 * calls per move are enough to cross the four gaps. A tile enters an empty neighbour, or
	 * merges with a neighbour of equal value and level if neither has merged yet this move. The
	 * row 2,2,4,0,0 becomes 0,2,2,4,0, then 0,0,2,2,4, then 0,0,0,4,4. On the next pass the two 4s
	 * do not merge, because the new 4 is still marked merged.
	 */
	private void slideTilesRightward() {
		for (int x = 0; x < 5; ++x) {
			for (int y = 3; y >= 0; --y) {
				if (cells[x][y+1].getValue() == 0 && cells[x][y].getValue() > 0) {
					cells[x][y+1].setValue(cells[x][y].getValue());
					cells[x][y+1].setAnimState((byte) 4);
					
					cells[x][y+1].setLevel(cells[x][y].getLevel());
					cells[x][y+1].layoutText();
					
					cells[x][y].setValue(0);
					
					boardChanged = true;
				} else {
					if (cells[x][y+1].getValue() > 0 && cells[x][y+1].getValue() == cells[x][y].getValue()
						&& cells[x][y+1].getLevel() == cells[x][y].getLevel()) {
						if (!cells[x][y+1].isMerged() && !cells[x][y].isMerged()) {
							// The points come from the destination before its value is doubled
							// below.
							score += cells[x][y+1].getPoints();
							scoreBox.setScore(score);
							
							if (score > highScore) {
								// The new best is committed at once, not only when the view saves
								// its state.
								prefsEditor = prefs.edit();
								prefsEditor.putLong("highscore", score);
								prefsEditor.commit();
								
								highScore = score;
								highScoreBox.setScore(highScore);
							}
							
							// A 512 pair is not doubled. The destination's level is raised
							// instead, newTileLevel follows it, and level 4 wins. reached512 makes
							// draw finish off the older-level tiles when the move settles.
							if (cells[x][y+1].getValue() == 512) {
								cells[x][y+1].upgradeLevel();
								newTileLevel = cells[x][y+1].getLevel();
								
								if (newTileLevel == 4)
									won = true;
								
								reached512 = true;
							} else {
								cells[x][y+1].setValue(cells[x][y+1].getValue() * 2);
								cells[x][y+1].setAnimState((byte) 4);
								
								cells[x][y+1].setLevel(cells[x][y].getLevel());
							}
							
							cells[x][y+1].layoutText();
							
							cells[x][y].setValue(0);
							
							// Keeps this tile from merging again in a later pass of the same move.
							cells[x][y+1].setMerged(true);
							
							boardChanged = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Mirror of slideTilesRightward toward y=0, scanning upward from y=1 so that moved tiles keep
	 * moving in the same pass.
	 */
	private void slideTilesLeftward() {
		for (int x = 0; x < 5; ++x) {
			// The destination is always y-1, so y starts at 1 to stay inside the row.
			for (int y = 1; y < 5; ++y) {
				if (cells[x][y-1].getValue() == 0 && cells[x][y].getValue() > 0) {
					cells[x][y-1].setValue(cells[x][y].getValue());
					cells[x][y-1].setAnimState((byte) 4);
					
					cells[x][y-1].setLevel(cells[x][y].getLevel());
					cells[x][y-1].layoutText();
					
					cells[x][y].setValue(0);
					
					boardChanged = true;
				} else {
					if (cells[x][y-1].getValue() > 0 && cells[x][y-1].getValue() == cells[x][y].getValue()
						&& cells[x][y-1].getLevel() == cells[x][y].getLevel()) {
						if (!cells[x][y-1].isMerged() && !cells[x][y].isMerged()) {
							score += cells[x][y-1].getPoints();
							scoreBox.setScore(score);
							
							if (score > highScore) {
								prefsEditor = prefs.edit();
								prefsEditor.putLong("highscore", score);
								prefsEditor.commit();
								
								highScore = score;
								highScoreBox.setScore(highScore);
							}
							
							if (cells[x][y-1].getValue() == 512) {
								cells[x][y-1].upgradeLevel();
								newTileLevel = cells[x][y-1].getLevel();
								
								if (newTileLevel == 4)
									won = true;
								
								reached512 = true;
							} else {
								cells[x][y-1].setValue(cells[x][y-1].getValue() * 2);
								cells[x][y-1].setAnimState((byte) 4);
								
								cells[x][y-1].setLevel(cells[x][y].getLevel());
							}
							
							cells[x][y-1].layoutText();
							
							cells[x][y].setValue(0);
							
							cells[x][y-1].setMerged(true);
							
							boardChanged = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Moves toward higher x, scanning each column from x=3 down; otherwise it matches
	 * slideTilesRightward.
	 */
	private void slideTilesDownward() {
		for (int y = 0; y < 5; ++y) {
			// The destination is always x+1, so x starts at 3 to stay inside the column.
			for (int x = 3; x >= 0; --x) {
				if (cells[x+1][y].getValue() == 0 && cells[x][y].getValue() > 0) {
					cells[x+1][y].setValue(cells[x][y].getValue());
					cells[x+1][y].setAnimState((byte) 4);
					
					cells[x+1][y].setLevel(cells[x][y].getLevel());
					cells[x+1][y].layoutText();
					
					cells[x][y].setValue(0);
					
					boardChanged = true;
				} else {
					if (cells[x+1][y].getValue() > 0 && cells[x+1][y].getValue() == cells[x][y].getValue()
						&& cells[x+1][y].getLevel() == cells[x][y].getLevel()) {
						if (!cells[x+1][y].isMerged() && !cells[x][y].isMerged()) {
							score += cells[x+1][y].getPoints();
							scoreBox.setScore(score);
							
							if (score > highScore) {
								prefsEditor = prefs.edit();
								prefsEditor.putLong("highscore", score);
								prefsEditor.commit();
								
								highScore = score;
								highScoreBox.setScore(highScore);
							}
							
							if (cells[x+1][y].getValue() == 512) {
								cells[x+1][y].upgradeLevel();
								newTileLevel = cells[x+1][y].getLevel();
								
								if (newTileLevel == 4)
									won = true;
								
								reached512 = true;
							} else {
								cells[x+1][y].setValue(cells[x+1][y].getValue() * 2);
								cells[x+1][y].setAnimState((byte) 4);
								
								cells[x+1][y].setLevel(cells[x][y].getLevel());
							}
							
							cells[x+1][y].layoutText();
							
							cells[x][y].setValue(0);
							
							cells[x+1][y].setMerged(true);
							
							boardChanged = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Moves toward x=0, scanning from x=1 up; otherwise it matches slideTilesRightward.
	 */
	private void slideTilesUpward() {
		for (int y = 0; y < 5; ++y) {
			// The destination is always x-1, so x starts at 1 to stay inside the column.
			for (int x = 1; x < 5; ++x) {
				if (cells[x-1][y].getValue() == 0 && cells[x][y].getValue() > 0) {
					cells[x-1][y].setValue(cells[x][y].getValue());
					cells[x-1][y].setAnimState((byte) 4);
					
					cells[x-1][y].setLevel(cells[x][y].getLevel());
					cells[x-1][y].layoutText();
					
					cells[x][y].setValue(0);
					
					boardChanged = true;
				} else {
					if (cells[x-1][y].getValue() > 0 && cells[x-1][y].getValue() == cells[x][y].getValue()
						&& cells[x-1][y].getLevel() == cells[x][y].getLevel()) {
						if (!cells[x-1][y].isMerged() && !cells[x][y].isMerged()) {
							score += cells[x-1][y].getPoints();
							scoreBox.setScore(score);
							
							if (score > highScore) {
								prefsEditor = prefs.edit();
								prefsEditor.putLong("highscore", score);
								prefsEditor.commit();
								
								highScore = score;
								highScoreBox.setScore(highScore);
							}
							
							if (cells[x-1][y].getValue() == 512) {
								cells[x-1][y].upgradeLevel();
								newTileLevel = cells[x-1][y].getLevel();
								
								if (newTileLevel == 4)
									won = true;
								
								reached512 = true;
							} else {
								cells[x-1][y].setValue(cells[x-1][y].getValue() * 2);
								cells[x-1][y].setAnimState((byte) 4);
								
								cells[x-1][y].setLevel(cells[x][y].getLevel());
							}
							
							cells[x-1][y].layoutText();
							
							cells[x][y].setValue(0);
							
							cells[x-1][y].setMerged(true);
							
							boardChanged = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns a random empty cell and removes it from the list, so two calls in a row give
	 * different cells. Returns null once the list is empty.
	 */
	private GridPosition pickEmptySpot() {
		if (emptySpots.size() == 0)
			return null;
		int idx = new Random().nextInt(emptySpots.size());
		return emptySpots.remove(idx);
	}
	
	/**
	 * Places one tile of newTileLevel in a random empty cell. Of the 20 possible rolls, 0-15 give
	 * a 1 (80%), 16-18 give a 2 (15%) and 19 gives a 4 (5%). Returns false, placing nothing, when
	 * no empty cell is left.
	 */
	private boolean spawnTile() {
		GridPosition tilePosition = pickEmptySpot();
		if (tilePosition == null)
			return false;
		
		int roll = new Random().nextInt(20);
		if (roll < 16) {
			cells[tilePosition.getX()][tilePosition.getY()].setValue(1);
			cells[tilePosition.getX()][tilePosition.getY()].setAnimState((byte) 1);
			
			cells[tilePosition.getX()][tilePosition.getY()].setLevel(newTileLevel);
			cells[tilePosition.getX()][tilePosition.getY()].layoutText();
		} else if (roll < 19) {
			cells[tilePosition.getX()][tilePosition.getY()].setValue(2);
			cells[tilePosition.getX()][tilePosition.getY()].setAnimState((byte) 1);
			
			cells[tilePosition.getX()][tilePosition.getY()].setLevel(newTileLevel);
			cells[tilePosition.getX()][tilePosition.getY()].layoutText();
		} else {
			cells[tilePosition.getX()][tilePosition.getY()].setValue(4);
			cells[tilePosition.getX()][tilePosition.getY()].setAnimState((byte) 1);
			
			cells[tilePosition.getX()][tilePosition.getY()].setLevel(newTileLevel);
			cells[tilePosition.getX()][tilePosition.getY()].layoutText();
		}
		
		return true;
	}
	
	/**
	 * Reports whether any two neighbouring cells hold equal values, whatever their levels. draw
	 * asks this only when no cell is empty. The nested loop compares each cell in rows and columns
	 * 0-3 with its right and lower neighbours. The two extra loops cover the vertical pairs of the
	 * last column and the horizontal pairs of the last row, which makes 40 pairs in all.
	 */
	private boolean hasMovesAvailable() {
		for (int x = 0; x < 4; ++x) {
			if (cells[x][4].getValue() == cells[x+1][4].getValue())
				return true;
			
			for (int y = 0; y < 4; ++y) {
				if (cells[x][y].getValue() == cells[x][y+1].getValue()
					|| cells[x][y].getValue() == cells[x+1][y].getValue())
					return true;
			}
		}
		
		for (int y = 0; y < 4; ++y) {
			if (cells[4][y].getValue() == cells[4][y+1].getValue())
				return true;
		}
		
		return false;
	}

	private Paint paint;
	/**
	 * Called by GameThread about every 8 ms, and it drives the game as well as painting it. It
	 * first settles a finished move, then runs one slide pass if a move is under way, and then
	 * paints every cell background, every non-empty tile and both score bars.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		canvas.drawColor(getResources().getColor(R.color.puzz_bg));
		
		// Reached on the sixth draw after a swipe: five slide passes have run, so the move is
		// complete.
		if (animFrames == 5 && animating) {
			
			animating = false;
			animFrames = 0;
			
			emptySpots = new ArrayList<GridPosition>();
			
			if (reached512) {
				reached512 = false;
				
				// On a win the empty list stays empty and the merged flags stay set. The spawn
				// below therefore finds no cell, and the game-over check is skipped because
				// gameOver is already true.
				if (won) {
					MainActivity.gameOver = true;
					
					ResultDialog dialog = new ResultDialog();
					Bundle b = new Bundle();
					b.putLong("score", score);
					b.putLong("highscore", highScore);
					b.putBoolean("iswin", true);
					dialog.setArguments(b);
					dialog.show(activity.getFragmentManager(), "");
				} else {
					for (int x = 0; x < 5; ++x) {
						for (int y = 0; y < 5; ++y) {
							// Tiles of an older level are marked finished and kept out of the
							// empty list, so new tiles of the raised level go only to free cells.
							if (cells[x][y].getLevel() != newTileLevel
								&& cells[x][y].getValue() > 0)
								cells[x][y].setFinished(true);
							else if (cells[x][y].getValue() == 0)
								emptySpots.add(new GridPosition(x, y));
							
							// Clearing merged lets the tile merge again on the next move.
							cells[x][y].setMerged(false);
						}
					}
				}
			} else {
				for (int x = 0; x < 5; ++x) {
					for (int y = 0; y < 5; ++y) {
						if (cells[x][y].getValue() == 0)
							emptySpots.add(new GridPosition(x, y));
						
						cells[x][y].setMerged(false);
					}
				}
			}
			
			// Spawning comes after the list is rebuilt, because spawnTile picks from it.
			if (boardChanged) {
				spawnTile();
				
				if (newTileLevel == 3)
					spawnTile();
				
				// Sound and a 50 ms vibration follow only moves that changed the board.
				if (MainActivity.soundEnabled) {
					SoundPlayer.play(activity, "sound.mp3");
				}
				if (MainActivity.vibrationEnabled) {
					vibrator.vibrate(50);
				}
				
				boardChanged = false;
			}
			
			// A game not already won is over only when the board is full and no two neighbours match.
			if (!MainActivity.gameOver && emptySpots.size() == 0 && !hasMovesAvailable()) {
				MainActivity.gameOver = true;
				
				ResultDialog dialog = new ResultDialog();
				Bundle b = new Bundle();
				b.putLong("score", score);
				b.putLong("highscore", highScore);
				b.putBoolean("iswin", false);
				dialog.setArguments(b);
				dialog.show(activity.getFragmentManager(), "");
			}
		}
		
		// When this increment brings animFrames to 5, the next draw settles the move.
		if (animating) {
			
			++animFrames;
			
			switch (moveDirection) {
			case 1:
				slideTilesRightward();
				break;
			case 2:
				slideTilesLeftward();
				break;
			case 3:
				slideTilesDownward();
				break;
			case 4:
				slideTilesUpward();
				break;
			}
		}
		for (int x = 0; x < 5; ++x) {
			for (int y = 0; y < 5; ++y) {
				// Each object gets the current canvas before it draws, since each frame locks its
				// own canvas.
				cellBackgrounds[x][y].setCanvas(canvas);
				cellBackgrounds[x][y].draw();
				if (cells[x][y].getValue() > 0) {
					cells[x][y].setCanvas(canvas);
					cells[x][y].animate();
				}
			}
		}
		
		scoreBox.setCanvas(canvas);
		scoreBox.draw();
		
		highScoreBox.setCanvas(canvas);
		highScoreBox.draw();
	}

	/**
	 * Records the finger-down point and, on finger-up, turns the stroke into a move; touches are
	 * ignored while a move animates or the game is over. SwipeDirection codes 1, 2, 3 and 4 map to
	 * moveDirection 3, 4, 1 and 2, that is downward, upward, rightward and leftward slides. Any
	 * other code starts nothing. Returning true in every case keeps the view receiving the rest of
	 * the gesture after ACTION_DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (!animating && !MainActivity.gameOver) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				upY = event.getY();
				
				byte swipeDirection = SwipeDirection.swipeDirection(downX, downY, upX, upY);
				if (swipeDirection == 1) {
					animating = true;
					moveDirection = 3;
				} else if (swipeDirection == 2) {
					animating = true;
					moveDirection = 4;
				} else if (swipeDirection == 3) {
					animating = true;
					moveDirection = 1;
				} else if (swipeDirection == 4) {
					animating = true;
					moveDirection = 2;
				} else
					animating = false;
				break;
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Builds the board for the new surface size. It restores the grid from the "ogb" file if that
	 * file exists, falls back to a fresh two-tile board if the file is missing or unreadable, lays
	 * out the score bars under the grid and starts a new GameThread. The cells, the backgrounds
	 * and the score bars are all created here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Five cells plus six gaps of tileSize/12 fill the width: 5*(2w/11) + 6*(2w/132) = w. For
		// example, w=1100 gives cells of 200 and gaps of about 16.7.
		float tileSize = width * 2.0f / 11.0f;
		float padding = tileSize / 12.0f;
		File ogb = new File(activity.getFilesDir(), "ogb");
		if (ogb.exists()) {
			try (BufferedReader br = new BufferedReader(new FileReader(ogb))) {
				
				// saved state: game-over flag and tile level, then one cell value per line
				MainActivity.gameOver = (Integer.parseInt(String.valueOf((char) br.read())) == 1);
				newTileLevel = Byte.parseByte(String.valueOf((char) br.read()));
				
				// Both header fields were read one character each, so both must be single digits.
				// readLine then skips the newline so that the next call returns the first cell.
				br.readLine();
				
				for (int x = 0; x < 5; ++x) {
					for (int y = 0; y < 5; ++y) {
						// Cells are read in the same x-then-y order in which surfaceDestroyed
						// writes them.
						cells[x][y] = new TileView();
						cells[x][y].setView(this);
						cells[x][y].setTileSize(tileSize);
						
						// Column y sets the horizontal offset and row x the vertical one. For
						// w=1100, cell [1][2] starts about 450 across and 233.3 down.
						Coordinate topLeft = new Coordinate(
								padding + y * (tileSize + padding),
								padding + x * (tileSize + padding));
						Coordinate bottomRight = new Coordinate(
								topLeft.getX() + tileSize,
								topLeft.getY() + tileSize);
						
						cells[x][y].setCorners(topLeft, bottomRight);
						
						// A missing line gives null and a non-number fails to parse; both throw
						// and lead to the fresh board below.
						int value = Integer.parseInt(br.readLine());
						
						if (value > 0) {
							cells[x][y].setValue(value);
							// Every restored tile takes newTileLevel, since the file holds no
							// level per cell.
							cells[x][y].setLevel(newTileLevel);
							cells[x][y].layoutText();
						} else {
							emptySpots.add(new GridPosition(x, y));
							cells[x][y].setValue(0);
							cells[x][y].setLevel(newTileLevel);
						}
						
						cellBackgrounds[x][y] = new CellBackground();
						cellBackgrounds[x][y].setView(this);
						cellBackgrounds[x][y].setColor(R.color.color_cell);
						cellBackgrounds[x][y].setTileSize(tileSize);
						cellBackgrounds[x][y].setCorners(topLeft, bottomRight);
					}
				}
				
				// The score comes from the preference written by surfaceDestroyed, not from the
				// file.
				score = prefs.getLong("score", 0);
			} catch (Exception e) {
				// A file broken part way has already set some state; the fresh board drops it.
				MainActivity.gameOver = false;
				newTileLevel = 1;
				// Drops cells listed before the failure, so no cell is listed twice.
				emptySpots.clear();
				for (int x = 0; x < 5; ++x) {
					for (int y = 0; y < 5; ++y) {
						emptySpots.add(new GridPosition(x, y));
						
						cells[x][y] = new TileView();
						cells[x][y].setValue(0);
						
						cells[x][y].setView(this);
						cells[x][y].setTileSize(tileSize);
						
						Coordinate topLeft = new Coordinate(
								padding + y * (tileSize + padding),
								padding + x * (tileSize + padding));
						Coordinate bottomRight = new Coordinate(
								topLeft.getX() + tileSize,
								topLeft.getY() + tileSize);
						
						cells[x][y].setCorners(topLeft, bottomRight);
						
						cellBackgrounds[x][y] = new CellBackground();
						cellBackgrounds[x][y].setView(this);
						cellBackgrounds[x][y].setColor(R.color.color_cell);
						cellBackgrounds[x][y].setTileSize(tileSize);
						cellBackgrounds[x][y].setCorners(topLeft, bottomRight);
					}
				}
				
				// Sets the opening pair. start 0-5 (60%) gives two 1s, and 6-9 (40%) gives a 1 and
				// a 2. The list holds all 25 cells here, so r1 and r2 are both found and differ.
				int start = new Random().nextInt(10);
				GridPosition r1 = pickEmptySpot();
				GridPosition r2 = pickEmptySpot();
				
				if (start < 6) {
					cells[r1.getX()][r1.getY()].setValue(1);
					cells[r1.getX()][r1.getY()].setAnimState((byte) 4);
					
					cells[r1.getX()][r1.getY()].setLevel(newTileLevel);
					cells[r1.getX()][r1.getY()].layoutText();
					
					cells[r2.getX()][r2.getY()].setValue(1);
					cells[r2.getX()][r2.getY()].setAnimState((byte) 4);
					
					cells[r2.getX()][r2.getY()].setLevel(newTileLevel);
					cells[r2.getX()][r2.getY()].layoutText();
				} else {
					cells[r1.getX()][r1.getY()].setValue(1);
					cells[r1.getX()][r1.getY()].setAnimState((byte) 4);
					
					cells[r1.getX()][r1.getY()].setLevel(newTileLevel);
					cells[r1.getX()][r1.getY()].layoutText();
					
					cells[r2.getX()][r2.getY()].setValue(2);
					cells[r2.getX()][r2.getY()].setAnimState((byte) 4);
					
					cells[r2.getX()][r2.getY()].setLevel(newTileLevel);
					cells[r2.getX()][r2.getY()].layoutText();
				}
			}
		} else {
			// No save file exists, so every cell starts empty and is listed as a spawn spot.
			for (int x = 0; x < 5; ++x) {
				for (int y = 0; y < 5; ++y) {
					emptySpots.add(new GridPosition(x, y));
					
					cells[x][y] = new TileView();
					cells[x][y].setValue(0);
					
					cells[x][y].setView(this);
					cells[x][y].setTileSize(tileSize);
					
					Coordinate topLeft = new Coordinate(
							padding + y * (tileSize + padding),
							padding + x * (tileSize + padding));
					Coordinate bottomRight = new Coordinate(
							topLeft.getX() + tileSize,
							topLeft.getY() + tileSize);
					
					cells[x][y].setCorners(topLeft, bottomRight);
					
					cellBackgrounds[x][y] = new CellBackground();
					cellBackgrounds[x][y].setView(this);
					cellBackgrounds[x][y].setColor(R.color.color_cell);
					cellBackgrounds[x][y].setTileSize(tileSize);
					cellBackgrounds[x][y].setCorners(topLeft, bottomRight);
				}
			}
			
			// The opening pair is chosen the same way as for an unreadable file.
			int start = new Random().nextInt(10);
			GridPosition r1 = pickEmptySpot();
			GridPosition r2 = pickEmptySpot();
			
			if (start < 6) {
				cells[r1.getX()][r1.getY()].setValue(1);
				cells[r1.getX()][r1.getY()].setAnimState((byte) 4);
				
				cells[r1.getX()][r1.getY()].setLevel(newTileLevel);
				cells[r1.getX()][r1.getY()].layoutText();
				
				cells[r2.getX()][r2.getY()].setValue(1);
				cells[r2.getX()][r2.getY()].setAnimState((byte) 4);
				
				cells[r2.getX()][r2.getY()].setLevel(newTileLevel);
				cells[r2.getX()][r2.getY()].layoutText();
			} else {
				cells[r1.getX()][r1.getY()].setValue(1);
				cells[r1.getX()][r1.getY()].setAnimState((byte) 4);
				
				cells[r1.getX()][r1.getY()].setLevel(newTileLevel);
				cells[r1.getX()][r1.getY()].layoutText();
				
				cells[r2.getX()][r2.getY()].setValue(2);
				cells[r2.getX()][r2.getY()].setAnimState((byte) 4);
				
				cells[r2.getX()][r2.getY()].setLevel(newTileLevel);
				cells[r2.getX()][r2.getY()].layoutText();
			}
		}
		
		// Two bars of scoreWidth and three gaps of scoreWidth/8 fill the width: 2 + 3/8 = 2.375.
		// For w=1100, each bar is about 463 wide and each gap about 58.
		float scoreWidth = width / 2.375f;
		
		// The space under the square grid is divided by 1.05, and any height above scoreWidth/1.9
		// drops to scoreWidth/2.1. For 1100 by 1800 this gives 666.7, which is above 243.8, so the
		// height becomes about 220.6.
		float barHeight = (height - width) / 1.05f;
		if (barHeight > scoreWidth / 1.9f)
			barHeight = scoreWidth / 2.1f;
		
		scoreBox = new ScoreCard();
		// The first bar starts a tenth of a bar height below the bottom row of the grid.
		scoreBox.setCorners(
				new Coordinate(scoreWidth / 8, cells[4][0].getBottomRight().getY() + barHeight * 0.1f),
				new Coordinate(scoreWidth / 8 + scoreWidth, cells[4][0].getBottomRight().getY() + barHeight * 0.1f + barHeight));
		scoreBox.setRadius(scoreWidth);
		
		scoreBox.layoutText(barHeight);
		scoreBox.setLabel("Score");
		scoreBox.setScore(score);
		scoreBox.applyColors(this);
		
		highScoreBox = new ScoreCard();
		// The high-score bar starts one gap to the right of the first bar and shares its top edge
		// and height.
		highScoreBox.setCorners(
				new Coordinate(
						scoreBox.getBottomRight().getX() + scoreWidth / 8,
						scoreBox.getTopLeft().getY()),
				new Coordinate(
						scoreBox.getBottomRight().getX() + scoreWidth / 8 + scoreWidth,
						scoreBox.getTopLeft().getY() + barHeight));
		highScoreBox.setRadius(scoreWidth);
		
		highScoreBox.layoutText(barHeight);
		highScoreBox.setLabel("High Score");
		highScoreBox.setScore(highScore);
		highScoreBox.applyColors(this);
		
		// Started only after everything draw uses is in place; every call starts a new thread.
		gameThread = new GameThread(this.holder, activity, this);
		gameThread.setRunning(true);
		gameThread.start();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	/**
	 * Stops the draw loop. Unless MainActivity is resetting, it saves the board to "ogb" and the
	 * score to preferences. The file holds the game-over digit, the level digit and a newline,
	 * then the 25 cell values one per line in x-then-y order. On a reset, the score preference is
	 * zeroed and no file is written.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop ends at its next check of running; interrupt wakes it from its sleep.
		gameThread.setRunning(false);
		
		try {
			gameThread.interrupt();
		} catch (Exception e) {}
		
		if (!activity.resetting) {
			String buffer = "";
			
			buffer += MainActivity.gameOver ? "1" : "0";
			buffer += String.valueOf(newTileLevel) + "\n";
			
			for (int x = 0; x < 5; ++x) {
				for (int y = 0; y < 5; ++y) {
					buffer += String.valueOf(cells[x][y].getValue()) + "\n";
				}
			}
			
			try {
				// openFileOutput writes into the same files directory from which surfaceChanged
				// reads "ogb", replacing any earlier save.
				FileOutputStream fos = activity.openFileOutput("ogb", Context.MODE_PRIVATE);
				fos.write(buffer.getBytes());
				fos.close();
			} catch (Exception e) {}
			
			prefsEditor = prefs.edit();
			prefsEditor.putLong("score", score);
			prefsEditor.commit();
		} else {
			prefsEditor = prefs.edit();
			prefsEditor.putLong("score", 0);
			prefsEditor.commit();
		}
	}
}
