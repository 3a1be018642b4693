/*
 * Lays out letter cells to fit the view, creates or restores a Grid, draws it, and turns drags
 * into word selections. On the first draw with no grid, onDraw sizes letters and spacing, then
 * loads the dump saved under the "grid" preference or builds a new board in CreateGridTask, and
 * notifies the ready listener. The touch listener snaps each drag from its start cell to a
 * direction and length and asks the grid whether those cells spell an unfound word; a hit goes to
 * markFound and the word-found listener. Both listeners must be set before a board becomes ready.
 */
package com.zenlevan.wordsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class GridView extends View {
	public static final int				MAX_SIZE				= 25;
	private Grid							grid;
	/**
	 * Pixel bounds of the letter O at the current text size, used as every cell's letter box.
	 */
	private int								letterWidth;
	private int								letterHeight;
	/**
	 * Padding on each side of a letter box: one cell spans letterWidth + 2 * xSpacing pixels
	 * across.
	 */
	private int								xSpacing;
	private int								ySpacing;
	private final Paint						paint					= new Paint(Paint.ANTI_ALIAS_FLAG);
	private Word							selectedWord;
	/**
	 * Board size in cells, not pixels.
	 */
	private int								width;
	private int								height;
	/* Drag length counted per selected letter, by direction */
	private int								horizontalDistance;
	private int								verticalDistance;
	private int								diagonalDistance;
	/**
	 * Margins that center the board; added when drawing and subtracted from touch coordinates.
	 */
	private int								offsetX, offsetY;
	private int								color;
	private boolean							reverseAllowed;
	private final Time						startTime				= new Time();
	private OnGridReadyListener				onGridReadyListener;
	private OnWordFoundListener				onWordFoundListener;
	private View.OnTouchListener			touchListener			= new View.OnTouchListener() {
																		
																		// Start cell of the drag; cleared after a find so
																		// the rest of that drag selects nothing.
																		Cell	firstCell;
																		Word	selectedWord;
																		
																		@Override
																		public boolean onTouch(
																		        View v, MotionEvent e) {
																			if (grid == null || !grid.isReady()) return false;
																			if (e.getAction() == MotionEvent.ACTION_DOWN) {
																				firstCell = getCell(e);
																			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
																				if (firstCell != null) {
																					PointF origin = getCellCenter(firstCell);
																					origin.offset(offsetX, offsetY);
																					// Distance and angle are measured from the start
																					// cell's center, not from the touch-down point.
																					double distance = Math.sqrt(Math.pow(
																					        e.getX()
																					                - origin.x,
																					        2)
																					        + Math.pow(
																					                e.getY()
																					                        - origin.y,
																					                2));
																					// The y difference is flipped because screen y grows
																					// downward, so the angle runs counterclockwise like
																					// the ANGLE constants.
																					double angle = Math.atan2(
																					        origin.y
																					                - e.getY(),
																					        e.getX()
																					                - origin.x);
																					if (angle < 0) {
																						angle += Math.PI * 2;
																					}
																					// Rounding to eighths of a turn gives 0 to 8, and %
																					// folds 8 back to 0. A drag 100 px right and 100 px
																					// up gives π/4, index 1, ANGLE_DIAG_1_LTR, stepping
																					// to x + 1, y - 1.
																					int angleIndex = ((int) Math.round(angle
																					        / (Math.PI / 4)))
																					        % Grid.nDirections;
																					// Length is distance over the step for that
																					// direction, rounded: with a 66 px step a 130 px
																					// drag gives 2 cells counting the start cell.
																					switch (Grid.ANGLES[angleIndex]) {
																						case Grid.ANGLE_HORIZONTAL_LTR:
																						case Grid.ANGLE_HORIZONTAL_RTL:
																							selectedWord = grid
																							        .getWord(
																							                firstCell,
																							                angleIndex,
																							                (int) Math.round(distance
																							                        / horizontalDistance));
																							break;
																						case Grid.ANGLE_VERTICAL_BTT:
																						case Grid.ANGLE_VERTICAL_TTB:
																							selectedWord = grid.getWord(firstCell, angleIndex, (int) Math.round(distance
																									/ verticalDistance));
																							break;
																						default:
																							selectedWord = grid
																							        .getWord(
																							                firstCell,
																							                angleIndex,
																							                (int) Math.round(distance
																							                        / diagonalDistance));
																							break;
																					}
																					if (selectedWord != null) {
																						Word w = grid.isValid(selectedWord);
																						if (w == null
																						        && reverseAllowed) {
																							// A non-matching selection is reversed in place and
																							// rechecked, so dragging across TAC finds CAT, and
																							// the reversed order is what gets stored.
																							selectedWord.reverse();
																							w = grid.isValid(selectedWord);
																						}
																						if (w != null) {
																							// The grid is updated before the listener runs, so
																							// the listener sees the word already found.
																							grid.markFound(w, selectedWord, color);
																							onWordFoundListener.onWordFound(selectedWord, color);
																							color = GridColors.getRandomColor();
																							firstCell = null;
																							selectedWord = null;
																						}
																					}
																					// setSelectedWord writes the view's own field and
																					// triggers a redraw.
																					setSelectedWord(selectedWord);
																				}
																			} else if (e.getAction() == MotionEvent.ACTION_UP
																			        || e.getAction() == MotionEvent.ACTION_CANCEL
																			        || e.getAction() == MotionEvent.ACTION_OUTSIDE) {
																				firstCell = null;
																				selectedWord = null;
																				setSelectedWord(selectedWord);
																			}
																			return true;
																		}
																	};
	
	public GridView(Context context) {
		super(context);
		init();
	}
	
	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void drawLetter(Canvas canvas, String letter, int i, int j) {
		// With Align.CENTER the text is centered on the cell's x; y uses 1 + j letter heights,
		// putting the baseline at the bottom of the letter box.
		float x = (float) (xSpacing * (1 + i * 2) + letterWidth * (0.5 + i)) + offsetX;
		float y = (ySpacing * (1 + j * 2) + letterHeight * (1 + j)) + offsetY;
		canvas.drawText(letter, x, y, paint);
	}
	
	private void drawWord(Canvas canvas, Word word, int color) {
		paint.setColor(color);
		PointF p1 = getCellCenter(word.getFirstCell());
		PointF p2 = getCellCenter(word.getLastCell());
		
		// Each end moves half a letter outward along every axis the word spans so the stroke
		// covers the end letters; a horizontal word has equal y values and gets no vertical
		// stretch.
		if (p1.x < p2.x) {
			p1.x -= letterWidth / 2;
			p2.x += letterWidth / 2;
		} else if (p1.x > p2.x) {
			p1.x += letterWidth / 2;
			p2.x -= letterWidth / 2;
		}
		if (p1.y < p2.y) {
			p1.y -= letterHeight / 2;
			p2.y += letterHeight / 2;
		} else if (p1.y > p2.y) {
			p1.y += letterHeight / 2;
			p2.y -= letterHeight / 2;
		}
		
		Paint thickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thickPaint.setStyle(Paint.Style.STROKE);
		thickPaint.setColor(color);
		// 26 dp rounded to pixels; the stroke is 5 px narrower than that, with round caps.
		int letterSize = (int) (26 * getResources().getDisplayMetrics().density + 0.5f);
		thickPaint.setTextSize(letterSize);
		thickPaint.setStrokeWidth(letterSize - 5);
		thickPaint.setStrokeJoin(Join.ROUND);
		thickPaint.setStrokeCap(Cap.ROUND);
		canvas.drawLine(p1.x + offsetX, p1.y + offsetY, p2.x + offsetX, p2.y + offsetY, thickPaint);
	}
	
	/**
	 * Divides the offset-corrected touch by the cell pitch and clamps to the board, so touches in
	 * the margins pick the nearest edge cell.
	 */
	private Cell getCell(MotionEvent e) {
		return grid.getCell(
		                    Math.max(0,
		                             Math.min(grid.getWidth() - 1, (int) ((e.getX() - offsetX) / (xSpacing * 2 + letterWidth)))),
		                    Math.max(0, Math.min(grid.getHeight() - 1,
		                                         (int) ((e.getY() - offsetY) / (ySpacing * 2 + letterHeight)))));
	}
	
	/**
	 * Board-relative pixels, without offsetX and offsetY; callers add those.
	 */
	private PointF getCellCenter(Cell cell) {
		PointF p = new PointF();
		p.x = (float) (xSpacing * (1 + 2 * cell.getX()) + letterWidth * (0.5 + cell.getX()));
		p.y = (float) (ySpacing * (1 + 2 * cell.getY()) + letterHeight * (0.5 + cell.getY()));
		return p;
	}
	
	/**
	 * On a Kindle Fire, the view height is capped at 811px.
	 * @return the height of the view
	 */
	private int getKindleFireHackedHeight() {
		if(Build.MODEL.equals("Kindle Fire")) {
			return Math.min(getHeight(), 811);
		} else {
			return getHeight();
		}
	}
	
	public void init() {
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Align.CENTER);
		color = GridColors.getRandomColor();
		setOnTouchListener(touchListener);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Layout and board setup run only with no grid: on the first draw and after startNewGame.
		if (grid == null) {
			int areaRatio = (grid == null) ? 1
			        : (int) (Math.pow(getWidth() * getKindleFireHackedHeight(), 2) / Math.pow(200000, 2));
			if (areaRatio < 1) areaRatio = 1;
			int offset = -2 + areaRatio * 2;
			int inc = 0;
			// Each pass adds 2 dp to spacing and letter size until at most MAX_SIZE cells fit per
			// side; with density 2 and offset 0 the first pass gives xSpacing 16 px, ySpacing 14
			// px and 50 px letters.
			do {
				xSpacing = (int) (getResources().getDisplayMetrics().density * (8 + offset / 2 + inc) + 0.5f);
				ySpacing = (int) (getResources().getDisplayMetrics().density * (7 + offset / 2 + inc) + 0.5f);
				int letterSize = (int) (getResources().getDisplayMetrics().density * (25 + offset
				        + inc) + 0.5f);
				paint.setTextSize(letterSize);
				paint.setStrokeWidth(letterSize - 5);
				Rect bounds = new Rect();
				paint.getTextBounds("O", 0, 1, bounds);
				letterWidth = bounds.width();
				letterHeight = bounds.height();
				width = getWidth() / (xSpacing * 2 + letterWidth);
				height = getKindleFireHackedHeight() / (ySpacing * 2 + letterHeight);
				inc += 2;
			} while (width > MAX_SIZE || height > MAX_SIZE);
			// Steps are a little under one cell pitch, so a drag reaches the next cell early: with
			// xSpacing 20 and letterWidth 40 the pitch is 80 px and the step 66 px. The diagonal
			// step is the hypotenuse of the other two.
			horizontalDistance = (int) (1.3 * xSpacing + letterWidth);
			verticalDistance = (int) (1.3 * ySpacing + letterHeight);
			diagonalDistance = (int) Math.sqrt(Math.pow(horizontalDistance, 2) + Math.pow(verticalDistance, 2));
			offsetX = (getWidth() - (letterWidth + xSpacing * 2) * width) / 2;
			offsetY = (getKindleFireHackedHeight() - (letterHeight + ySpacing * 2) * height) / 2;
			grid = new Grid(width, height);
			// Any exception from load, such as a size mismatch, falls back to a new board; on
			// success the timer starts and the ready listener runs at once.
			String gridDump = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).getString("grid", "");
			
			if (gridDump != null && gridDump.length() > 0) {
				try {
					grid.load(gridDump);
					startTime.setToNow();
					onGridReadyListener.onGridReady();
				} catch (Exception e) {
					(new CreateGridTask()).execute();
				}
			} else {
				(new CreateGridTask()).execute();
			}
			
		}
		
		
		// Nothing, not even the background, is drawn until the board is ready.
		if (!grid.isReady()) return;
		
		canvas.drawColor(Color.WHITE);
		
		// Highlights go first so the dark gray letters are drawn over them.
		for (Word w : grid.getWords()) {
			if (w.found) {
				drawWord(canvas, w, w.color);
			}
		}
		if (selectedWord != null) {
			drawWord(canvas, selectedWord, color);
		}
		
		paint.setColor(Color.DKGRAY);
		
		for (int i = 0; i < grid.getWidth(); i++) {
			for (int j = 0; j < grid.getHeight(); j++) {
				drawLetter(canvas, grid.getCell(i, j).toString(), i, j);
			}
		}
	}
	
	private void setSelectedWord(Word word) {
		selectedWord = word;
		invalidate();
	}
	
	public boolean canBeSaved() {
		return (grid != null && grid.isReady() && !grid.isComplete());
	}
	
	public String getGridDump() {
		if (grid != null) return grid.dump();
		return "";
	}
	
	/**
	 * Milliseconds since the board became ready.
	 */
	public long getTime() {
		Time endTime = new Time();
		endTime.setToNow();
		return endTime.toMillis(true) - startTime.toMillis(true);
	}
	
	public ArrayList<Word> getWords() {
		if (grid == null) return null;
		return grid.getWords();
	}
	
	public boolean isComplete() {
		return (grid != null && grid.isReady() && grid.isComplete());
	}
	
	public void setOnGridReadyListener(OnGridReadyListener l) {
		onGridReadyListener = l;
	}
	
	public void setOnWordFoundListener(OnWordFoundListener l) {
		onWordFoundListener = l;
	}
	
	public void setReverseAllowed(boolean reverseAllowed) {
		this.reverseAllowed = reverseAllowed;
	}
	
	/**
	 * Refuses while a board is being built; otherwise the next draw redoes layout, and a dump
	 * still stored under the "grid" preference would be loaded instead of a new board.
	 */
	public boolean startNewGame() {
		if (grid == null || !grid.isReady()) return false;
		grid = null;
		invalidate();
		return true;
	}
	
	private class CreateGridTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread while the grid is not ready, so drawing and touches ignore
			// it; the application object must be a WordSearchApplication.
			grid.create(((WordSearchApplication) getContext()
			        .getApplicationContext()).getLexicon());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once create has finished.
			startTime.setToNow();
			onGridReadyListener.onGridReady();
			invalidate();
		}
	}
	
	public interface OnGridReadyListener {
		public void onGridReady();
	}
	
	public interface OnWordFoundListener {
		public void onWordFound(Word word, int color);
	}
	
}
