/*
 * Holds the game's music state in static fields: one current Music, its requested volume, a paused
 * flag and a fade that can carry one scheduled action. Methods such as playTrack, startMusic,
 * pauseMusic and suspendMusic act on the track at once. The schedule methods only set
 * targetVolume, pendingAction and hasPendingAction. updateFade must then be called repeatedly; it
 * steps the volume and, on arrival, hands control to processPendingAction, which pauses, stops or
 * plays the stored pending track. Every track change goes through releaseCurrentMusic first, so at
 * most one Music is alive.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * Static music state shared by the game, with at most one current track. Scheduled actions run
 * from updateFade once the volume reaches its fade target, targetVolume.
 */
public class MusicManager {

    public static boolean paused = false;
    /**
     * Holds one of the ON_ constants or NO_ACTION; the starting 0 matches neither, so
     * processPendingAction treats it like NO_ACTION.
     */
    public static int pendingAction = 0;
    public static final int NO_ACTION  = -999;
    public static final int ON_FADE_OUT_AND_STOP = 1000;
    public static final int ON_FADE_IN = 1001;
    public static final int ON_PAUSE = 1002;
    public static final int ON_FADE_IN_AND_START = 1003;
    public static final int ON_FADE_OUT_AND_PLAY = 1004;
    /**
     * Last volume passed to createMusic or set by createMenuMusic; applyVolume pushes it to the
     * current track, setVolume does not change it.
     */
    public static float volume;
    public static MusicNode musicNode;

    public static Music currentMusic;
    public static String currentTrackName;
    public static float targetVolume = 0;
    public static boolean hasPendingAction = false;
    /**
     * Volume change per updateFade call; at 0.01 a fade from 1 to 0 takes 100 calls.
     * processPendingAction puts it back to 0.01 after each action.
     */
    public static float fadeStep=0.01f;

    /**
     * The volume, path and loop value kept by schedulePlay until the fade-out ends and
     * processPendingAction plays them.
     */
    public static float pendingVolume = 0;
    public static String pendingTrackName = null;
    public static int pendingLoops = 0;
    /**
     * Unlike deallocate, this only drops the currentMusic reference and does not call
     * releaseCurrentMusic.
     */
    public static void resetState() {
        paused = false;
        pendingAction = 0;
        targetVolume = 0;
        hasPendingAction = false;
        pendingVolume = 0;
        pendingTrackName = null;
        pendingLoops = 0;
        fadeStep = 0.01f;
        currentMusic = null;
        currentTrackName = null;
    }

    public static boolean isPlaying()
    {
        if(currentMusic != null)
        {
          return currentMusic.isPlaying();
        }
        return  false;
    }
    public static boolean isPaused()
    {
        return paused;
    }
    /**
     * The old track is stopped and disposed first; only index 1 creates a new track, so any other
     * index leaves currentMusic null.
     */
    public static void loadMusic(int musicIndex) {
       suspendMusic();
        releaseCurrentMusic();
        // index 1 selects one of the menu tracks
        if (musicIndex == 1) {
            currentMusic = createMenuMusic();
        }
    }
    /**
     * Sets the pending values to 1 and -1 rather than the zeros that resetState uses.
     */
    public static void deallocate() {
        pendingAction = NO_ACTION;
        releaseCurrentMusic();
        targetVolume = 1;
        currentTrackName = null;
        hasPendingAction = false;
        pendingVolume = 1;
        pendingTrackName = null;
        pendingLoops = -1;
        fadeStep = 0.01f;
    }
    /**
     * Replaces the current track and starts it at the given volume through startMusic, which calls
     * start().
     */
    public static void playTrack(float volume, String trackName, int loopInfinitely) {
        releaseCurrentMusic();
        currentMusic = createMusic(volume, trackName, loopInfinitely);
        startMusic();
    }
    /**
     * Same as playTrack, but the track starts at volume 0 and rises through the fade in
     * updateFade.
     */
    public static void playTrackWithTransition(float volume, String trackName, int loopInfinitely) {
        releaseCurrentMusic();
        currentMusic = createMusic(volume, trackName, loopInfinitely);
        scheduleFadeInStart();
    }
    public static void switchMusic(int musicIndex) {

        // Only index 4, with a current track whose path equals currentTrackName, returns early and
        // keeps it playing; every other call reloads through loadMusic and restarts.
        if(currentMusic!= null && currentMusic.getPath().equals(currentTrackName) && musicIndex == 4){
            return;
        }
        loadMusic(musicIndex);
        startMusic();

    }

