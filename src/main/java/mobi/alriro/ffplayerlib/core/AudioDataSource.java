/*
 * Contract for pulling raw audio bytes and their format values.
 */
package mobi.alriro.ffplayerlib.core;

public interface AudioDataSource {
	public byte[] readSamples(int i);


	public int getChannels();


	public int getSampleRate();
	public int getBitDepth();

}
