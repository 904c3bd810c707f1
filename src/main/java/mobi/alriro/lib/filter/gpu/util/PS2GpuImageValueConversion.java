/*
 * Converts slider values from one editing scale into GPU filter parameters by linear formulas,
 * with separate slopes below and above zero for contrast and saturation.
 */
package mobi.alriro.lib.filter.gpu.util;

public class PS2GpuImageValueConversion {
    public static float getBrightnessValue(float ps2BrightnessValue){
        return ps2BrightnessValue/300f;
    }
    public static float getContrastValue(float  ps2ContrastValue){
        double gpuImageContrastValue=0;
        if(ps2ContrastValue<=0) {
            // Example: -50 gives 0.9 and 0 gives 0.95; above zero, 100 gives 1.49.
            gpuImageContrastValue= ( ps2ContrastValue + 50f ) / 1000f + 0.9;
        }else {
            gpuImageContrastValue= ps2ContrastValue * 0.49 / 100.00 + 1.0;
        }
        return (float) gpuImageContrastValue;
    }
    public static float getHighlightsValue(float  ps2HighlightsValue){
        return 1-ps2HighlightsValue/7f;
    }
    public static float getSaturaValue(float ps2SaturaValue){
        if(ps2SaturaValue<=0){
            // Example: -100 gives 0 and 0 gives 1; above zero, 53 gives 2.
            return     (ps2SaturaValue+100)/100f;
        }else {
            return 1+ ps2SaturaValue/53f;
        }
    }

}
