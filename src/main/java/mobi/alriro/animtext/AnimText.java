/*
 * Base for text animations built from one CharAnim per character. Characters are added first.
 * initAnimText then stores the text block's size and has the subclass build each character's start
 * and end animation in list order, passing the character's index, and reads the clipping flag from
 * the subclass. onDraw passes the current time to every character. startTime and endTime are only
 * stored and returned here.
 */
package mobi.alriro.animtext;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-character text animation: builds the start and end animators of every {@link CharAnim}
 * and draws the characters at a time of the timeline.
 */
public abstract class AnimText {

    /**
     * List order is the index given to the builders and used by getCharAnimFromIndex.
     */
    protected List<CharAnim> charAnimList = new ArrayList<>();
    protected float width;
    protected float height;
    protected long startTime;
    protected long endTime;
    /**
     * Meaningful only after initAnimText has run.
     */
    public boolean isClip;

    protected abstract void onBuilderStartAnimation(CharAnim charAnim, int index);

    protected abstract void onBuilderEndAnimation(CharAnim charAnim, int index);

    protected abstract void iniStartCharAnimState(CharAnim charAnim);

    protected abstract void iniDefaultCharAnimState(CharAnim charAnim);

    protected abstract boolean isClipAnimText();

    public abstract long getStartAnimDuration();

    /** Start animation, one second of plain text, then the longest end animation. */
    public long getSuggestedTime() {
        // Uses 0 when there are no characters. A 500 ms start with end animations of 300 and 800
        // ms gives 500 + 1000 + 800 = 2300 ms.
        long endDuration = 0;
        for (CharAnim charAnim : charAnimList) {
            endDuration = Math.max(endDuration, charAnim.getEndAnimDuration());
        }
        return getStartAnimDuration() + 1000 + endDuration;
    }

    public void addCharAnim(CharAnim charAnim) {
        charAnimList.add(charAnim);
    }

    public void clearCharAnim() {
        charAnimList.clear();
    }

    /** Takes the text block's size, then builds each character's animations with its index. */
    public void initAnimText(float width, float height) {
        this.width = width;
        this.height = height;
        // width and height are stored before this loop so the builders can read them. Characters
        // added after this call get no animations until it is called again.
        for (int i = 0; i < charAnimList.size(); i++) {
            CharAnim charAnim = charAnimList.get(i);
            onBuilderStartAnimation(charAnim, i);
            onBuilderEndAnimation(charAnim, i);
        }
        isClip = isClipAnimText();
    }

    public void onDraw(Canvas canvas, long currentTime) {
        for (CharAnim charAnim : charAnimList) {
            charAnim.onDraw(canvas, currentTime);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCharSize() - 1.
     */
    public CharAnim getCharAnimFromIndex(int index) {
        return charAnimList.get(index);
    }

    public int getCharSize() {
        return charAnimList.size();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
