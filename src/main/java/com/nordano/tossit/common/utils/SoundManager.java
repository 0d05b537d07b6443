/*
 * Plays the game's audio through one process-wide instance that init builds once and release tears
 * down, with a shared lock and flag guarding both. Short effects are loaded into a SoundPool keyed
 * by raw resource ID, and each play records its stream ID so pause and stop can silence it.
 * Looping backgrounds live in three MediaPlayers, and a parallel array records which resource each
 * holds, with 0 marking a free slot. init must run before any play, pause or stop has effect.
 * startBackgroundSoundForCurrentLevel picks the loop from Settings.level, and nothing starts while
 * Settings.soundOn is false or the manager is paused.
 */
package com.nordano.tossit.common.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.nordano.tossit.wqq.R;
import com.nordano.tossit.wqq.Settings;

import java.io.IOException;
import java.util.Timer;

public class SoundManager {

	/**
	 * Maps a raw resource ID to the SoundPool sample ID returned by load; filled only by
	 * addShortSound.
	 */
	private SparseArray<Integer>	soundPoolHandles;

	/**
	 * Maps a resource ID to the stream ID of its most recent play; a replay overwrites the entry,
	 * so pause and stop reach only the latest stream of each sound.
	 */
	private SparseArray<Integer>	playingSoundHandles;
	/**
	 * Guards playingSoundHandles across the play, pause, stop and release paths.
	 */
	private final Object			playingSoundHandlesLock		= new Object();

	/**
	 * Length passed for each short sound at load, keyed by resource ID.
	 */
	private SparseArray<Integer>	soundLengths;

	/**
	 * Left and right volume for every SoundPool play, fixed at construction from the music stream
	 * level.
	 */
	private float					currentVolume;
	
	/**
	 * Set by pauseAllPlayingSounds and cleared by startBackgroundSoundForCurrentLevel; while it is
	 * set, neither play method starts anything.
	 */
	private boolean					isPaused					= false;

	private MediaPlayer[]			mediaPlayers				= new MediaPlayer[3];
	/**
	 * Resource ID loaded into the MediaPlayer at the same index; 0 means the slot is free, and
	 * playLoopingSound finds a player by matching this value.
	 */
	private int[]					mediaPlayerSoundRefs		= new int[3];

    private SoundPool soundPool;
    
    private static SoundManager	soundManager;
    private static boolean		isInitialised	= false;
    private static final Object	isInitialisedLock = new Object();
    
    private Handler	playGameActivityHandler;
    
