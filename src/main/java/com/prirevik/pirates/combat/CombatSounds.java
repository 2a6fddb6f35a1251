/*
 * Loads two cannon-blast and four hit sounds into a SoundPool and plays a random one on request,
 * at a volume fixed from the music stream's level when load runs. Playback is skipped while the
 * playAudio setting is off; draw and update are empty because the base class requires them.
 */
package com.prirevik.pirates.combat;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.prirevik.pirates.R;

import javax.microedition.khronos.opengles.GL10;

public final class CombatSounds extends CombatBase {

	private final SoundPool soundPool;
	
	private float volume;
	
	private int blast1SoundId;
	private int blast2SoundId;
	
	private int hit1SoundId;
	private int hit2SoundId;
	private int hit3SoundId;
	private int hit4SoundId;

	public CombatSounds() {
		// At most 8 sounds play at once, on the music stream.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}

	@Override
	public void load(Context context, GL10 gl) {
	    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    // Ratio of current to maximum stream volume, e.g. 7 of 15 gives about 0.47, applied to
	    // both channels.
	    volume = (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		blast1SoundId = soundPool.load(context, R.raw.cannon_blast1, 1);
		blast2SoundId = soundPool.load(context, R.raw.cannon_blast2, 1);

		hit1SoundId = soundPool.load(context, R.raw.cannonball_hit1, 1);
		hit2SoundId = soundPool.load(context, R.raw.cannonball_hit2, 1);
		hit3SoundId = soundPool.load(context, R.raw.cannonball_hit3, 1);
		hit4SoundId = soundPool.load(context, R.raw.cannonball_hit4, 1);
	}
	
	@Override
	public void draw(GL10 gl) {
		
	}
	
	@Override
	public void update(int elapsedMilliseconds) {
		
	}
	
	public void pause() {
		soundPool.autoPause();
	}
	
	public void resume() {
		soundPool.autoResume();
	}

	public void release() {
		soundPool.release();
	}
	
	public void playBlast() {
		if (playAudio) {
			int nextInt = random.nextInt(2);
			int soundId = nextInt == 0 ? blast1SoundId : blast2SoundId;
			// Priority 1, no looping, normal playback rate.
			soundPool.play(soundId, volume, volume, 1, 0, 1);
		}
	}
	
	public void playHit() {
		if (playAudio) {
			int nextInt = random.nextInt(4);
			int soundId = nextInt == 0 ? hit1SoundId : nextInt == 1 ? hit2SoundId : nextInt == 2 ? hit3SoundId : hit4SoundId;
			soundPool.play(soundId, volume, volume, 1, 0, 1);
		}
	}
}
