/*
 * Declares how the game loads images, text files and typefaces by id, keeps string data under a
 * file name and a data id, and plays, stops, loops and mutes sounds.
 */
package com.priberia.graphics;

import java.io.IOException;

/**
 * Images, text, fonts, sounds and stored data, as the game asks for them.
 */
public interface ResourceReader {
	/**
	 * Declares any Exception, so callers must handle failures wider than IO.
	 */
	public Image readImage(String id) throws Exception;

	public TextFile readTextFile(String id) throws IOException;

	/**
	 * null when nothing is stored under dataID.
	 */
	public String readGenericData(String filename, String dataID);

	public void writeGenericData(String filename, String dataID, String data);

	public void clearGenericDataFile(String filename);

	public void playSound(String id);

	public void playSound(String id, boolean repeat);

	public void stopSound(String id);

	/**
	 * Plays id in a loop at the given pitch; pitch 0 stops it.
	 */
	public void loopSound(String id, double pitch);

	public void setMuted(boolean muted);

	public TypefaceWrapper getTypefaceWrapper(String name);
}
