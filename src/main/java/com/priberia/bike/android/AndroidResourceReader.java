/*
 * Android side of ResourceReader: images, fonts, text and sprite sheets come from assets through
 * the static AssetManager given to setAssets, scores and generic strings live in SharedPreferences
 * through the Context given to setContext, and sounds play through MediaPlayer or, for pitched
 * loops, AudioTrack. Decoded images, typefaces, players and loop devices are cached by name so
 * repeat requests reuse them. Without a Context the preference methods do nothing or return null.
 * releaseImmediateResources frees both sound caches, and sounds are rebuilt on their next use.
 */
package com.priberia.bike.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.priberia.ScoreTable;
import com.priberia.graphics.Image;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.SpriteSheet;
import com.priberia.graphics.TextFile;
import com.priberia.graphics.TypefaceWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class AndroidResourceReader implements ResourceReader {
	private static final int HEADER_SIZE = 44;
	
	/**
	 * Static and shared by all instances; setAssets must run before any asset is read.
	 */
	private static AssetManager manager;
	private Context context = null;

	/**
	 * Static, so every instance shares decoded images; keys are full asset paths such as images/x.
	 */
	private static HashMap<String, Image> imageCache = new HashMap<String, Image>();

	private boolean muted = false;

	private Hashtable<String, Typeface> typeCache = new Hashtable<String, Typeface>();
	private Hashtable<String, TypefaceWrapper> typeWrapperCache = new Hashtable<String, TypefaceWrapper>(); 
	
	private SeekListener sl = new SeekListener();
	private CompletionListener cl = new CompletionListener();
	private Hashtable<String, MediaPlayer> soundCache = new Hashtable<String, MediaPlayer>();
	private Hashtable<String, AndroidAudioDevice> loopCache = new Hashtable<String, AndroidAudioDevice>();
	
	public static void setAssets(AssetManager manager) {
		AndroidResourceReader.manager = manager;
	}
	
	public void setContext(Context ctx) {
		this.context = ctx;
	}

	public Image readImage(String id) throws Exception {
		return readImageFromFullString("images/" + id);
	}

	private Image readImageFromFullString(String id) throws Exception {
		Image im = imageCache.get(id);
		if (im == null || im.isRecycled()) {
			imageCache.remove(id);
			im = null; // Get rid of reference so that bitmap gets garbage collected
		}
		
		if (im == null) {
			InputStream is = manager.open(id);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			int width = bm.getWidth();
			int height = bm.getHeight();
			int intBuffer[] = new int[width * height];
			// Copies the pixels into a plain int array with row stride equal to width, so the
			// Bitmap can be recycled right after without affecting the cached Image.
			bm.getPixels(intBuffer, 0, width, 0, 0, width, height);
			im = new Image(intBuffer, width, height);
			imageCache.put(id, im);
			bm.recycle();
		}
		
		return im;
	}

	public InputStream getInputStreamFromFile(String id) throws IOException {
		return manager.open(id);
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isMuted() {
		return muted;
	}

	public Typeface getTypeFace(String name) {
		Typeface tf = typeCache.get(name);
		if (tf == null) {
			String typeName = "fonts/" + name;
			tf = Typeface.createFromAsset(manager, typeName);
			typeCache.put(name, tf);
		}
		
		return tf;
	}
	
	/**
	 * The Typeface comes from getTypeFace's cache, so each font asset is loaded once per name.
	 */
	public TypefaceWrapper getTypefaceWrapper(String name) {
		TypefaceWrapper tf = typeWrapperCache.get(name);
		if (tf == null) {
			tf = new TypefaceWrapper(getTypeFace(name));
		}
		
		return tf;
	}

	public TextFile readTextFile(String id) throws IOException {
		return readTextFileFromFullString("text/" + id);
	}
	
	/**
	 * Reads the whole asset line by line with the platform default charset; line terminators are
	 * dropped and an empty file gives a TextFile with no lines.
	 */
	private TextFile readTextFileFromFullString(String id) throws IOException {
		InputStream is = manager.open(id);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		List<String> lines = new ArrayList<String>();
		while(true) {
			String line = reader.readLine();
			if (line == null) {
				break;
			}
			lines.add(line);
		}
		reader.close();
		return new TextFile(lines);
	}
	
	public SpriteSheet readSprite(String id) throws Exception {
		Image image = readImageFromFullString("sprites/" + id);
		// The layout file shares the image's name with its last four characters swapped for .txt,
		// so bike.png pairs with sprites/bike.txt; ids shorter than four characters make substring
		// throw.
		TextFile text = readTextFileFromFullString("sprites/" + id.substring(0, id.length()-4) + ".txt");
		return new SpriteSheet(image, text);
	}

	// Score handling
	
	public void addScore(String filename, String playerName, int score) {
		if (context == null) {
			System.out.println("No context");
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences( filename, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		// The id key holds the index of the newest row and is -1 when none exist, so the first
		// score is stored as name0 and score0.
		int id = prefs.getInt("id", -1);

		id++;

		editor.putInt("id", id);
		editor.putString("name" + id, playerName);
		editor.putInt("score" + id, score);
		editor.commit();
	}
	
	public ScoreTable getScoreTable(String filename) {
		if (context == null) {
			return null;
		}
		
		SharedPreferences prefs = context.getSharedPreferences( filename, Context.MODE_PRIVATE );
		int id = prefs.getInt("id", -1);
		
		ScoreTable st = new ScoreTable();
		// Rows run from 0 to id inclusive, so an empty or cleared file yields an empty table; a
		// missing row falls back to Default name with score 0.
		for (int i = 0; i <= id; i++) {
			String name = prefs.getString("name" + i, "Default name");
			int score = prefs.getInt("score" + i, 0);
			st.addRow(name, score);
		}
		st.orderRows();
		return st;
	}
	
	public void clearScoreTable(String filename) {
		if (context == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences( filename, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		// Clearing also removes the id key, so the next addScore starts again at row 0.
		editor.clear();
		editor.commit();
	}
	
	// Generic data handling
	public void writeGenericData(String filename, String dataID, String data) {
		if (context == null) {
			return;
		}
		
		SharedPreferences prefs = context.getSharedPreferences( filename, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(dataID, data);
		editor.commit();
	}
	
	public String readGenericData(String filename, String dataID) {
		if (context == null) {
			return null;
		}
		
		SharedPreferences prefs = context.getSharedPreferences( filename, Context.MODE_PRIVATE );
		return prefs.getString(dataID, null);
	}
	
	public void clearGenericDataFile(String filename) {
		if (context == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences( filename, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	
	// Resource release
	
	public void releaseImmediateResources() {
		// Players are released and loop tracks stopped before the maps are cleared, so the next
		// playSound or loopSound for any id builds a new one.
		for (MediaPlayer mp : soundCache.values()) { 
			mp.release();
		}
		soundCache.clear();
		
		for (AndroidAudioDevice aad : loopCache.values()) {
			aad.stop();
		}
		loopCache.clear();
	}
	
	// Sound functions
	
	public void playSound(String id, boolean repeat) {
		if (muted) {
			return;
		}
		
		MediaPlayer mp = soundCache.get(id);
		
		if (mp == null) { 
			try {
			    AssetFileDescriptor afd = manager.openFd("sounds/" + id);
			    mp = new MediaPlayer();
			    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			    afd.close();
			    
			    mp.prepare();
			    soundCache.put(id, mp);
			    
			    // With both listeners set, reaching the end seeks to 0 and the finished seek
			    // starts playback again, looping until stopSound removes them.
			    if (repeat) {
			    	mp.setOnSeekCompleteListener(sl);
			    	mp.setOnCompletionListener(cl);
			    }
			    mp.start();
			    mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A cached player restarts from the beginning: seekTo(0) triggers SeekListener, which
			// calls start, and the completion listener is set only when repeat asks for looping.
			mp.setOnSeekCompleteListener(sl);
			mp.setOnCompletionListener(repeat ? cl : null);
			mp.seekTo(0);
		}
	}
	
	public void playSound(String id) {
		playSound(id, false);
	}
	
	public void stopSound(String id) {
		MediaPlayer mp = soundCache.get(id);
		if (mp != null) {
			// Clearing both listeners first means no pending seek or completion can start the
			// player after the pause; it stays cached for the next playSound.
			mp.setOnCompletionListener(null);
			mp.setOnSeekCompleteListener(null);
			mp.pause();
		}
	}
	
	public void loopSound(String id, double pitch) {
		loopSound(id, pitch, 1.0);
	}
	
	public void loopSound(String id, double pitch, double volume) {
		if (muted) {
			return;
		}
		
		AndroidAudioDevice aad = loopCache.get(id);
		
		if (aad == null) {
			// Pitch 0 with no running loop leaves nothing to stop, so no device is created.
			if (pitch == 0.0) {
				return;
			}
			
			try {
				InputStream is = manager.open("sounds/" + id);
				
				WavInfo wi = readHeader(is);
				byte[] samples = readWavPcm(wi, is);
				is.close();

				final AndroidAudioDevice device = new AndroidAudioDevice(samples.length);
				loopCache.put(id, device);
				
				device.writeSamples(samples);
				device.setPitch(pitch);
				device.setVolume(volume);
				
				new Thread() {
					@Override
					public void run() {
						device.start();
					}
				}.start();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DecoderException e) {
				e.printStackTrace();
			}
		} else {
			// Later calls retune a running loop in place; a pitch of 0 or below stops it and drops
			// it from the cache, so the next positive pitch reloads the file.
			if (pitch > 0.0) {
				aad.setVolume(volume);
				aad.setPitch(pitch);
			} else {
				aad.stop();
				loopCache.remove(id);
			}
		}
	}
	
	// Private classes
	
	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
		}
	}
	
	private class SeekListener implements MediaPlayer.OnSeekCompleteListener {
		public void onSeekComplete(MediaPlayer mp) {
			mp.start();
		}
	}
	
	private class WavInfo {
		public int rate;
		public boolean stereo;
		public int dataSize;
		
		public WavInfo(int rate, boolean stereo, int dataSize) {
			this.rate = rate;
			this.stereo = stereo;
			this.dataSize = dataSize;
		}
	}
	
	private class DecoderException extends Exception {
		public DecoderException(String s) {
			super(s);
		}
	}
	
	private class AndroidAudioDevice {
		AudioTrack track;
		
		public AndroidAudioDevice(int bufferSize) {
			// Always mono, 16-bit, 44100 Hz with a static buffer of at least 88200 bytes, one second
			// of samples, or more when the samples need it. The WAV's own rate and channels are not
			// applied.
			track = new AudioTrack(AudioManager.STREAM_MUSIC,
                                                   44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                                   AudioFormat.ENCODING_PCM_16BIT,
                                                   Math.max(88200, bufferSize), AudioTrack.MODE_STATIC
                                                   );
		}
		
		public void start() {
			track.play();
		}
		
		public void stop() {
			track.stop();
		}
		
		public void setVolume(double volume) {
			track.setStereoVolume((float)volume, (float)volume);
		}
		
		public void setPitch(double pitch) {
			// Pitch scales the 44100 Hz base rate, so 1.0 plays at normal speed and 0.5 at 22050
			// Hz, half speed and an octave lower.
			track.setPlaybackRate((int) (44100 * pitch));
		}
		
		public void writeSamples(byte[] samples) {
			track.write(samples, 0, samples.length);
			// Loop points are in frames; with 16-bit mono each frame is two bytes, so 88200 bytes
			// give 44100 frames, one second at pitch 1, and a loop count of -1 repeats forever.
			int numSamples = samples.length / 2;
			track.setLoopPoints(0, numSamples, -1);
		}
	}
	
	// Reads a 16-bit PCM WAV header and leaves the stream at the start of the sample data
	@SuppressWarnings("resource")
	private WavInfo readHeader(InputStream wavStream) throws IOException, DecoderException {
		int check;
		ByteBuffer buffer = ByteBuffer.allocate( HEADER_SIZE );
		buffer.order( ByteOrder.LITTLE_ENDIAN );
		// The 44 bytes cover the canonical header; after the 12-byte RIFF header and the 8-byte
		// fmt chunk id and size, the format code starts at offset 20.
		wavStream.read(buffer.array(), buffer.arrayOffset(), buffer.capacity() );
		((Buffer) buffer).rewind();
		((Buffer) buffer).position( buffer.position() + 20 );

		check = buffer.getShort();
		checkFormat( check == 1, "Unsupported encoding: " + check ); // 1 = PCM
		int channels = buffer.getShort();
		checkFormat( channels == 1 || channels == 2, "Unsupported channels: " + channels );
		int rate = buffer.getInt();
		checkFormat( rate <= 48000 && rate >= 11025, "Unsupported rate: " + rate );
		((Buffer) buffer).position( buffer.position() + 6 );
		check = buffer.getShort();
		checkFormat( check == 16, "Unsupported bits: " + check );
		// Any chunk other than data, such as a LIST chunk, has its size read and its body skipped,
		// then the next chunk's 8-byte id and size are read into the start of the buffer and
		// checked again.
		while( buffer.getInt() != 0x61746164 ) { // "data"
			int size = buffer.getInt();
			wavStream.skip(size);
			
			((Buffer) buffer).rewind();
			wavStream.read(buffer.array(), buffer.arrayOffset(), 8); // Read the next 8 bytes
			((Buffer) buffer).rewind();
		}
		
		int dataSize = buffer.getInt();
		checkFormat( dataSize > 0, "wrong datasize: " + dataSize );

		return new WavInfo(rate, channels == 2, dataSize);
	}
	
	private void checkFormat(boolean check, String errorString) throws DecoderException {
		if (!check) {
			throw new DecoderException(errorString);
		}
	}
	
	private byte[] readWavPcm(WavInfo info, InputStream stream) throws IOException {
		// Expects the stream at the start of the sample data, where readHeader leaves it, and
		// reads dataSize bytes into one array.
		byte[] data = new byte[info.dataSize];
		stream.read(data, 0, data.length);
		return data;
	}
}
