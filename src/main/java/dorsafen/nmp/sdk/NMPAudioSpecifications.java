/*
 * Reports the device's audio output sample rate and frames per buffer, then packs them with a
 * latency value and a hardware-decoder flag into a string map. On API 17 and later the values come
 * from AudioManager properties; before that they come from this AudioTrack's native values. The
 * class extends AudioTrack so the fallback path can call getNativeFrameCount on a real track.
 * Sample rate and buffer size are filled once, in the constructor.
 */
package dorsafen.nmp.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class NMPAudioSpecifications extends AudioTrack
{
	private static final String TAG = "NMPAudioSpecs";
	private int mFramesPerBuffer;
	private long mSampleRate;
	/**
	 * Static, so the value is shared by all instances; each getAudioInfo call overwrites it.
	 */
	private static long mAudioLatency;
	/**
	 * One map is reused for every call, and each getAudioInfo overwrites the same four keys.
	 */
	Map<String, String> mAudioInfo = new HashMap<String, String>();


	public NMPAudioSpecifications(Context context) {
		// Builds a mono 8-bit PCM stream track at the native music sample rate, using the minimum
		// buffer size for that format.
		super(AudioManager.STREAM_MUSIC,
				AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC),    //AudioTrack created with native sr
				AudioFormat.CHANNEL_OUT_MONO,                     //channels
				AudioFormat.ENCODING_PCM_8BIT,                    //audio fmt
				AudioTrack.getMinBufferSize(AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC),
											AudioFormat.CHANNEL_OUT_MONO,
											AudioFormat.ENCODING_PCM_8BIT),           //minimum buffer size
				AudioTrack.MODE_STREAM);

		// Runs after super, so the track already exists when getInfoFromAudioTrack queries it.
		getInfo(context);
	}

	public void getInfo(Context context) {
	    if (android.os.Build.VERSION.SDK_INT >= 17) {
			getInfoFromAudioManager(context);       //same as getProperty
		} else {
			getInfoFromAudioTrack();
		}
	}

	private void getInfoFromAudioTrack() {
		mSampleRate = getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
		// The native frame count is divided by 8. For example, 1920 frames gives 240 frames per
		// buffer.
		mFramesPerBuffer = getNativeFrameCount()/8;

		NMPLog.d(TAG, "From audio track: sr: "+ mSampleRate +" fpb: "+ mFramesPerBuffer);
	}

	@TargetApi(17)
	private void getInfoFromAudioManager(Context context)
	{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// If the device does not report a property, getProperty returns null, and the parse throws
		// NumberFormatException out of the constructor.
		mSampleRate = Long.parseLong(am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
		mFramesPerBuffer = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));

		NMPLog.d(TAG, "from audio manager: sr: "+ mSampleRate +" fpb: "+ mFramesPerBuffer);
	}

	public long sampleRate() {
		return mSampleRate;
	}
	
	public int framesPerBuffer() {
		return mFramesPerBuffer;
	}

	public Map<String, String> getAudioInfo() {
		String audioSampleRate = Long.toString(mSampleRate);
		String framesPerBuffer = Integer.toString(mFramesPerBuffer);
		// True only for the exact combination of API 19, this manufacturer and this model.
		String isSupportedHwDecoder = Boolean.toString((android.os.Build.VERSION.SDK_INT == 19 && android.os.Build.MANUFACTURER.equals("humaxdigital") && android.os.Build.MODEL.equals("TCC8935_HDMI_DONGLE")));
		String audioLatency;
		if (Build.MANUFACTURER.equals("humaxdigital")) {
			// A fixed 66000000 for this manufacturer and 0 for all others, stored as a decimal
			// string under "Latency".
			mAudioLatency = 66000000;
		} else {
			mAudioLatency = 0;
		}
		audioLatency = Long.toString(mAudioLatency);
		mAudioInfo.put("Sample_rate", audioSampleRate);
		mAudioInfo.put("Frames_per_buffer", framesPerBuffer);
		mAudioInfo.put("Latency", audioLatency);
		mAudioInfo.put("Support_HW_decoder", isSupportedHwDecoder);
		return mAudioInfo;
	}
}
