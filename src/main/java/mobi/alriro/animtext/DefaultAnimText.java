/*
 * An animation with no effect: no start or end animators are added and both reset hooks do
 * nothing, so each character is drawn with whatever state it already holds.
 */
package mobi.alriro.animtext;

public class DefaultAnimText extends AnimText {

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getStartAnimDuration() {
        // Zero means this text has no start animation period.
        return 0;
    }
}
