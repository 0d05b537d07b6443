package com.nordano.tossit.wqq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.nordano.games.common.UserInputEvent;
import com.nordano.tossit.common.stage.GameStage;
import com.nordano.tossit.common.stage.MenuScreen;
import com.nordano.tossit.common.stage.StageLevel1;
import com.nordano.tossit.common.stage.StageLevel2;
import com.nordano.tossit.common.stage.StageLevel3;
import com.nordano.tossit.common.stage.StageLevel4;
import com.nordano.tossit.common.stage.StageLevel5;
import com.nordano.tossit.common.stage.StageLevel6;
import com.nordano.tossit.common.stage.StageLevel7;
import com.nordano.tossit.common.stage.StageLevel8;
import com.nordano.tossit.common.stage.StageLevel9;
import com.nordano.tossit.common.utils.SoundManager;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.common.utils.VibratorManager;
import com.nordano.tossit.graphics.BitmapManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Game loop: shows the splash, initialises the managers, then every tick drains input and draws
 * either the menu or the current stage.
 */
public class MainGameLoopThread extends Thread {
    private long startCanvasTime;

    /** Handle to the surface manager object we interact with */
    private WeakReference<GameSurfaceView> gameView;
    
    private Handler mainThreadHandler;	//the main handler from the play activity
    
    /** A reference for the playActivity we can use for interaction between it and the handlers */
    private PlayGameActivity playContext;
    
    // minimum time the splash screen is shown, in ms
    protected int splashTime = 1000;
    
    private volatile boolean runFlag = false;
    private volatile boolean pauseFlag = false;
    
    private final int THREAD_INPUT_QUEUE_SIZE = 20;
    
    private ArrayBlockingQueue<UserInputEvent> threadUserInputQueue;
    /**
     * Guards the input queue between feedInput on the UI thread and processInput on this thread.
     */
    private final Object threadUserInputQueueMutex;
    
    private PointF lastTouchDownPoint;
    private PointF lastTouchUpPoint;
    
    private boolean isGameInitialised;
    private boolean setStartTime;
    
    //here's a list of all our levels (if we create new ones we must ADD them here!)
    private GameStage level1;
    private GameStage level2;
    private GameStage level3;
    private GameStage level4;
    private GameStage level5;
    private GameStage level6;
    private GameStage level7;
    private GameStage level8;
    private GameStage level9;
    //when we have another level we add it here as well

    private GameStage curGameLevel; //the currently running stageLevel 
    
    Paint paint;
    
    private MenuScreen menu;
    
    /**
     * Constructor which takes a reference to the MyGameSurfaceView
     */
    public MainGameLoopThread(GameSurfaceView gameView, Handler mainThreadHandle, PlayGameActivity playActivity){
    	this.threadUserInputQueue = new ArrayBlockingQueue<UserInputEvent>(THREAD_INPUT_QUEUE_SIZE);
    	this.threadUserInputQueueMutex = new Object();
    	this.lastTouchDownPoint = new PointF(0.0f, 0.0f);
    	this.lastTouchUpPoint = new PointF(0.0f, 0.0f);
    	this.isGameInitialised = false;
    	this.setStartTime = false;
    	
    	this.gameView = new WeakReference<GameSurfaceView>(gameView);
    	this.mainThreadHandler = mainThreadHandle;
    	this.playContext = playActivity;
    	
    	//-- create all our levels
    	int currentLevel = Settings.level;  
    	
    	this.level1 = new StageLevel1();
    	this.level2 = new StageLevel2();
    	this.level3 = new StageLevel3();
    	this.level4 = new StageLevel4();
    	this.level5 = new StageLevel5();
    	this.level6 = new StageLevel6();
    	this.level7 = new StageLevel7();
    	this.level8 = new StageLevel8();
    	this.level9 = new StageLevel9();
    	//when we get a new level we add it here as well!
    	this.curGameLevel = getLevelById(currentLevel);
    	
    	paint = new Paint();
    	
    	this.menu = new MenuScreen(this, this.gameView);
    }
    
    public void setScore(int newScore, int levelID)
	{
    	GameStage tmpStage = getLevelById(levelID);
    	if(tmpStage != null)
    		tmpStage.score.setStreak(newScore);
	}
    
    public int getScore(int levelID)
	{
    	GameStage tmpStage = getLevelById(levelID);
		if(tmpStage != null)
			return tmpStage.score.getStreak();
		else
    		return 0;
	}
    
    public void setHighestScore(int newHighestScore, int levelID)
	{
    	GameStage tmpStage = getLevelById(levelID);
    	if(tmpStage != null)
    		tmpStage.score.setHighestStreak(newHighestScore);
	}
    