    /**
     * Records the volume and path in the static fields before building the track, so
     * currentTrackName always names the last requested path.
     */
    public static Music createMusic(float volume, String path, int loopInfinitely){
        MusicManager.volume = volume;
        currentTrackName = path;
        return new Music(volume, path,loopInfinitely);
    }
    /**
     * Picks one of three menu tracks at random, always at volume 0.6 and with a loop value of -1.
     */
    public static Music createMenuMusic() {
        volume = 0.6f;
        String path = null;
        int randomTrack = PlatformService.randomIntBelow(3);
        switch (randomTrack){
            case 0:
                path = "audio/music/menuMusic.ogg";
                break;

            case 1:
                path = "audio/music/menuMusic2.ogg";
                break;

            case 2:
                path = "audio/music/menuMusic3.ogg";
                break;

            default:
                return null;
        }
        return new Music(volume,path,-1);
    }
    /**
     * Runs from updateFade once the fade reaches targetVolume. Any pendingAction value other than
     * the three handled ones skips straight to the reset below.
     */
    public static void processPendingAction() {

        switch (pendingAction){
            case ON_PAUSE:
                pauseMusic();
                break;
            case ON_FADE_OUT_AND_STOP:
               suspendMusic();
                break;
            case ON_FADE_OUT_AND_PLAY:
                playTrackWithTransition(pendingVolume, pendingTrackName, pendingLoops);
                // Cleared only after playTrackWithTransition has already read them as arguments.
                pendingVolume = -1;
                pendingTrackName = null;
                pendingLoops = -1;
                break;
            default:
                break;
        }
        fadeStep = 0.01f;
        // Set last, so it overwrites the ON_FADE_IN_AND_START that playTrackWithTransition just
        // set; that fade-in still runs because hasPendingAction stays true, and it ends with no
        // action.
        pendingAction = NO_ACTION;
    }
    public static boolean isMusicEnabled(){
        // Music counts as enabled unless the stored multiplier parses to exactly 0; with nothing
        // stored, "1" is used.
        return Float.parseFloat( Storage.getValue("storageMusicMultiplier", "1"))!=0;
    }

    public static void pauseMusic() {
        if(currentMusic != null){
            paused = true;
            currentMusic.pause();
        }
    }
    /**
     * paused turns true at once, but the track keeps playing while it fades to 0; pauseMusic runs
     * when the volume gets there.
     */
    public static void schedulePause() {
        paused = true;
        targetVolume = 0;
        pendingAction = ON_PAUSE;
        hasPendingAction = true;
    }
    /**
     * Starts the track from the beginning and clears paused.
     */
    public static void startMusic() {
        if(currentMusic != null){
            paused = false;
            currentMusic.start();
        }
    }
    /**
     * currentMusic is used without a null check, so a track must already exist. The target is read
     * from getCurrentVolume after the volume is zeroed, and updateFade moves getVolume toward it.
     */
    public static void scheduleFadeInStart() {
        paused = false;
        currentMusic.setVolume(0);
        targetVolume = currentMusic.getCurrentVolume();
        pendingAction = ON_FADE_IN_AND_START;
        currentMusic.start();
        hasPendingAction = true;
    }

    public static void applyVolume() {
        if(currentMusic != null) currentMusic.setVolume(volume);
    }
    public static void resumeMusic() {
        if(currentMusic != null){
            paused = false;
            currentMusic.resume();
        }
    }
    /**
     * Like scheduleFadeInStart but returns on a null track, queues ON_FADE_IN and starts the track
     * through startMusic.
     */
    public static void fadeInAndStart() {
        if(currentMusic == null)return;
        currentMusic.setVolume(0);
        targetVolume = currentMusic.getCurrentVolume();
        pendingAction = ON_FADE_IN;
        hasPendingAction = true;
        startMusic();
    }

    public static void setMusicNode(MusicNode musicNode) {
        MusicManager.musicNode = musicNode;
    }

    public static void setVolume(float volume) {
        if(currentMusic != null)currentMusic.setVolume(volume);
    }

    /**
     * Fades the current track to 0 and then plays the stored track with a fade-in. updateFade
     * needs a current track, so with none the action does not fire.
     */
    public static void schedulePlay(float volume,String path, int loopInfinitely) {
        targetVolume = 0;
        pendingAction = ON_FADE_OUT_AND_PLAY;
        hasPendingAction = true;
        pendingVolume = volume;
        pendingTrackName = path;
        pendingLoops = loopInfinitely;
    }

    public static void suspendMusic() {
        if(currentMusic != null){
            paused = true;
            currentMusic.stop();
        }
    }
    public static void scheduleFadeOut() {
       scheduleFadeOutStep(0.01f);
    }
    /**
     * Fades to 0 and then stops through suspendMusic; a stepSize of 0.05 takes 20 updateFade calls
     * to go from 1 to 0.
     */
    public static void scheduleFadeOutStep(float stepSize) {
        targetVolume = 0;
        pendingAction = ON_FADE_OUT_AND_STOP;
        hasPendingAction = true;
        fadeStep=stepSize;
    }
    /**
     * If stop or dispose throws, the trace is printed and currentMusic keeps its reference.
     */
    public static void releaseCurrentMusic(){
      if(currentMusic == null)return;
      try {
        currentMusic.stop();
        currentMusic.dispose();
        currentMusic = null;
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }
    /**
     * Each call moves the volume one fadeStep toward targetVolume. The action fires only when
     * the two are exactly equal.
     */
    public static void updateFade() {
        if(hasPendingAction && currentMusic != null)
        {
          currentMusic.setVolume(Utility.moveTowards(currentMusic.getVolume(), targetVolume, fadeStep));
          if(currentMusic.getVolume() == targetVolume) {
            // Cleared before processPendingAction, so a fade that the action schedules, as
            // ON_FADE_OUT_AND_PLAY does through scheduleFadeInStart, keeps hasPendingAction true
            // and runs on later calls.
            hasPendingAction = false;
            processPendingAction();
          }
        }
    }
}
