package com.nordano.tossit.common.trash;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.nordano.tossit.common.stage.GameStage;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.graphics.BitmapManager;
import com.nordano.tossit.graphics.Score;
import com.nordano.tossit.graphics.Wind;
import com.nordano.tossit.wqq.Settings;

//класс отвечающий за функциональное состояние мусорки
public class Trash {
	//отображаемые спрайты (=соответ. кадрам) будем получать из BitmapManager.
	private BitmapManager bitmapManager;
	//ссылка на спрайт обычной мусорки в менеджере спрайтов
	private int trashBitmapRef;
	//кадр спрайта высокого разрешения в менеджере спрайтов
	private int trashHighResRef;
	//ссылка (int) на отображаемый спрайт
	private int curBitmapToDrawRef;

	//матрица поворота спрайта
	public Matrix rotationMatrix;

	//номер кадра - для смены спрайтов. Номер стартового кадра
	private int startingTrashFrameIndex = 0;
	//общее число кадров спрайта
	private int trashFrameTotalCount = 0;
	//текущий индекс кадра спрайта
	private int curBitmapIndex = startingTrashFrameIndex;
	//время смены кадра (мс)
	private int singleRotationTimeDeltaMs = 16;
	
	//флаг - используется ли в данный момент мусорка, иначе нельзя вновь кинуть
	private boolean isBeingThrown;
	
	//время начала броска
	private long throwStartTime = 0;
	//текущее время броска
	private float curTimeValue = 0;
	//скорость течения времени броска
	private float throwSpeed = 0.005f;

	/**
	 * The shadow is shown while the trash rests, and also during INITIALPOSITION.
	 */
	private boolean shouldDrawShadow = true;
	
	//размер стороны спрайта в dip
	private float bitmapResourceSideLengthDip;
	//результ - текущ. прямоугол., в котором будем рисовать bitmap 
	private Rect rectToDrawInPix;
 	
	//конструктор - начальные значения переменных
	public Trash(GameStage lvl) {
		curBitmapIndex = startingTrashFrameIndex;
		isBeingThrown = false;
		
		rectToDrawInPix = new Rect(0, 0, 100, 100);
		rotationMatrix = new Matrix();
	}
 
	public void init(GameStage lvl, int bitmapRef, int startingTrashFrameIndex,
			int trashFrameTotalCount, int trashHighResRef) {
		bitmapManager = BitmapManager.getInstance();

		this.trashBitmapRef = bitmapRef;
		//начальные параметры спрайта (обычной мусорки)
		this.startingTrashFrameIndex = startingTrashFrameIndex;
		this.trashFrameTotalCount = trashFrameTotalCount;

		this.trashHighResRef = trashHighResRef;
		//размер стороны спрайта в dip
		bitmapResourceSideLengthDip = StatUtils
				.pixelToDip_X(Settings.trashBigLengthDip / 2);

		curBitmapToDrawRef = trashBitmapRef;
		// Level 5 uses its own trajectory; every other level uses the default one.
		if (lvl.levelId == 5) {
			trajectory = new TrajectoryLevel5(lvl);
		} else {
			trajectory = new Trajectory(lvl);
		}
		// Half the big sprite length, turned from pixels to dip, is the base size of the sprite.
		trajectory.setBitmapActualSideLength(bitmapResourceSideLengthDip);
		trajectory.init();
	}

	//бросок мусорки
	public void Throw(long eventTime) {
		if (!isBeingThrown) {
			// A tap while in NOMOTION only moves to INITIALPOSITION; a throw starts on the next tap.
			if (trajectory.getMode() == Mode.NOMOTION) {
				trajectory.setMode(Mode.INITIALPOSITION);
			} else {
				isBeingThrown = true;
				curTimeValue = 0;
				throwStartTime = eventTime;

				trajectory.setMode(Mode.FIRSTHALF);
				trajectory.startTimer();
			}
		}
	}

	//update текущего состояния
	public void updateState(long globalTime) {
		// if were clicked
		if (isBeingThrown) {
			//время с начала броска
			curTimeValue = (globalTime - throwStartTime) * throwSpeed;

			if (trajectory.getMode() == Mode.NOMOTION) {
				//вернем мусорку в начало
				moveToStartPosition();
			} else if (curTimeValue > 13.0f) {
				trajectory.stopTimer();
				System.gc();
				wind.generateNextWind();
				//время броска вышло, опять в старт
				moveToStartPosition();
			}

			//оживляем мусорку
			if (trajectory.isRunning()) {
				// Frames advance once per update while the trajectory runs and wrap to 0, not to
				// startingTrashFrameIndex.
				curBitmapIndex++;
				if (curBitmapIndex >= trashFrameTotalCount) {
					curBitmapIndex = 0;
				}
			}
		}
		// The rect is copied from the trajectory on every update, even when no throw is running.
		rectToDrawInPix.set(trajectory.rectToDrawInPix);

		curBitmapToDrawRef = trashBitmapRef;

		shouldDrawShadow = true;

		if (isBeingThrown) {
			// In flight the shadow shows only in INITIALPOSITION.
			if (trajectory.getMode() != Mode.INITIALPOSITION) {
				shouldDrawShadow = false;
			}
		}
	}

	public boolean getShouldDrawShadow() {
		return shouldDrawShadow;
	}

	//отоб. тек. bitmap
	public void draw(Canvas canvas) {
		if (bitmapManager != null) {
			// if game is on (we want to have trash animation)
			if (isBeingThrown) {
				bitmapManager.drawBitmapFrameInRectPix(canvas,
						curBitmapToDrawRef, curBitmapIndex, rectToDrawInPix);
			} else {
				// At rest the whole high-resolution bitmap is drawn, not one frame.
				bitmapManager.drawBitmap(canvas, trashHighResRef, null,
						rectToDrawInPix);
			}
		}
	}

	//ф-ция возврата мусорки в старт. позицию
	public void moveToStartPosition() {
		// reset bitmap
		curBitmapToDrawRef = trashBitmapRef;
		curBitmapIndex = startingTrashFrameIndex;
		isBeingThrown = false;
		curTimeValue = 0;

		// reset trajectory calc and coords (will not be drawn)
		trajectory.setMode(Mode.INITIALPOSITION);
		trajectory.resetTrajectory();
	}

	//установка вектора броска
	public void setVector(PointF start, PointF end) {
		trajectory.setVector(start, end);
	}

	public boolean isBeingThrown() {
		return isBeingThrown;
	}

	public TrajectoryAbstract trajectory;
	private Wind wind;

	public void setWind(Wind wind) {
		this.wind = wind;
		// Needs init to have run first, because trajectory is made there.
		trajectory.setWind(wind);
	}

	public void setScore(Score score) {
		trajectory.setScore(score);
	}
	
	//расширенная область касания мусорки
	private Rect bigRectToReuse = new Rect(0,0,0,0);
	public boolean isPointOnTrash(PointF p) {
		
		// The touch area is widened by half the width on each side, 20 px above and 200 px below.
		// For a 100 px sprite that is 200 px wide and 320 px tall.
		double xDistance = (rectToDrawInPix.right - rectToDrawInPix.left) / 2.0;
		
		double left = rectToDrawInPix.left - xDistance;
		double right = rectToDrawInPix.right + xDistance;

		bigRectToReuse.set((int) left, rectToDrawInPix.top - 20, (int) right, rectToDrawInPix.bottom + 200);
		
		return bigRectToReuse.contains((int) p.x, (int) p.y); 	
	}
}