    public int getHighestScore(int levelID)
	{
    	GameStage tmpStage = getLevelById(levelID);
    	if(tmpStage != null)
			return tmpStage.score.getHighestStreak();
		else
    		return 0;
	}

    
    public boolean isGameInitialised()
    {
    	return isGameInitialised;
    }
    
    public int getMenuState()
    {
    	return menu.getMenuState();
    }
    
    public void setMenuState(int newMenuState)
    {
    	menu.setCurMenuState(newMenuState);
    }
    
    public boolean isMenuVisible()
    {
    	return menu.getVisible();
    }
    
    public void setMenuVisible(boolean menuVisible, int state)
    {
    	menu.setVisible(menuVisible, state);	
    }
    
    public void setMenuSettingsOn()
    {
    	// state 1: settings screen
    	menu.setVisible(true, MenuScreen.STATE_SETTINGS);	
    }

    /**
     * Stopping also sets the pause flag, and the pause wait loop exits on runFlag false.
     */
    public void setRunning(boolean run) {
    	runFlag = run;
    	pauseFlag = !run;
    }

    public void pauseGame() {
    	pauseFlag = true;
    	SoundManager sm = SoundManager.getInstance();
    	if(sm != null)
    		sm.pauseAllPlayingSounds();
    }

    /**
     * Clearing setStartTime restarts the 500 ms null-canvas timer after a resume.
     */
    public void resumeGame() {
    	if(!menu.getVisible() && Settings.soundOn){
    		SoundManager sm = SoundManager.getInstance();
    		if(sm != null)
    			sm.startBackgroundSoundForCurrentLevel();
    	}
    	pauseFlag = false;
    	setStartTime = false;
    }

    public boolean isRunning() {
    	return runFlag;
    }

    public boolean isPaused() {
    	return pauseFlag;
    }

