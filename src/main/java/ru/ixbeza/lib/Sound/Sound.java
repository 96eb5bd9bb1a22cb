/*
 * Loads Android resource sounds into one SoundPool and plays them by a caller-chosen ring id. Each
 * Ring is registered by its id in AvailableSounds and also kept in Sounds under the sample id the
 * pool returned for it. The load listener sets isLoad, which is what play looks for. While no
 * loaded sample matches, play retries every 100 ms on the calling thread's Handler. Once it plays
 * a sample, it drops that sample and loads a fresh one for the next call.
 */
package ru.ixbeza.lib.Sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class Sound {
    Context   mContext;

    /**
     * Registry of rings by their own ID, filled by init and walked by loadAll.
     */
    Map<Integer, Ring> AvailableSounds = new HashMap<>();

    /**
     * Keyed by the pool's current sample id per ring; play removes the entry and loadSound puts
     * one back under the new id.
     */
    Map<Integer, Ring> Sounds = new HashMap<>();

    /**
     * One retry budget shared by all play calls, not one per sound: 20 misses in total exhaust it
     * until a successful play resets it to 20.
     */
    int CountWaitLoad = 20;

    /**
     * Up to 10 streams play at once on the music stream; quality 0 is the default.
     */
    final SoundPool mSoundPool = new SoundPool(10,
            AudioManager.STREAM_MUSIC,
            0);


    /**
     * ID is the caller's key and Resource the resource loaded. Priority, Count (the loop value, 0
     * meaning play once) and the volumes go straight to SoundPool.play. Volumes start at 0, so a
     * ring is silent until they are set.
     */
    public static class Ring {
        Integer   ID;
        Integer   Resource;
        int       Priority     = 0;
        int       Count        = 0;
        float     LeftVolume   = 0;
        float     RightVolume  = 0;
        Integer   IDLoadSound;
        boolean   isLoad       = false;

        public Integer getID() {
            return ID;
        }
        public void setID(Integer _Value) {
            this.ID = _Value;
        }

        public Integer getResource() {
            return Resource;
        }
        public void setResource(Integer _Value) {
            this.Resource = _Value;
        }

        public int getPriority() {
            return Priority;
        }
        public void setPriority(int _Value) {
            this.Priority = _Value;
        }

        public int getCount() {
            return Count;
        }
        public void setCount(int _Value) {
            this.Count = _Value;
        }

        public float getLeftVolume() {
            return LeftVolume;
        }
        public void setLeftVolume(float _Value) {
            this.LeftVolume = _Value;
        }

        public float getRightVolume() {
            return RightVolume;
        }
        public void setRightVolume(float _Value) {
            this.RightVolume = _Value;
        }

        public boolean isLoad() {
            return isLoad;
        }
        public void setLoad(boolean _Value) {
            this.isLoad = _Value;
        }
    }

    public Sound(Context _Context) {
        mContext = _Context;

        // Marks the ring loaded when its sample finishes loading without error, looked up by
        // sample id. Only a ring's current sample is in Sounds (loadSound drops the previous one),
        // so a late answer for a replaced sample finds nothing. Until then play will not pick it.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool _SoundPool, int _SoundId, int _Status) {

                Ring _Ring;

                _Ring = Sounds.get(_SoundId);

                if (_Ring != null && _Status == 0) {
                    _Ring.setLoad(true);
                    Sounds.put(_Ring.IDLoadSound, _Ring);
                }
            }
        });
    }

    /**
     * A second ring with the same ID replaces the first in AvailableSounds, but the first one's
     * sample stays in Sounds.
     */
    public void init(Ring _Ring) {
        if (_Ring == null)
            return;

        if (_Ring.getID() == null)
            return;

        if (_Ring.getResource() == null)
            return;

        AvailableSounds.put(_Ring.getID(), _Ring);

        loadSound(_Ring);
    }

    /**
     * These lookups expect the sample id to be in Sounds; play calls them before it removes the
     * entry.
     */
    private int getPriority(int _IDLoadSound) {

        return Sounds.get(_IDLoadSound).Priority;
    }

    private int getCount(int _IDLoadSound) {

        return Sounds.get(_IDLoadSound).Count;
    }

    private float getLeftVolume(int _IDLoadSound) {

        return Sounds.get(_IDLoadSound).LeftVolume;
    }

    private float getRightVolume(int _IDLoadSound) {

        return Sounds.get(_IDLoadSound).RightVolume;
    }

    /**
     * Every call loads a new sample for each registered ring, in place of its previous one.
     */
    public void loadAll() {

        if (AvailableSounds != null)
            for (Ring _Sound: AvailableSounds.values()) {

                if (_Sound != null)
                    if (_Sound.getID() != null)
                        loadSound(_Sound);
            }
    }

    /**
     * Resource is not checked here, only in init, so loadAll relies on init having validated each
     * ring.
     */
    public void loadSound(Ring _Ring){

        if (_Ring == null)
            return;

        if (_Ring.getID() == null)
            return;

        // The ring's previous sample is freed, so reloading does not pile up samples in the pool.
        if (_Ring.IDLoadSound != null) {
            Sounds.remove(_Ring.IDLoadSound);
            mSoundPool.unload(_Ring.IDLoadSound);
        }

        _Ring.IDLoadSound = mSoundPool.load(mContext, _Ring.getResource(), 1);

        Sounds.put(_Ring.IDLoadSound, _Ring);
    }

    /**
     * Scans Sounds for a loaded ring with this ID; if several match, HashMap iteration order
     * decides which one plays.
     */
    public void play(int mID) {
        Sound.Ring _CurSound = null;

        for (Sound.Ring _Sound: this.Sounds.values())
            if (_Sound.getID() == mID)
                if (_Sound.isLoad()) {
                    _CurSound = _Sound;
                    break;
                }

        // звук ещё не загружен: повторяем попытку через 100 мс, не более CountWaitLoad раз
        if (_CurSound == null) {
            if (CountWaitLoad > 0) {
                final Runnable r = new Runnable() {
                    public void run() {
                        play(mID);
                    }
                };
                // new Handler() binds to the calling thread's Looper, so play must run on a thread
                // that has one, such as the main thread.
                Handler h = new Handler();
                h.postDelayed(r, 100);
                CountWaitLoad--;
            }
            return;
        } else
            CountWaitLoad = 20;

        if (_CurSound == null)
            return;

        // Rate 1 is normal speed; the other arguments come from the ring's entry in Sounds.
        mSoundPool.play(_CurSound.IDLoadSound,
                getLeftVolume(_CurSound.IDLoadSound),
                getRightVolume(_CurSound.IDLoadSound),
                getPriority(_CurSound.IDLoadSound),
                getCount(_CurSound.IDLoadSound),
                1);

        // Because the sample is replaced right after playing, a second play of the same ID in
        // quick succession waits in the retry path until the new sample reports loaded.
        Sounds.remove(_CurSound.IDLoadSound);
        _CurSound.setLoad(false);
        loadSound (_CurSound);
    }

    public void pauseAll() {
        mSoundPool.autoPause();
    }

    /**
     * After release the pool must not be used, and mSoundPool is final, so this Sound object
     * cannot load or play afterwards.
     */
    public void stop() {
        mSoundPool.autoPause();
        mSoundPool.release();
    }

}
