/*
 * Holds one process-wide SoundPool with a fixed set of named sounds and plays at most one at a
 * time. getInstance creates the pool and loads the sounds on its first call, and the static play
 * and stop calls then use it. play depends on that first call having been made and on the sound
 * setting in GameState2.
 */
package com.dorretec.cotuongmoinhat;

import android.content.Context;
import android.media.SoundPool;

import com.chartboost.sdk.sample.R;

import java.util.HashMap;

/**
 * Singleton class to manage all the sound requests.
 *
 */
public final class SoundManager {
    private static SoundManager instance;
    private static Context context;
    private static SoundPool soundPool;

    private static int streamId = 0;
    private static HashMap soundIds = new HashMap();

    private SoundManager(Context context) {
        SoundManager.context = context;
        // The pool allows at most three streams at once; the second argument is the audio stream
        // type.
        soundPool = new SoundPool(3, 3, 0);

        soundIds.put("rematch", soundPool.load(SoundManager.context, R.raw.rematch, 1));
        soundIds.put("place1", soundPool.load(SoundManager.context, R.raw.place1, 1));
        soundIds.put("place2", soundPool.load(SoundManager.context, R.raw.place2, 1));        
        soundIds.put("explosion1", soundPool.load(SoundManager.context, R.raw.explosion1, 1));
        soundIds.put("invalid", soundPool.load(SoundManager.context, R.raw.invalid, 1));
        soundIds.put("select", soundPool.load(SoundManager.context, R.raw.select, 1));
        soundIds.put("check", soundPool.load(SoundManager.context, R.raw.check, 1));
        soundIds.put("player1win", soundPool.load(SoundManager.context, R.raw.player1win, 1));
        soundIds.put("player1lose", soundPool.load(SoundManager.context, R.raw.player1lose, 1));
        soundIds.put("select", soundPool.load(SoundManager.context, R.raw.select, 1));
        soundIds.put("undo", soundPool.load(SoundManager.context, R.raw.undo, 1));
        soundIds.put("message", soundPool.load(SoundManager.context, R.raw.message, 1));
    }

    /**
     * soundKey must be one of the keys loaded above; an absent key makes get return null, and
     * unboxing it throws a NullPointerException.
     */
    public static int play(String soundKey){
        if(!GameState2.musicOn)
            return 0;
        // The previous stream is stopped first, so only the newest sound plays; volume is 0.8 on
        // both sides, priority 1, no loop and normal rate.
        stop();
        streamId = soundPool.play((Integer)(soundIds.get(soundKey)), 0.8F, 0.8F, 1, 0, 1.0F);
        return streamId;
    }
    
    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static SoundManager getInstance(Context context)  {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }
    
    /**
     * This does nothing before the pool exists; streamId starts at 0 and holds the id of the last
     * sound played.
     */
    public static void stop(){
        if(soundPool != null)
        	soundPool.stop(streamId);
    }
}