    /**
     * initGame must run first: it sets up BitmapManager, SoundManager and the stages used every
     * tick.
     */
    @Override
    public void run() {
        //create the game graphics & sound bitmaps etc just before we start
        initGame();
        
    	while (runFlag) {
    		while (pauseFlag) {
        		try {
        			Thread.sleep(100);
        			//wait until we're not paused
                    if(runFlag == false)
                    	return;

        		} catch (InterruptedException e) {
        			e.printStackTrace();
        			runFlag = false;
        		}
        	}
    		if(!runFlag)
    			return;
    		Canvas c = null;
            try {
            	 
            	// Fixes the tick at roughly 20 ms plus the frame time, which returns pooled input
            	// events at a steady rate.
            	Thread.sleep(20);
                //sleep for 20ms, so that the user input event pool doesn't get fully used up...
                //if it DOES then the whole thing may get messed up!
            } catch (InterruptedException e) {
                //do nothing, the game must go on...
            }
            
            try {
                long globalTime = SystemClock.uptimeMillis();
                if( !menu.getVisible() ){
                	c = updateGame(globalTime);
                }
                else{ //menu is ON
                	c = updateMenu(globalTime);
                }
            } finally {
            	// The canvas is posted here even when the update throws, so the surface is never
            	// left locked.
            	GameSurfaceView gsv = gameView.get();
            	// do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (gsv == null) {
                	runFlag = false;
                }
                else if(c != null){
                	
                	gsv.getHolder().unlockCanvasAndPost(c);
                }
            }
    	}
    }

    /* Shows the splash screen and initialises the game resources. */
    private void initGame(){
    	Canvas c = null;
    	
    	long startTime = SystemClock.uptimeMillis();
    	Bitmap splashBmp = null;
    	
    	GameSurfaceView view = gameView.get();
    	if (view != null) {
    	
    		SurfaceHolder surfaceHolder = view.getHolder();
    		// The splash is drawn once before the slow resource loading below, so something shows
    		// at once.
    		c = surfaceHolder.lockCanvas(null);
	    	Resources res = view.getResources();
	
	        synchronized (surfaceHolder) {

	        	splashBmp = BitmapFactory.decodeResource(res, R.drawable.splash);
				if (c != null) {
					if(splashBmp != null && !splashBmp.isRecycled()){
						
						Rect srcRect = new Rect(0, 0, splashBmp.getWidth(), splashBmp.getHeight());
						Rect dstRect = new Rect(0, 0, (int)StatUtils.screenWidthPix, (int)StatUtils.screenHeightPix);
						c.drawBitmap(splashBmp, srcRect, dstRect, null);
					}
					else{
						Log.i("TossIt.wqq", "error: drawing recycled splash bitmap");
					}
				}
		   	}	
			
			// A null canvas stops the loop, but initialisation below still runs before run() sees
			// the flag.
			if (c != null && view != null){
				if(gameView.get() != null)
					gameView.get().getHolder().unlockCanvasAndPost(c);
			}
			else{
				runFlag = false;
			}
			

			//initialise static classes - do all this once.
			BitmapManager.init(view);
			
			if(playContext == null){
				playContext = (PlayGameActivity) view.getContext();
				
			}
			
			SoundManager.init(playContext, mainThreadHandler);
			
			VibratorManager.init(playContext);
			
			menu.init();
	        
	        initGameObjects();
			
	        long curTime = startTime;
			// Holds the splash for at least splashTime ms in total, counting the time spent
			// loading, and ends early if the loop is stopped.
			while(runFlag && ((splashTime + startTime) > curTime)){
				try {
					Thread.sleep(100);
	    			curTime = SystemClock.uptimeMillis();
	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			if(splashBmp != null && !splashBmp.isRecycled()){
				splashBmp.recycle();
			}
			
			// Set only when the view existed; otherwise it stays false.
			isGameInitialised = true;
			
			//OK, now we can let the user actually start interacting with the menu AND the game.
    	}

    }
    
    //#####################################################################
    
    /** Update the animation and game physics data **/
    private Canvas updateGame(long globalTime){
        processInput();
        
        updateGameObjectsState(globalTime);	
        
        // When the limit is hit, the stage is still drawn this tick and the menu takes over on the
        // next.
        if(Settings.limitExcedeed){
        	//we just stop showing the game-graphics and show the main menu (state 0)
        	menu.setVisible(true, 0);
        }
        
        //render updated lastFrameState of game objects
        return renderGameGraphics();
    }
	
    private Canvas updateMenu(long globalTime){
        processInput();
        
        return renderMenuGraphics();
    }
    
    public void changeAdNetwork(int networkToShow) {
    	try {
			// what 7 is handled by the play activity as an ad network change, with arg1 as the
			// network.
			Message newMsg = new Message();
			newMsg.what = 7;	//change-ads message for the play activity
			newMsg.arg1 = networkToShow;
			this.mainThreadHandler.sendMessage(newMsg);
		} catch (Exception e) {
		}
    }
    
    private void updateGameObjectsState(long globalTime){
        //update objects state for current level - all the trajectiories and the trashCan's state!!!
        curGameLevel.updateGameObjectsState(globalTime);
    }
    
    private Canvas renderMenuGraphics(){
    	Canvas c = null;    //canvas reference
    	GameSurfaceView view = gameView.get();
    	if (view == null) 
            return null;
    	
    	SurfaceHolder surfaceHolder = view.getHolder();
        c = surfaceHolder.lockCanvas();
        synchronized (surfaceHolder) {     
        	if(c == null){
        		emergencyRestart();
        		return null; 
        	}
        	
        	menu.draw(c);
        	
        	// Closing the menu reloads the stage and its bitmaps so play resumes from a clean
        	// state.
        	if(!menu.getVisible()){    //we're back into the game...
        		//re-init game objects to properly display them and start game...
        		initGameObjects();
        		curGameLevel.initLevelBitmaps();
        		
        	}
        }
        
        return c;
    }
    
    private Canvas renderGameGraphics(){    	
    
        Canvas c = null;    //canvas reference
        
        GameSurfaceView view = gameView.get();
        if (view == null) 
            return null;
        
        SurfaceHolder surfaceHolder = view.getHolder();
        
        c = surfaceHolder.lockCanvas();
        synchronized (surfaceHolder) {     
        	// A null canvas is drawn to the posting code as null, and if it keeps failing,
        	// emergencyRestart restarts the activity.
        	if(c == null){
        		emergencyRestart();
        		return null; 
        	}
        	
        	curGameLevel.draw(c);
        }
        
        return c;
    }
    
    // Use this method to feed the queue with the input from the UI thread
	// use this method from other threads to send new gesture input objects
	// to the UI thread - NEVER direct!
	public void feedInput(UserInputEvent input) {
		// put blocks when the queue holds 20 events; the pool also has 20, so every pooled event
		// fits.
		synchronized (threadUserInputQueueMutex) {
			try {
				// We obviously need to catch the exception. However, I have not
				// got
				// a clue what is the best way to handle this...
				threadUserInputQueue.put(input);
			} catch (InterruptedException e) {
				Log.e("TossIt.wqq", e.getMessage(), e);
			}
		}
	}
	
	// Processes the user input and modifies the state of the physics objects.
	// Logic specific to a certain mode of operation is in the private
	// processing methods
	private void processInput() {
		// Holding the mutex while draining makes feedInput wait, so events that arrive mid-drain
		// are handled on the next tick.
		synchronized (threadUserInputQueueMutex) {
			ArrayBlockingQueue<UserInputEvent> threadInputQueue = threadUserInputQueue;

			while (threadInputQueue.isEmpty() == false) {
				try {
					// retrieve an input event
					UserInputEvent inputEvent = threadInputQueue.take();
					
					if (inputEvent.eventType == 1) {	//key event
						processKeyEvent(inputEvent);
					} else if (inputEvent.eventType == 2) {	//touch event
						processTouchEvent(inputEvent);
						
					}
					// Returns the event to the surface's pool whatever its type, so the UI thread
					// can reuse it.
					inputEvent.returnToPool();
				} catch (InterruptedException e) {
					Log.e("TossIt.wqq", e.getMessage(), e);
				}
			}
		}
	}
	
	// key events are ignored
	private void processKeyEvent(UserInputEvent inputEvent) {
	}
	
	// actions: 3 = down, 5 = up
	private void processTouchEvent(UserInputEvent inputEvent) {
		int touchX = inputEvent.x;
		int touchY = inputEvent.y;
		
		
		if(!menu.getVisible()){
			
			// Touches are ignored while the trash is in flight, so one throw cannot start during
			// another.
			if(!curGameLevel.trash.isBeingThrown()){
				if(inputEvent.action == 3){    				
					//remember where the throw started
					lastTouchDownPoint = new PointF(touchX, touchY);
				}
				
				if(inputEvent.action == 5){   
					//also we get the last touch point saved in here
					lastTouchUpPoint = new PointF(touchX, touchY);
					
					// A throw needs the press to begin on the trash and the release to land at
					// another point; a tap in place does nothing.
					if((lastTouchDownPoint.x != touchX || lastTouchDownPoint.y != touchY) && curGameLevel.trash.isPointOnTrash(lastTouchDownPoint)){
						//the last screen touchdown touched the trash, so it must be used to throw!
						curGameLevel.trash.setVector(lastTouchDownPoint, lastTouchUpPoint);
	    				// Uses the event's own timestamp, not the loop time, so the throw is timed
	    				// from the release.
	    				curGameLevel.trash.Throw(inputEvent.time);//pass last stored time in here!!!
					}
				}
			}
		}
		else{
			if(inputEvent.action == 3){    				
				menu.tap(touchX, touchY);
			}
			
			if(inputEvent.action == 5){   
				menu.tapUp(touchX, touchY);
			}
			
		}
	}
	
    public void initGameObjects(){
    		// Resets the null-canvas timer used by emergencyRestart.
    		setStartTime = false;
			//re-initialise the game data...
			curGameLevel = getLevelById(Settings.level);
			curGameLevel.initGameObjects();
			//user handler to send messages back to where it should go
			curGameLevel.trash.trajectory.setPlayActivityHandler(mainThreadHandler);
	}      
    
    public void stopPhysicsThread()
    {
    	// Lookup failures on the stage chain are swallowed, and then no thread is interrupted.
    	Thread trajectoryCalcThread = null;
    	try{
    		trajectoryCalcThread = curGameLevel.trash.trajectory.getCalcThread();
    	}catch(Exception ex){	//catch the indeterminate
    	}
		
    	if(trajectoryCalcThread != null){
    		try{
    			trajectoryCalcThread.interrupt();
    		}catch(Exception ex){
    		}
    	}
    }  
    
    //get the currently used LEVEL objects...
    public GameStage getLevelById(int level)
    {
    	// Any id outside 1 to 9 falls back to level 1, so this never returns null.
    	GameStage returnLevel = level1;
    	
    	if(level == 1){
    		returnLevel = level1;
    	}
    	else if(level == 2){
    		returnLevel = level2;
    	}
    	else if(level == 3){
    		returnLevel = level3;
    	}
    	else if(level == 4){
    		returnLevel = level4;
    	}
    	else if(level == 5){
    		returnLevel = level5;
    	}
    	else if(level == 6){
    		returnLevel = level6;
    	}
    	else if(level == 7){
    		returnLevel = level7;
    	}
    	else if(level == 8){
    		returnLevel = level8;
    	}
    	else if(level == 9){
    		returnLevel = level9;
    	}
    	else
    		returnLevel =  level1;
    	
    	return returnLevel;
    }
    
    /**
     * Restarts the activity only after the canvas has been null for more than 500 ms, measured
     * from the first null since the last reset.
     */
    private void emergencyRestart(){
    	Log.i("CANVAS", "NULL");
    	if(!setStartTime){
    		startCanvasTime = SystemClock.uptimeMillis();
    		setStartTime = true;
    	}
    	if(SystemClock.uptimeMillis() - startCanvasTime > 500){
    		//restart activity
    		PlayGameActivity.restart((PlayGameActivity) gameView.get().getContext()); 		
    	}
    } 
    
    public Handler getMainThreadHandler() {
    	return mainThreadHandler;
    }
    
    public GameStage getCurGameLevel() {
    	return curGameLevel;
    }
}
