package mobi.alriro.lib.collage;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/**
 * Turns the "d" attribute of an SVG path element into a Path, through androidx.core's PathParser
 * (throws a RuntimeException on a malformed string).
 */
public class SvgPathParser {

    public Path parsePath(String d) {
        return PathParser.createPathFromPathData(d);
    }
}
