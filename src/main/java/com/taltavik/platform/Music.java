/*
 * Wraps a libGDX Music stream loaded from the asset bundle, scaling volume by 0.4,
 * Game.globalVolume and the profile music multiplier. loops == -1 turns looping on. instanceCount
 * goes up on each load and down on each dispose. When events is set, pausedAt tracks play time:
 * start stores the start time, pause turns it into elapsed time, and resume turns it back. For
 * example, start at 1000 and pause at 4000 gives 3000; resume at 10000 stores 7000.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Music implements com.badlogic.gdx.audio.Music.OnCompletionListener
{
    public static int instanceCount;
    public com.badlogic.gdx.audio.Music player;
    public float volume;
    public float currentVolume;
    public String path;
    public int loops;

    public ArrayList events;
    public long pausedAt = 0;
    public MusicEventListener listener;

    @Override
    public void onCompletion(com.badlogic.gdx.audio.Music music)
    {
        if(listener != null)
        	listener.onMusicEnd();
    }

    public Music(float volume, String path, int loops)
    {
        // Bundle paths are relative, so a leading slash is stripped.
        if(path.startsWith("/")) path = path.substring(1);
        this.volume = this.currentVolume = volume;
        this.path = path;
        this.loops = loops;
        load(volume, path, loops);
    }

    public static void resetInstanceCount()
    {
        instanceCount = 0;
    }

    public float getCurrentVolume() 
    {
        return currentVolume;
    }

    public String getPath() 
    {
        return path;
    }

    public float getVolume() 
    {
        return volume;
    }

    public boolean isPlaying()
    {
        try { return player.isPlaying(); } catch (Exception e) { e.printStackTrace();  return false; }
    }

    public boolean load(float volume, String uri, int loops)
    {
        Debug.print("Loading..."+uri, (short) 64);
        try
        {
            FileHandle handle = AssetsBundleManager.getFileHandle(uri);
            player = Gdx.audio.newMusic(handle);
            player.setOnCompletionListener(this);
            player.setLooping(loops == -1);
            // Unlike setVolume, this leaves out Game.volumeModifier; with volume 1, globalVolume 1
            // and multiplier 0.5 the result is 0.2.
            player.setVolume(volume * 0.4f  * Game.globalVolume * PlayerProfile.getMusicMultiplier());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Counted even when loading threw, matching dispose, which decrements whether or not a
        // player exists.
        instanceCount++;

        return player != null;
    }

    public void pause()
    {
        if(player == null) return;
        player.pause();
        if(events != null)
            pausedAt = PlatformService.getCurrentTimeMillis() - pausedAt;
    }

    public void start()
    {
        if(player == null) return;
        // An already playing track is not restarted, and disabled music blocks playback; resume
        // checks only the setting.
        if(isPlaying()) return;
        {
            if(!PlayerProfile.isMusicEnabled()) return;
        }
        player.play();

        if(events != null)
        {
            pausedAt = PlatformService.getCurrentTimeMillis();
            // Clears each event's fired flag so events trigger again on a fresh run.
            for(int i=0; i<events.size(); i++)
                ((Event)events.get(i)).fired = false;
        }
    }

    public void resume()
    {
        if(player == null) return;
        {
            if(!PlayerProfile.isMusicEnabled()) return;
        }

        player.play();

        if(events != null)
            pausedAt = PlatformService.getCurrentTimeMillis() - pausedAt;
    }

    public void setVolume(float multiplier)
    {
        if(player != null)
            player.setVolume(multiplier * 0.4f  * Game.globalVolume * Game.volumeModifier  * PlayerProfile.getMusicMultiplier());
        // Stores the raw multiplier, not the effective volume.
        this.volume = multiplier;
    }

    public void stop()
    {
        if(player != null)
            player.stop();
        pausedAt = 0;
    }

    public boolean dispose()
    {
        stop();
        if(player != null)
            player.dispose();
        // A null player makes later start, pause and resume return early.
        player = null;
        instanceCount--;
        return true;
    }
}
