/*
 * Renders a text as a timeline sticker in which each character is animated on its own.
 * setTextContext lays the text out with a TextDrawer and splits it into characters. It builds one
 * CharAnim per character, placed at its offset inside the content box, and hands them to an
 * AnimText created by reflection from the given class. Each style setter stores its value in a
 * field and pushes it to every current CharAnim, so changeTextContext and changeAnimation can
 * rebuild the characters and apply the stored style again. draw and drawInBitmapCanvas split the
 * sticker matrix into translation, scale and rotation before the AnimText paints. createMemento
 * and restoreFromMemento map this state to and from AnimTextStickerMemento.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.example.animtext.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.alriro.animtext.mementos.AnimTextStickerMemento;
import mobi.alriro.animtext.mementos.AnimTextType;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class AnimTextSticker extends TouchVideoSticker {
    private TextDrawer textDrawer;
    /**
     * Padding in pixels (8dp, set in the constructor) added on every side of the content box, both
     * for the clip rectangle and for the drawn border frame.
     */
    private int offset;
    private CharSequence charSequence;//原始文本
    /**
     * The style fields below hold the last value passed to each setter, so changeTextContext can
     * apply them again to rebuilt characters and createMemento can save them.
     */
    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    private int textColour=Color.WHITE;
    private int shadowColour=Color.WHITE;
    private int borderColour=Color.WHITE;
    private boolean isUseBorder;
    private AnimText animText;
    /**
     * Defaults to 2dp, computed from SharedState.sharedContext rather than the constructor's
     * context.
     */
    private float radiusShadow= DensityUtil.dp2px(SharedState.sharedContext, 2);
    private Typeface typeface;

    public AnimTextSticker(Context context) {
        super(context);
        offset = DensityUtil.dp2px(context, 8);
    }
    //设置文本、动画
    public void setTextContext(CharSequence charSequence, Class<? extends AnimText> animTextClass){
        // Stored even when null; a null text skips the layout below and leaves textDrawer and
        // animText as they were.
        this.charSequence= charSequence;
        if(charSequence!=null){
            //文字渲染
            textDrawer = new TextDrawer(context,charSequence.toString());
            // A new TextDrawer is made on each call, and the 30dp size is set on it before any
            // rects are read below.
            textDrawer.setTextSize(DensityUtil.dp2px(SharedState.sharedContext, 30));

            //获取文本框左边，上边
            Rect[] rects = textDrawer.getDrawTextRects();
            // Both arrays are indexed per character; a character's position is the difference
            // between its drawing rect and its bounds rect at the same index.
            Rect[] toatlTextRects = textDrawer.getBoundsTextRects();

            //将每个字符放入列表
            List<CharSequence> charSequencesList =new ArrayList<>();
            // Splits on newlines first and then into characters, so a newline gets no CharAnim of
            // its own.
            for (String s:charSequence.toString().split("\n")) {
                for (CharSequence sequence : TextDrawer.StringToArray(s)) {
                    charSequencesList.add(sequence);
                }
            }

            // newInstance needs an accessible no-argument constructor on the AnimText subclass; if
            // it fails, the stack trace is printed and animText keeps its previous value.
            try {
                animText = animTextClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            Rect contentRect = textDrawer.getContentRect();

            // Stops at the shorter of the two lists, so neither list can be indexed past its end;
            // for example "ab\nc" gives 3 characters, and with 3 rects each gets one CharAnim.
            for(int i=0;i<rects.length&& i<charSequencesList.size();i++) {
                CharAnim charAnim = new CharAnim(charSequencesList.get(i),animText);
                // Example: a drawing rect left of 40 and a bounds rect left of 32 give x = 8.
                int x = rects[i].left - toatlTextRects[i].left;
                int y = rects[i].top - toatlTextRects[i].top;
                charAnim.setX(x);
                charAnim.setY(y);
                // New characters take the drawer's current alpha, color and size; the stored style
                // fields are not applied on this path.
                charAnim.setAlpha(textDrawer.getTextAlpha());
                charAnim.setColor(textDrawer.getTextColor());
                charAnim.setSize(textDrawer.getTextSize());

                animText.addCharAnim(charAnim);
            }
            // Called once all characters are added, with the size of the content box.
            animText.initAnimText(contentRect.width(),contentRect.height());
        }
    }
    //设置文本
    public void changeTextContext(CharSequence charSequence){
        // Reuses the existing textDrawer and animText, so setTextContext must have run first;
        // settings held by the drawer, such as alignment and typeface, carry over to the new text.
        this.charSequence= charSequence;
        if(charSequence!=null){
            //文字渲染
            textDrawer.setText(charSequence.toString());

            //获取文本框左边，上边
            Rect[] rects = textDrawer.getDrawTextRects();
            Rect[] toatlTextRects = textDrawer.getBoundsTextRects();

            //将每个字符放入列表
            List<CharSequence> charSequencesList =new ArrayList<>();
            for (String s:charSequence.toString().split("\n")) {
                for (CharSequence sequence : TextDrawer.StringToArray(s)) {
                    charSequencesList.add(sequence);
                }
            }

            Rect contentRect = textDrawer.getContentRect();

            //清空数据
            animText.clearCharAnim();
            for(int i=0;i<rects.length&& i<charSequencesList.size();i++) {
                CharAnim charAnim = new CharAnim(charSequencesList.get(i),animText);
                int x = rects[i].left - toatlTextRects[i].left;
                int y = rects[i].top - toatlTextRects[i].top;
                charAnim.setX(x);
                charAnim.setY(y);
                charAnim.setAlpha(textDrawer.getTextAlpha());
                charAnim.setColor(textDrawer.getTextColor());
                charAnim.setSize(textDrawer.getTextSize());

                animText.addCharAnim(charAnim);
            }
            animText.initAnimText(contentRect.width(),contentRect.height());

            //还原默认数据
            setShadowColor(shadowColour);
            setTextColor(textColour);
            setRadiusShadow(radiusShadow);
            setUseBorder(isUseBorder);
            setBorderColor(borderColour);
            setTypeface(typeface);
            setPaintShadowLayer(shadowAlign);
        }
    }
    //改变风格
    public void changeAnimation(Class<? extends AnimText> animTextClass, long endTimeLine) {
        // Replaces the AnimText with a fresh instance of the given class and lays the current text
        // out into it before working out the new timing.
        try {
            animText = animTextClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        changeTextContext(charSequence);

        // Setting the same start time again passes it on to the new animText.
        setStartTime(this.startTime);

        // The suggested duration is capped by the end of the timeline; for example startTime 1000,
        // endTimeLine 2500 and a suggestion of 3000 give 1500.
        long suggestedTime = animText.getSuggestedTime();
        if (endTimeLine - this.startTime < suggestedTime) {
            suggestedTime = (int) (endTimeLine - this.startTime);
        }

        // The sticker's end moves only if the animation needs more than the current span; for
        // example start 1000, duration 1500 and end 2000 give setEndTime(2500). Otherwise only the
        // new animText gets the existing end.
        if (this.startTime + suggestedTime > this.getEndTime()) {
            setEndTime(this.startTime + suggestedTime);
        } else {
            animText.setEndTime(this.endTime);
        }
    }

    /**
     * Moves the existing CharAnims to rects re-read from the drawer without creating new ones, so
     * the style already set on each character is kept.
     */
    private void updateCharSize(){
        //获取文本框左边，上边
        Rect[] rects = textDrawer.getDrawTextRects();
        Rect[] toatlTextRects = textDrawer.getBoundsTextRects();

        Rect contentRect = textDrawer.getContentRect();

        for(int i=0;i<rects.length&& i<animText.getCharSize();i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            int x = rects[i].left - toatlTextRects[i].left;
            int y = rects[i].top - toatlTextRects[i].top;
            charAnim.setX(x);
            charAnim.setY(y);
        }
        animText.initAnimText(contentRect.width(),contentRect.height());
    }
    //设置排版风格,文字动画要完整播放需要更新大小，更新排版后需要更新文字大小信息
    public void setTextAlign(TextDrawer.TEXTALIGN textAlign) {
        textDrawer.setTextAlign(textAlign);
        // Rebuilds the characters because alignment changes where each character's rect lies.
        changeTextContext(charSequence);
    }
    //返回排版风格
    public TextDrawer.TEXTALIGN getTextAlign() {
        return textDrawer.getTextAlign();
    }

    @Override
    public void draw(Canvas canvas, long currentPostion) {
        // Nothing is drawn outside the inclusive range from startTime to endTime.
        if (startTime > currentPostion || currentPostion > endTime) {
            return;
        }
        Matrix matrix;
        // While the sticker is being moved, the matrix comes from getPreviousStickerLocation
        // instead of getShowMatrix.
        if(isChangeLocation){
            matrix = getPreviousStickerLocation(currentPostion).matrix;
        }else{
            matrix = getShowMatrix(currentPostion);
        }

        float degree=0;
        float scale=1;
        //读取Sticker的matrix
        float values[] = new float[9];
        matrix.getValues(values);
        float[] point = new float[]{0,0};
        // Mapping the origin gives the translation, the point where the text's top-left corner
        // lands.
        matrix.mapPoints(point);
        //计算缩放比例
        scale = (float) Math.sqrt(values[0] * values[0] + values[3] * values[3]);
        //计算旋转角度
        degree = (float) Math.round(Math.atan2(values[1], values[0]) * (180 / Math.PI));
        //保存原始画布
        int oldCount = canvas.save();
        // Translate, then scale, then rotate about the mapped origin rebuilds the sticker
        // transform from these three parts only; any skew in the matrix is not reproduced.
        canvas.translate(point[0], point[1]);
        canvas.scale(scale, scale, 0, 0);
        canvas.rotate(-degree, 0, 0);

        // Clips to the content box grown by offset on each side, in the sticker's local
        // coordinates.
        if(animText.isClip){
            canvas.clipRect(-offset, -offset, getWidth()+offset, getHeight()+offset);
        }
        animText.onDraw(canvas, currentPostion);
        //恢复原始画布
        canvas.restoreToCount(oldCount);

        // The border is drawn after the restore, on the untransformed canvas, because drawBorder
        // maps its corners through the full matrix itself.
        if (isShowBorder) {
            drawBorder(canvas,matrix,getWidth(),getHeight());
        }
    }

    @Override
    protected void drawBorder(Canvas canvas, Matrix matrix, int width, int height) {
        //计算边框四个角的位置
        points[0] = -offset;
        points[1] = -offset;
        points[2] = width+offset;
        points[3] = -offset;

        points[4] = width+offset;
        points[5] = height+offset;
        points[6] = -offset;
        points[7] = height+offset;

        // Maps all four corners in place into canvas coordinates, so the lines and button rects
        // below are in screen space.
        matrix.mapPoints(points);
        canvas.drawLine(points[0],points[1],points[2],points[3],paint);
        canvas.drawLine(points[2],points[3],points[4],points[5],paint);
        canvas.drawLine(points[4],points[5],points[6],points[7],paint);
        canvas.drawLine(points[0],points[1],points[6],points[7],paint);

        //画控制按钮
        Drawable cancel = context.getResources().getDrawable(R.mipmap.img_sticker_move);

        //图标高为24dp,宽为24dp
        int iconHeigth = DensityUtil.dp2px(context,24);
        // Each button rect is a 24dp square centred on a mapped corner and is kept for touch
        // handling.
        int iconWidth = iconHeigth;
        //记录按钮区域，当点击时使用
        //矩形左上角的编辑按钮区域
        btnEditRect.set((int)points[0]-iconHeigth/2,(int)points[1]-iconWidth/2,(int)points[0]+iconHeigth/2
                ,(int)points[1]+iconWidth/2);
        //矩形右上角的取消按钮区域
        btnCancelRect.set((int)points[2]-iconWidth/2,(int)points[3]-iconHeigth/2,(int)points[2]+iconWidth/2
                ,(int)points[3]+iconHeigth/2);
        //矩形右下角的控制按钮区域
        btnCtrlRect.set((int)points[4]-iconWidth/2,(int)points[5]-iconHeigth/2,
                (int)points[4]+iconWidth/2,(int)points[5]+iconHeigth/2);
        //设置图标区域
        cancel.setBounds(btnCtrlRect);
        // Only the bottom-right control rect gets an icon drawn; the edit and cancel rects are
        // recorded but not drawn here.
        cancel.draw(canvas);
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long currentPostion) {
        if (startTime > currentPostion || currentPostion > endTime) {
            return;
        }

        // The show matrix is copied so that postScale does not change the sticker's own matrix.
        Matrix scalaMatrix = new Matrix(this.getShowMatrix(currentPostion));

        // Ratio of the output canvas to the preview width; for example a preview width of 720 and
        // a canvas width of 1080 give 1.5. The cast makes this a float division.
        float multip = (float) canvas.getWidth()/ canvasWidth;
        scalaMatrix.postScale(multip,multip);

        float degree=0;
        float scale=1;
        //读取Sticker的matrix
        float values[] = new float[9];
        scalaMatrix.getValues(values);
        float[] point = new float[]{0,0};
        scalaMatrix.mapPoints(point);
        //计算缩放比例
        scale = (float) Math.sqrt(values[0] * values[0] + values[3] * values[3]);
        //计算旋转角度
        degree = (float) Math.round(Math.atan2(values[1], values[0]) * (180 / Math.PI));
        //保存原始画布
        int oldCount = canvas.save();
        canvas.translate(point[0], point[1]);
        canvas.scale(scale, scale, 0, 0);
        canvas.rotate(-degree, 0, 0);

        if(animText.isClip){
            canvas.clipRect(-offset, -offset, getWidth()+offset, getHeight()+offset);
        }
        // Unlike draw, this path draws no border and ignores isChangeLocation.
        animText.onDraw(canvas, currentPostion);
        //恢复原始画布
        canvas.restoreToCount(oldCount);

    }

    //设置影子风格
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        // Like the other style setters, stores the value and then applies it to every current
        // CharAnim; characters built later get it when changeTextContext applies the stored values
        // again.
        this.shadowAlign=shadowAlign;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setPaintShadowLayer(shadowAlign);
        }
    }
    //设置文字颜色
    public void setTextColor(int textColour) {
        this.textColour=textColour;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setColor(textColour);
        }
    }
    //设置阴影颜色
    public void setShadowColor(int shadowColour) {
        this.shadowColour=shadowColour;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setShadowColor(shadowColour);
        }
    }
    //设置阴影大小
    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow=radiusShadow;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setRadiusShadow(radiusShadow);
        }
    }
    //设置字体
    public void setTypeface(Typeface tf) {
        this.typeface=tf;
        // The typeface goes to the drawer first, so updateCharSize reads rects for the new font
        // before each character gets the typeface.
        textDrawer.setTypeface(tf);
        //字体变化需要更新大小,如果字体有变化则需要更新文字的大小信息
        updateCharSize();
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setTypeface(tf);
        }
    }
    //返回字体
    public Typeface getTypeface() {
        return typeface;
    }
    //返回阴影风格
    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }
    //返回文字颜色
    public int getTextColor() {
        return textColour;
    }
    //返回阴影颜色
    public int getShadowColor() {
        return shadowColour;
    }
    //设置边框颜色
    public void setBorderColor(int borderColour) {
        this.borderColour=borderColour;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setBorderColor(borderColour);
        }
    }
    //返回边框颜色
    public int getBorderColor() {
        return borderColour;
    }
    //是否使用边框
    public boolean isUseBorder() {
        return isUseBorder;
    }
    //设置是否使用边框
    public void setUseBorder(boolean useBorder) {
        isUseBorder = useBorder;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setUseBorder(this.isUseBorder);
        }
    }

    //将每个字符设为默认状态
    public void showDefaultCharAnim() {
        // Puts each current character into the default state defined by the current AnimText.
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            animText.iniDefaultCharAnimState(charAnim);
        }
    }
    //返回原始文本
    public CharSequence getCharSequence() {
        return charSequence;
    }
    //返回阴影大小
    public float getRadiusShadow() {
        return radiusShadow;
    }
    //返回动画文本
    public AnimText getAnimText() {
        return animText;
    }
    //设置动画文本
    public void setAnimText(AnimText animText) {
        // Replaces the AnimText without rebuilding characters or copying start and end times into
        // it.
        this.animText = animText;
    }
    //返回文字渲染
    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    public void setTextDrawer(TextDrawer textDrawer) {
        this.textDrawer = textDrawer;
    }
    //Sticker区域
    @Override
    public int getWidth() {
        // Width and height come from the drawer's content box and do not include offset.
        Rect rect = textDrawer.getContentRect();
        return rect.width();
    }
    //Sticker区域
    @Override
    public int getHeight() {
        Rect rect = textDrawer.getContentRect();
        return rect.height();
    }
    //开始时间
    @Override
    public void setStartTime(long startTime) {
        // Keeps the AnimText timing in step with the sticker.
        super.setStartTime(startTime);
        animText.setStartTime(startTime);
    }
    //结束时间
    @Override
    public void setEndTime(long endTime) {
        // Keeps the AnimText end time in step with the sticker.
        super.setEndTime(endTime);
        animText.setEndTime(endTime);
    }

    @Override
    public AnimTextStickerMemento createMemento() {
        AnimTextStickerMemento memento = new AnimTextStickerMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);
        memento.setTouchType(touchType);
        memento.setImageType(imageType);
        memento.setSrcFilePath(srcFilePath);

        for (StickerShowState locationRect:locationList){
            memento.addLocationMemento(locationRect.createMemento());
        }
        // touchPathMap may be null here; each entry is saved as its time key plus the point's x
        // and y.
        if(touchPathMap !=null){
            Map<Long,PointF> pointDelayTimeFMap = touchPathMap;
            for (Map.Entry<Long, PointF> entry : pointDelayTimeFMap.entrySet()) {
                memento.addTouchPath(entry.getKey(),entry.getValue().x,entry.getValue().y);
            }
        }
        // A null text is saved as no text at all.
        if(charSequence!=null){
            memento.setCharSequence(charSequence.toString());
        }
        memento.setShadowAlign(shadowAlign);
        memento.setAlign(this.getTextAlign());
        memento.setTextColor(this.textColour);
        memento.setShadowColor(this.shadowColour);
        memento.setBorderColor(this.borderColour);
        memento.setRadiusShadow(this.radiusShadow);
        memento.setUseBorder(this.isUseBorder);
        // A font is saved by name: the typeface's index in InstaTextView's list is used as an
        // index into FontManager's resources. "Default" is saved when there is no typeface or it
        // is not in the list.
        FontManager manager = FontManager.getInstance();
        if(typeface!=null){
            int typeIndex = InstaTextView.getTfList().indexOf(typeface);
            if(typeIndex!=-1){
                memento.setFontName(manager.getRes(typeIndex).getName());
            }else{
                memento.setFontName("Default");
            }
            Log.i("MyData", "createMemento " + memento.getFontName() + " index " + typeIndex + " type " + typeface);
        }else{
            memento.setFontName("Default");
        }

        // AnimText classes not named in this chain, such as BorderChaseAnimText and
        // Camera3DAnimText, leave the memento's type unset.
        if (animText instanceof DefaultAnimText) {
            memento.setAnimTextType(AnimTextType.DEFAULT);
        } else if (animText instanceof FaderAnimText) {
            memento.setAnimTextType(AnimTextType.FADER);
        } else if (animText instanceof FallAnimText) {
            memento.setAnimTextType(AnimTextType.FALL);
        } else if (animText instanceof HorTranAnimText) {
            memento.setAnimTextType(AnimTextType.HOR_TRAN);
        } else if (animText instanceof JumpAnimText) {
            memento.setAnimTextType(AnimTextType.JUMP);
        } else if (animText instanceof RevealAnimText) {
            memento.setAnimTextType(AnimTextType.REVEAL);
        } else if (animText instanceof VerTranAnimText) {
            memento.setAnimTextType(AnimTextType.VER_TRAN);
        } else if (animText instanceof PopUpAnimText) {
            memento.setAnimTextType(AnimTextType.POPUP);
        } else if (animText instanceof SkewAnimText) {
            memento.setAnimTextType(AnimTextType.SKEW);
        } else if (animText instanceof HypercolorAnimText) {
            memento.setAnimTextType(AnimTextType.COLOR);
        }

        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Other memento types are ignored.
        if (memento instanceof AnimTextStickerMemento) {
            AnimTextStickerMemento stickerMemento = (AnimTextStickerMemento) memento;
            canvasWidth = stickerMemento.getCanvasWidth();
            canvasHeight = stickerMemento.getCanvasHeight();
            touchType = stickerMemento.getTouchType();
            imageType = stickerMemento.getImageType();
            srcFilePath = stickerMemento.getSrcFilePath();

            List<StickerShowStateMemento> locationMementoList = stickerMemento.getLocationMementos();
            // Cleared before refilling, so a restore replaces the stored locations instead of
            // appending to them.
            locationList.clear();
            for (StickerShowStateMemento locationMemento:locationMementoList){
                StickerShowState stickerShowState = new StickerShowState();
                stickerShowState.restoreFromMemento(locationMemento);
                locationList.add(stickerShowState);
            }

            touchPathMap.clear();
            if(stickerMemento.getStickerPoints()!=null){
                for (TouchVideoStickerMemento.StickerPoint p:stickerMemento.getStickerPoints()){
                    touchPathMap.put(p.time,new PointF(p.x,p.y));
                }
            }

            Class<? extends AnimText> animTextClass = null;
            // Maps each type back to the same class that createMemento maps from.
            switch (stickerMemento.getAnimTextType()) {
                case DEFAULT:
                    animTextClass = DefaultAnimText.class;
                    break;
                case FADER:
                    animTextClass = FaderAnimText.class;
                    break;
                case FALL:
                    animTextClass = FallAnimText.class;
                    break;
                case HOR_TRAN:
                    animTextClass = HorTranAnimText.class;
                    break;
                case JUMP:
                    animTextClass = JumpAnimText.class;
                    break;
                case REVEAL:
                    animTextClass = RevealAnimText.class;
                    break;
                case VER_TRAN:
                    animTextClass = VerTranAnimText.class;
                    break;
                case SKEW:
                    animTextClass = SkewAnimText.class;
                    break;
                case COLOR:
                    animTextClass = HypercolorAnimText.class;
                    break;
                case POPUP:
                    animTextClass = PopUpAnimText.class;
                    break;
            }

            // 文字
            setTextContext(stickerMemento.getCharSequence(), animTextClass);

            // The times are set after setTextContext so that the newly created animText also
            // receives them.
            setStartTime(stickerMemento.getStartTime());
            setEndTime(stickerMemento.getEndTime());

            FontManager manager = FontManager.getInstance();
            String curName = stickerMemento.getFontName();
            // A font name is resolved to a FontManager index, and that index picks the typeface
            // from InstaTextView's list only if it is within its size.
            if(curName!=null&&!curName.equals("Default")){
                FontRes res = (FontRes) manager.getRes(curName);
                if(res!=null){
                    int index = manager.indexOf(res);
                    if(index!=-1&&index< InstaTextView.getTfList().size()){
                        setTypeface(InstaTextView.getTfList().get(index));
                    }
                }
            }

            setPaintShadowLayer(stickerMemento.getShadowAlign());
            // setTextAlign rebuilds the characters and pushes the stored values again, so the
            // setters after it then apply the restored colors, border and shadow size.
            setTextAlign(stickerMemento.getAlign());
            setTextColor(stickerMemento.getTextColor());
            setShadowColor(stickerMemento.getShadowColor());
            setBorderColor(stickerMemento.getBorderColor());
            setRadiusShadow(stickerMemento.getRadiusShadow());
            setUseBorder(stickerMemento.isUseBorder());
        }
    }
}
