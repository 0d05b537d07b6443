package com.nordano.tossit.wqq;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nordano.games.common.UserInputEvent;
import com.nordano.tossit.common.stage.GameStage;
import com.nordano.tossit.common.utils.SoundManager;
import com.nordano.tossit.common.utils.VibratorManager;
import com.nordano.tossit.graphics.BitmapManager;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Surface that turns touch input into pooled events for the game loop thread and forwards score,
 * menu and lifecycle calls to that thread.
 */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Caps the number of input events that can be in flight between the UI thread and the game
	 * thread.
	 */
	final private int MAIN_INPUT_POOL_SIZE = 20;
	
	//pool of reusable input events handed to the game thread
	private ArrayBlockingQueue<UserInputEvent> mainGameUserInputPool;
	
    private MainGameLoopThread gameThread;    
  //a reference to the Play activity so we can know what's going on
    private PlayGameActivity playGameContext;
    
    private Handler mainPlayHandler;
    
    private SharedPreferences prefs;
    
    /**
     * The context must be a PlayGameActivity, or the cast throws ClassCastException.
     */
    public GameSurfaceView(Context context, Handler mainThreadHandle) {
        super(context);
        
        //get the context where this SurfaceView was created
        playGameContext = (PlayGameActivity)context;
        
        //create the input object pool
        createInputObjectPool();
        
        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        //set message handlers
        mainPlayHandler = mainThreadHandle;
        
        // create the game loop thread
        gameThread = new MainGameLoopThread(this, mainPlayHandler, playGameContext);
       	
        // make sure we get key events
        setFocusable(true);
    }
    
    /**
     * Each event holds this pool so it can hand itself back once the game thread has processed it.
     */
    private void createInputObjectPool() {
    	
    	mainGameUserInputPool = new ArrayBlockingQueue<UserInputEvent>(MAIN_INPUT_POOL_SIZE);
    	UserInputEvent uie;
    	
    	for (int i = 0; i < MAIN_INPUT_POOL_SIZE; i++) {
    		uie = new UserInputEvent(mainGameUserInputPool);
    		mainGameUserInputPool.add(uie);
    	}
    	
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	try {
    		
    		// Batched historical samples are sent first, oldest first, so the game thread sees
    		// moves in order ahead of the current sample.
    		int histsize = event.getHistorySize();
    		
    		if(histsize > 0){
		    	for( int i = 0; i < histsize; i++){
		    		// take() blocks the UI thread until the game thread returns events to the
		    		// pool, so a stalled loop freezes touch handling.
		    		UserInputEvent uie = mainGameUserInputPool.take();
		    		uie.initFromEventHistory(event, i);
			        gameThread.feedInput(uie);
		    	}
    		}
        	
    		UserInputEvent uie = mainGameUserInputPool.take();
    		uie.initFromEvent(event);
	        gameThread.feedInput(uie);
        	
    	} catch (InterruptedException e) {        		
    	}
    	
    	try {
			// Throttles touch delivery to about one event batch per 16 ms, which keeps the pool
			// from draining faster than the loop's 20 ms tick refills it.
			Thread.sleep(16);
		} catch (InterruptedException e) {
			
		}
    	
        return true;
    }

    /* Callback invoked when the surface dimensions change. */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    	
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    public void surfaceCreated(SurfaceHolder holder) {
    	
        // start the game loop thread
    	if(gameThread.isAlive() == false){
    		// A Thread cannot be restarted, so a finished loop is replaced with a new one, and the
    		// saved score is reloaded into its fresh stages.
    		Log.i("TossIt.wqq", "View: recreating main game loop thread...");
    		gameThread = new MainGameLoopThread(this, mainPlayHandler, playGameContext);
    		((PlayGameActivity)getContext()).loadScoreFromPrefs();
            gameThread.setRunning(true);
            gameThread.start();
    	}

    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer
     * be touched. WARNING: after this method returns, the Surface/Canvas must
     * never be touched again!
     */
    public void surfaceDestroyed(SurfaceHolder holder){
    	
    }
    
    public void stopGameThread()
    {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
    	gameThread.setRunning(false);
    	
        // Keeps joining until it succeeds, because shared managers are released below and must not
        // be in use by the loop.
        boolean retry = true;
        while (retry) {
            try {
            	gameThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
        SoundManager sm = SoundManager.getInstance();
		if(sm != null)
			sm.stopAllPlayingSounds();
        SoundManager.release();
        BitmapManager.release();
        VibratorManager.release();
    }
    
    /**
     * The short sleep gives the loop time to notice the pause flag before the caller goes on.
     */
    public void pauseGameThread()
    {
    	// we have to pause the thread...
    	gameThread.pauseGame();
    	
    	try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    public void resumeGameThread()
    {
    	// we have to resume the thread...
    	gameThread.resumeGame();
    }
    
    public void setScore(int newScore, int levelID)
	{
		gameThread.setScore(newScore, levelID);
	}
    
    public int getScore(int levelID)
	{
		return gameThread.getScore(levelID);
	}
    
    public void setHighestScore(int newHighestScore, int levelID)
	{
		gameThread.setHighestScore(newHighestScore, levelID);
	}
    
    public int getHighestScore(int levelID)
	{
		return gameThread.getHighestScore(levelID);
	}
    
    public void reInitialiseGameStage()
    {
    	gameThread.initGameObjects();
    }
    
    public boolean isGameInitialised()
    {
    	return gameThread.isGameInitialised();
    }
        
    public void setMenu(boolean menuOn, int menuState)
    {
    	gameThread.setMenuVisible(menuOn, menuState);
    }
    
    public void setSettingsOn()
    {
    	gameThread.setMenuSettingsOn();
    }
    
    public int getMenuState()
    {
    	return gameThread.getMenuState();
    }
    
    public void setMenuState(int newMenuState)
    {
    	gameThread.setMenuState(newMenuState);	
    }
    
    public boolean isMenuShown()
    {
    	return gameThread.isMenuVisible();	
    }
    
    public void setSharedPrefs(SharedPreferences shPrefs)
    {
    	prefs = shPrefs;
    }
    
    public SharedPreferences getPrefs()
    {
    	return prefs;
    }
    
    public void stopPhysicsThread()
    {
    	gameThread.stopPhysicsThread();
    }
    
    public void setTrajectoryHandler(Handler mHandler)
    {
    	// Targets the stage for Settings.level, which is not necessarily the stage the loop is
    	// currently running.
    	gameThread.getLevelById(Settings.level).trash.trajectory.setPlayActivityHandler(mHandler);
    }
    
    public GameStage getCurrentLevel()
    {
    	return gameThread.getCurGameLevel();
    }
    
    public Handler getMainPlayHandler() {
    	return mainPlayHandler;
    }
        
}