    private SoundManager(Context appContext) {
    	super();    	
    	
 	    // At most 4 simultaneous streams, all on the music stream.
 	    soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    	soundPoolHandles = new SparseArray<Integer>();

    	playingSoundHandles = new SparseArray<Integer>();
    	
    	soundLengths = new SparseArray<Integer>();
    	
    	AudioManager am = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
    	currentVolume = (float) 0.99;    	

    	if(am != null) {
    	    float curLoudness = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    	    float maxLodness  = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	    // Ratio of current to maximum music volume, e.g. level 7 of 15 gives about 0.47;
    	    // without an AudioManager the 0.99 default stands.
    	    currentVolume = curLoudness / maxLodness;
    	}
    	
    	// cap the volume just below full
    	if(currentVolume > .99) {
    		currentVolume = (float) 0.99;
    	}
    	
    	soundTimer = new Timer();
    	
    	// looping sounds are played through media players
    	mediaPlayers[0] = new MediaPlayer();
    	mediaPlayers[1] = new MediaPlayer();
    	mediaPlayers[2] = new MediaPlayer();
    	// Shared by all three players: it posts message 10 to the game handler if one was
    	// supplied, logs both codes and returns false, leaving the error unhandled.
    	MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(null != playGameActivityHandler)
					playGameActivityHandler.sendEmptyMessage(10);
				Log.i("TossIt.wqq", "Error on Listener, what: " + what + "\textra: " + extra );
				return false;
			}
		};
    	mediaPlayers[0].setOnErrorListener(mOnErrorListener);
    	mediaPlayers[1].setOnErrorListener(mOnErrorListener);
    	mediaPlayers[2].setOnErrorListener(mOnErrorListener);
    }
        
    public static SoundManager getInstance() {
    	return soundManager;    
    }
    
    /**
     * Builds the singleton only while the flag is clear, so repeat calls do nothing until release
     * runs. The handler is stored before any sound loads so that player errors can reach it. The
     * three looping sounds fill player slots in call order (fan_working, lvl6_wind, lvl5_wind),
     * provided each one prepares.
     */
    public static void init(Context context, Handler playGameActivityHandler) {
    	synchronized(isInitialisedLock) {
    		if(!isInitialised) {
	    		soundManager = new SoundManager(context);
	    		soundManager.playGameActivityHandler = playGameActivityHandler;
	            
	    		//Load up the sound files
	    		soundManager.addShortSound(context, R.raw.bin_bottom, 502);
	    		soundManager.addShortSound(context, R.raw.bin_rim, 1000);
	    		soundManager.addShortSound(context, R.raw.bin_rim_bottom, 777);
	    		soundManager.addShortSound(context, R.raw.paper_floor, 1000);
	    		soundManager.addShortSound(context, R.raw.crowd_joy1, 1000);
	    		soundManager.addShortSound(context, R.raw.crowd_joy2, 1000);
	    		soundManager.addShortSound(context, R.raw.crowd_disappointment1, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl5_hit_ground, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_bin_bottom, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_bin_rim, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_bin_rim_bottom, 1000);
	    		soundManager.addLoopingSound(context, R.raw.fan_working);
	    		soundManager.addLoopingSound(context, R.raw.lvl6_wind);
	    		soundManager.addLoopingSound(context, R.raw.lvl5_wind);
	    		soundManager.addShortSound(context, R.raw.lvl4_miss_right, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl5_miss_lion_roar, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_miss_left1, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_miss_left2, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_miss_left3, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_miss_left4, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_miss_right1, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_miss_right2, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_miss_right3, 1000);
	    		soundManager.addShortSound(context, R.raw.lvl6_miss_right4, 1000);
	    		// Set only after all loading; play, pause and stop return early until then.
	    		isInitialised = true;
    		}
    	}
    }
    
    /**
     * Frees the pool, the players' native resources and the timer, then nulls the singleton and
     * clears the flag so a later init builds a fresh instance; getInstance returns null in
     * between.
     */
    public static void release() {
    	synchronized (isInitialisedLock) {
    		if(isInitialised) {
    			if(soundManager != null) {
		    		soundManager.soundPool.release();
		    		soundManager.soundPool = null;
		    		
		    		soundManager.soundPoolHandles.clear();
		    		soundManager.soundPoolHandles = null;
		    		synchronized(soundManager.playingSoundHandlesLock) {
		    			soundManager.playingSoundHandles.clear();
		    			soundManager.playingSoundHandles = null;
		    		}
		    		soundManager.soundLengths.clear();
		    		soundManager.soundLengths = null;
		    		
		    		soundManager.soundTimer.cancel();
		    		soundManager.soundTimer = null;
		    		
		    		if(soundManager.mediaPlayers[0] != null)
		    			soundManager.mediaPlayers[0].release();
		    		if(soundManager.mediaPlayers[1] != null)
		    			soundManager.mediaPlayers[1].release();
		    		if(soundManager.mediaPlayers[2] != null)
		    			soundManager.mediaPlayers[2].release();
		    		soundManager.mediaPlayers[0] = null;		
		    		soundManager.mediaPlayers[1] = null;
		    		soundManager.mediaPlayers[2] = null;
		    		soundManager.mediaPlayerSoundRefs[0] = 0;
		    		soundManager.mediaPlayerSoundRefs[1] = 0;
		    		soundManager.mediaPlayerSoundRefs[2] = 0;
		    		
		    		soundManager = null;    		
    			}
	    		isInitialised = false;
    		}
    	}
    }
	
	Timer soundTimer;
   
    private void addShortSound(Context context, int resourceID, int length){
    	// Priority 1; SoundPool loads asynchronously, so the sample may still be loading when this
    	// returns.
    	int soundID = soundPool.load(context, resourceID, 1);
        soundPoolHandles.put(resourceID, soundID);
        soundLengths.put(resourceID, length);
    }
    
    /**
     * Takes the first free player slot; when all three are taken, the sound is skipped without
     * notice. The slot is claimed only after prepare succeeds, so a failed load leaves it free for
     * the next looping sound.
     */
    private void addLoopingSound(Context context, int resourceID){
    	int index = -1;
    	if(mediaPlayerSoundRefs[0] == 0) {
    		index = 0;
    		//media player is free 
    	} else if ( mediaPlayerSoundRefs[1] == 0){
    		index = 1;
    		//media player is free 
    	} else if ( mediaPlayerSoundRefs[2] == 0){
    		index = 2;
    		//media player is free
    	}
    	if(index != -1) {
    		AssetFileDescriptor afd = context.getResources().openRawResourceFd(resourceID);
    		// Without a descriptor there is nothing to load, and the slot stays free.
    		if (afd == null) return;
    		mediaPlayers[index].reset();
    		try {
    			mediaPlayers[index].setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
    			// The descriptor is no longer needed once setDataSource has returned.
    			afd.close();
    			mediaPlayers[index].setLooping(true);
    			// Prepare runs synchronously, so the player is ready to start as soon as this
    			// method returns.
    			mediaPlayers[index].prepare();
    		}
    		catch (IOException ex) {
    			Log.d("TossIt.wqq", "addLoopingSound failed:", ex);
    			return;
    		}
    		mediaPlayerSoundRefs[index] = resourceID;
    	}
    
    }
    
    /**
     * Plays once (loop 0) at normal rate and priority 1, with the same volume on both channels. It
     * then records the stream ID under the resource ID for later stopping.
     */
    public void playShortSound(int resourceID) {
    	synchronized (isInitialisedLock) {
    		if(!isInitialised) return;
    	}
    	if(Settings.soundOn && isPaused == false && soundPoolHandles != null && soundPool != null) {
	    	int soundID = soundPoolHandles.get(resourceID);
	    	int streamId = soundPool.play(soundID, currentVolume, currentVolume, 1, 0, (float) 1.0);
	    	synchronized (playingSoundHandlesLock) {
	    		playingSoundHandles.put(resourceID, streamId);
	    	}
    	}
    }
    
    /**
     * Looks up the player by the resource ID recorded in its slot. An ID that was never loaded, or
     * whose slot stopAllPlayingSounds cleared, returns without playing. After a pause, start
     * resumes from the paused position.
     */
    public void playLoopingSound(int resourceID) {
    	synchronized (isInitialisedLock) {
    		if(!isInitialised) return;
    	}
    	MediaPlayer mpToPlay = null;
    	if(mediaPlayerSoundRefs[0] == resourceID) {
    		mpToPlay = mediaPlayers[0];
    	} else if(mediaPlayerSoundRefs[1] == resourceID) {
    		mpToPlay = mediaPlayers[1];
    	} else if(mediaPlayerSoundRefs[2] == resourceID) {
    		mpToPlay = mediaPlayers[2];
    	} else {
    		return;
    	}
    	if (mpToPlay != null) {
    		if(Settings.soundOn && isPaused == false) {
    			mpToPlay.start();
    		}
    	}
    }
   
    /**
     * Stops every recorded stream and forgets them, then stops and releases each occupied player
     * and frees its slot. Nothing is reloaded here, so looping sounds stay silent until release
     * and init rebuild the manager.
     */
    public void stopAllPlayingSounds() 
    {
    	synchronized (isInitialisedLock) {
    		if(!isInitialised) return;
    	}
    	synchronized (playingSoundHandlesLock) {
	    	if (playingSoundHandles != null) {
	        	int playingSoundHandlesCount = playingSoundHandles.size();
	    		for(int i=0; i< playingSoundHandlesCount; i++) {
	    			int curResourceId = playingSoundHandles.keyAt(i);
	    			soundPool.stop(playingSoundHandles.get(curResourceId));
	    		}
	    		playingSoundHandles.clear();
	    	}
    	}
		if(mediaPlayerSoundRefs[0] != 0) {
			mediaPlayers[0].stop();
			mediaPlayers[0].release();
			mediaPlayerSoundRefs[0] = 0;
		}
		if(mediaPlayerSoundRefs[1] != 0) {
			mediaPlayers[1].stop();
			mediaPlayers[1].release();
			mediaPlayerSoundRefs[1] = 0;
		}
		if(mediaPlayerSoundRefs[2] != 0) {
			mediaPlayers[2].stop();
			mediaPlayers[2].release();
			mediaPlayerSoundRefs[2] = 0;
		}
    }
        
    /**
     * Short streams are stopped rather than paused and their IDs kept, so they never resume.
     * Looping players are paused only if playing, so startBackgroundSoundForCurrentLevel can
     * resume them.
     */
    public void pauseAllPlayingSounds() 
    {
    	synchronized (isInitialisedLock) {
    		if(!isInitialised) return;
    	}
    	synchronized (playingSoundHandlesLock) {
	    	isPaused = true;
	    	if (playingSoundHandles != null) {
	        	int playingSoundHandlesCount = playingSoundHandles.size();
	    		for(int i=0; i< playingSoundHandlesCount; i++) {
	    			int curResourceId = playingSoundHandles.keyAt(i);
	    			soundPool.stop(playingSoundHandles.get(curResourceId));
	    		}
	    	}
    	}
		if(mediaPlayerSoundRefs[0] != 0 && mediaPlayers[0].isPlaying() == true) {
			mediaPlayers[0].pause();
		}
		if(mediaPlayerSoundRefs[1] != 0 && mediaPlayers[1].isPlaying() == true) {
			mediaPlayers[1].pause();
		}
		if(mediaPlayerSoundRefs[2] != 0 && mediaPlayers[2].isPlaying() == true) {
			mediaPlayers[2].pause();
		}    
    }
    
    /**
     * Clears the pause flag and starts the loop for the current level: fan_working for levels 1 to
     * 4 and 7, lvl5_wind for 5, and lvl6_wind for 6, 8 and 9. Any other level starts nothing, and
     * loops already playing keep running.
     */
    public void startBackgroundSoundForCurrentLevel() {
    	isPaused = false;
    	if(soundManager != null) {
	    	switch (Settings.level) {
			case 7:
			case 4:
			case 3:
			case 2:
			case 1:
				soundManager.playLoopingSound(R.raw.fan_working);
				break;
			case 5:
				soundManager.playLoopingSound(R.raw.lvl5_wind);
				break;
			case 6:
			case 8:
			case 9:
				soundManager.playLoopingSound(R.raw.lvl6_wind);
				break;
			}
	    }
    }
}
