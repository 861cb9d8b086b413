/*
 * Static audio front end for native code. init() builds one AudioTrack for 16 kHz mono 16-bit PCM,
 * a foreground MediaPlayer, a background MediaPlayer, an audio-focus listener and a Handler, then
 * sets mInited; every other entry point checks that flag first and does nothing before it is set.
 * Each playback path requests transient audio focus before playing. Focus is given back when
 * playback ends or fails, either directly or from a player listener. sendMessageToMainThread posts
 * to the Handler, which runs the native callback on the thread that ran init(). cleanup() stops
 * and releases the players and clears mInited so init() can run again.
 */
package com.ellaza.mapdal;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TTSManager {
	private static final String TAG = "[TTSManger]";

	/**
	 * Stays null if construction in init() threw; play() checks for null and for STATE_INITIALIZED
	 * before using it.
	 */
	private static AudioTrack mAudioTrack = null;
	private static MediaPlayer mMediaPlayer = null;

	/**
	 * Prepared asynchronously; playback starts from the onPrepared listener set in init(), not
	 * from playSoundInBackground itself.
	 */
	private static MediaPlayer mBackgroundMediaPlayer = null;
	private static OnAudioFocusChangeListener mOnAudioFocusListener = null;

	/**
	 * Minimum buffer for the PCM format; the track itself gets three times this, and at least 8000
	 * bytes.
	 */
	private static int mBufferSize = 0;

	private static Handler mHandler = null;

	private static TTSRoleDescription mTtsRoleDescription = null;

	private static boolean mInited = false;

	private static AudioManager mAudioManager = null;
	
	/**
	 * True from prepareAsync until onPrepared or onError runs, so a second background request in
	 * that gap is refused as isPlaying.
	 */
	private static boolean mBackgroundSoundPrepared = false;
	
	private static final int TTS_SUCCESS = 0;
	/**
	 * Codes returned by playSoundInBackground; none (0) means loading started and playback will
	 * follow asynchronously.
	 */
	private class ErrorType {
		static final public int none = 0;
		static final public int fileError = 1;
		static final public int isPlaying = 2;
		static final public int initError = 3;
		static final public int otherError = 4;
	};

	private static final int AUDIO_MODE = 1;   //MODE_STREAM
	private static final int FREQUENCE = 16000;
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
	private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static final int STREAM_TYPE =AudioManager.STREAM_MUSIC;

	/**
	 * Overwritten with the current stream volume on each setVolume call.
	 */
	private static int mOldVolume;

	/**
	 * Relative paths resolve to assets under this folder, with PNG_SUFFIX appended when the name
	 * lacks it.
	 */
	private static final String ASSETS_NAVICORE = "navicore/";
	private static final String PNG_SUFFIX = ".png";
	
	/**
	 * Starts the track, then writes the whole buffer; the finally block gives up focus whether the
	 * write succeeds or throws IllegalStateException.
	 */
	private static void play(byte[] pcm) {
		if (!mInited)
			return;

		int audioFocus = requestAudioFocus();
		// Nothing is written when the track failed to build or focus is refused.
		if (null == mAudioTrack || mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED || audioFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			return;
		}

		try {
			mAudioTrack.play();
			mAudioTrack.write(pcm, 0, pcm.length);
		} catch (IllegalStateException ex) {
		} finally {
			mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
		}
	}

	/**
	 * Paths starting with "/" are opened as files; others become assets, so "beep" loads
	 * "navicore/beep.png" and "beep.png" loads "navicore/beep.png" unchanged.
	 */
	private static int playSoundInBackground(String path) {
		if (!mInited) {
			return ErrorType.initError;
		}

		int audioFocus = requestAudioFocus();
		int errorType = ErrorType.isPlaying;
		// Loading starts only when the player is idle, no async prepare is pending and focus was
		// granted.
		if (false == mBackgroundMediaPlayer.isPlaying() && !mBackgroundSoundPrepared && audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			errorType = 0;
			try {
				mBackgroundMediaPlayer.reset();

				if (path.startsWith("/")) {
					//内存卡
					FileInputStream fis = new FileInputStream(path);;
					// The player keeps its own reference to the descriptor, so the stream can be
					// closed right after.
					mBackgroundMediaPlayer.setDataSource(fis.getFD());
					fis.close();
				} else {
					//asset
					StringBuilder filepath = new StringBuilder();
					AssetFileDescriptor afd = null;
					AssetManager assetManager = NativeEnv.getContext().getAssets();
					filepath.append(ASSETS_NAVICORE).append(path);
					if (!path.endsWith(PNG_SUFFIX)) {
						//补上.png后缀
						filepath.append(PNG_SUFFIX);
					}
					afd = assetManager.openFd(filepath.toString());
					mBackgroundMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}
				// Returns at once; the flag set next blocks further requests until the onPrepared
				// or onError listener clears it.
				mBackgroundMediaPlayer.prepareAsync();
				mBackgroundSoundPrepared = true;
			} catch (FileNotFoundException e) {
				errorType = ErrorType.fileError;
			} catch (IOException e) {
				errorType = ErrorType.otherError;
			} catch (IllegalArgumentException e) {
				errorType = ErrorType.fileError;
			} finally {}
			// No listener will fire for a synchronous load failure, so focus is returned here.
			if (errorType != 0) {
				mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
			}
		} else {
			errorType = ErrorType.isPlaying;
		}
		return errorType;
	}

	/**
	 * Plays synchronously. prepare() blocks the calling thread, and IOException is caught, so a
	 * missing file just plays nothing. Focus is abandoned by the completion listener set in
	 * init(), or here when loading fails.
	 */
	private static void playSound(String path) {
		if (!mInited){
			return;
		}

		int audioFocus = requestAudioFocus();
		if(audioFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			return;

		if (null == mMediaPlayer) {
			mMediaPlayer = new MediaPlayer();
		}
		try {
			// reset() puts the player back to idle so setDataSource is legal even after earlier
			// playback.
			mMediaPlayer.reset();

			if (path.startsWith("/")) {
				//内存卡
				FileInputStream fis = new FileInputStream(path);;
				mMediaPlayer.setDataSource(fis.getFD());
				fis.close();
			} else {
				//asset
				StringBuilder filepath = new StringBuilder();
				AssetFileDescriptor afd = null;
				AssetManager assetManager = NativeEnv.getContext().getAssets();
				filepath.append(ASSETS_NAVICORE).append(path);
				if (!path.endsWith(PNG_SUFFIX)) {
					//补上.png后缀
					filepath.append(PNG_SUFFIX);
				}
				afd = assetManager.openFd(filepath.toString());
				mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
		}
	}

	/**
	 * Transient gain on the music stream; callers go on only when the result is
	 * AUDIOFOCUS_REQUEST_GRANTED.
	 */
	private static int requestAudioFocus() {
		return mAudioManager.requestAudioFocus(mOnAudioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	/**
	 * Posts TTS_SUCCESS; the Handler's handleMessage ignores the message contents and calls the
	 * native callback.
	 */
	private static void sendMessageToMainThread() {
		if (mInited && mHandler != null) {
			mHandler.sendEmptyMessage(TTS_SUCCESS);
		}
	}

	private native static void callback();

	/**
	 * Ignored before init().
	 */
	public static void setTTSPlayerListener(TTSPlayerListener l) {
		if (mInited) {
			nativeSetTTSPlayerListener(l);
		}
	}

	/**
	 * Moves the stream volume one step toward the target, not to it, and shows the system volume
	 * UI; with current 5 and target 9 it goes to 6. Without an AudioManager getVolume() gives -1
	 * and the method returns.
	 */
	private static void setVolume(int volume) {
		mOldVolume = getVolume();
		if (volume == mOldVolume || mAudioManager == null)
			return;
		mAudioManager.adjustStreamVolume(STREAM_TYPE, mOldVolume > volume? -1
				: mOldVolume < volume?1 : 0, AudioManager.FLAG_SHOW_UI);
	}

	private static int getVolume() {
		if (mAudioManager != null) {
			return mAudioManager.getStreamVolume(STREAM_TYPE);
		}
		return -1;
	}

	/**
	 * Stops all three outputs without releasing them. The foreground player is also reset to idle;
	 * the background player is not, but playSoundInBackground resets it before loading.
	 */
	private static void forceStop() {
		if (mAudioTrack != null
			&& mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			try {
				mAudioTrack.flush();
				mAudioTrack.stop();
			} catch (IllegalStateException e) {}
		}

		if (mMediaPlayer != null) {
			try {
				if(mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
			} catch (Exception e) {}
			mMediaPlayer.reset();
		}

		if (mBackgroundMediaPlayer != null) {
			try {
				if(mBackgroundMediaPlayer.isPlaying())
					mBackgroundMediaPlayer.stop();
			} catch (Exception e) {}
		}
	}

	/**
	 * A second call, or a null manager, returns early; mInited is set only at the end, so a null
	 * manager leaves the class uninitialized.
	 */
	public static void init(AudioManager audioManager) {
		if (mInited){
			return;
		}

		mAudioManager = audioManager;
		if (null == mAudioManager){
			return;
		}

		// If the minimum were 1280 bytes, 3 × 1280 = 3840 is below 8000, so 8000 bytes are used,
		// which is 250 ms at 32000 bytes per second for this format.
		mBufferSize = AudioTrack.getMinBufferSize(FREQUENCE, CHANNEL_CONFIG, AUDIO_ENCODING);
		// A construction failure is swallowed, leaving mAudioTrack null so play() becomes a no-op.
		try {
			mAudioTrack = new AudioTrack(STREAM_TYPE, FREQUENCE,
				CHANNEL_CONFIG, AUDIO_ENCODING,
				Math.max(mBufferSize*3, 8000), AUDIO_MODE);
		} catch (Exception ex) {
		}

		mOnAudioFocusListener = new OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				// Only permanent loss stops playback; transient losses and focus gains are
				// ignored.
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS:
					forceStop();
					break;
				default:
					break;
				}
			}
		};

		mMediaPlayer = new MediaPlayer();
		// Releases the focus playSound took once the foreground sound finishes.
		mMediaPlayer.setOnCompletionListener(
			new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
				}
			});

		mBackgroundMediaPlayer = new MediaPlayer();

		// Starts playback as soon as async preparation ends and clears the pending flag so the
		// next background request can load.
		mBackgroundMediaPlayer.setOnPreparedListener(
			new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					mBackgroundSoundPrepared = false;
				}
			});

		// Clears the pending flag and releases focus; returning false means MediaPlayer also
		// invokes the completion listener.
		mBackgroundMediaPlayer.setOnErrorListener(
			new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mBackgroundSoundPrepared = false;
					mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
					return false;
				}
			});

		mBackgroundMediaPlayer.setOnCompletionListener(
			new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
				}
			});

		// Handler() binds to the looper of the thread calling init(), which therefore must have
		// one, and callback() runs on that thread.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				callback();
			}
		};
		// Same default description that resetRole() restores.
		mTtsRoleDescription = new TTSRoleDescription(1, "默认", null, 0);
		mInited = true;
	}

	/**
	 * mAudioManager, the focus listener and the Handler are kept; the next init() replaces them.
	 */
	public static void cleanup() {
		if (!mInited) {
			return;
		}

		forceStop();

		if (mAudioTrack != null){
			mAudioTrack.release();
			mAudioTrack = null;
		}

		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {}
		}

		if (mBackgroundMediaPlayer != null) {
			try {
				mBackgroundMediaPlayer.release();
				mBackgroundMediaPlayer = null;
			} catch (Exception e) {}
		}

		mBackgroundSoundPrepared = false;
		mInited = false;
	}

	/**
	 * Returns null before init().
	 */
	public static TTSRoleDescription[] enumTTSRoles() {
		if(mInited)
			return nativeEnumTTSRoles();
		else
			return null;
	}

	public static TTSRoleDescription getRole() {
		if(mInited){
			return mTtsRoleDescription;
		}
		else{
			return null;
		}
	}

	/**
	 * role must be non-null since its fileName is read; native code is switched first, then the
	 * Java copy is replaced while holding the current role object's lock.
	 */
	public static void setRole(TTSRoleDescription role){
		if(mInited){
			nativeSetTTSRoleByFileName(role.fileName);
			synchronized(mTtsRoleDescription){
				mTtsRoleDescription = role;
			}
		}
	}

	/**
	 * Passes a null file name to native code and restores the default description built in init().
	 */
	public static void resetRole(){
		if(mInited){
			nativeSetTTSRoleByFileName(null);
			synchronized(mTtsRoleDescription){
				mTtsRoleDescription = new TTSRoleDescription(1, "默认", null, 0);
			}
		}
	}

	private native static void nativeSetTTSPlayerListener(TTSPlayerListener l);
	private native static TTSRoleDescription[] nativeEnumTTSRoles();
	private native static void nativeSetTTSRoleByFileName(String fileName);

	/**
	 * Handed to native code through setTTSPlayerListener.
	 */
	public interface TTSPlayerListener {
		void onPlayTTSText(String text);
	};
}
