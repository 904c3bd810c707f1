/*
 * Output presets pairing a target width with a bitrate and a CRF value; the CRF falls as the width
 * and bitrate rise.
 */
package mobi.alriro.ffplayerlib.core;

public enum ResolutionLevel {
    DPI_320(320, 150000, 16),
    DPI_480(480, 300000, 14),
    DPI_640(640, 600000, 10),
    DPI_720(720, 700000, 8),
    DPI_1080(1080, 800000, 4);

    public int width;
    public int bitrate;
    public int crf;

    ResolutionLevel(int width, int bitrate, int crf){
        this.width = width;
        this.bitrate = bitrate;
        this.crf = crf;
    }
}
