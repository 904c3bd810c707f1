/*
 * Lets the user scrub a project's timeline while placing a sticker. It shows a horizontal strip of
 * 11 thumbnails, a cursor over it, and a bar marking the span where the sticker is shown. setData
 * supplies the sticker, project and part, builds the thumbnail adapter and, after a 100 ms delay,
 * places the cursor and the bar. setProgress then moves the cursor from playback, while a drag on
 * the cursor changes playTime itself and reports it through onPlaySeek. Both positions scale a
 * time by the recycler's current width and shift it by padding.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.widgets.adapters.PreviewAdapter;

import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class EditorStickerView extends FrameLayout {

    private RecyclerView recyclerView;
    private PreviewAdapter adapter;
    private ProjectData videoProject;
    private VideoPart videoPart;
    private VideoSticker videoSticker;
    /**
     * Given in dp here and converted to pixels once in iniView, as are cursorWidth and
     * cursorHeight; it is added to every cursor and bar position.
     */
    private int padding = 5;
    /**
     * True while a cursor drag is in progress; setProgress ignores playback times then, so they do
     * not pull the cursor away from the finger.
     */
    boolean touchFlag = false;
    private float touchX;
    private long playTime;
    private RectF cursorRect;
    private RectF cursorTouchRect;
    private View cursor;
    private int cursorWidth = 6;
    private int cursorHeight = 50;
    private double totalTime;

    private View showTimeView;
    private EditTouchStickerListener listener;
    /**
     * Recycler width cached by updateCursor and read by the drag handler to turn pixels into time.
     */
    private int viewWidth;
    private Handler handler = new Handler();

    public interface EditTouchStickerListener{
        void onPlaySeek(long playTime);
        void cancelAddSticker(VideoSticker videoSticker);
        void reTextEdit(VideoSticker videoSticker);
    }


    public EditorStickerView(@NonNull Context context) {
        super(context);
        iniView();
    }

    /**
     * 初始化
     */
    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_editor_touch_sticker, this, true);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoSticker==null||listener==null){
                    return;
                }
                listener.cancelAddSticker(videoSticker);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        showTimeView = findViewById(R.id.show_sticker_time_view);
        cursor = findViewById(R.id.cursor);
        padding = DensityUtil.dpToPx(getContext(), padding);
        cursorWidth = DensityUtil.dpToPx(getContext(), cursorWidth);
        cursorHeight = DensityUtil.dpToPx(getContext(), cursorHeight);
        cursorRect =new RectF();
        cursorTouchRect =new RectF();
        findViewById(R.id.touch_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A drag starts only if the press lands on the cursor widened by 6 dp on each
                // side, which makes the thin cursor easier to hit.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    int touchSize = DensityUtil.dpToPx(getContext(),6);
                    cursorTouchRect.set(cursorRect);
                    cursorTouchRect.left -= touchSize;
                    cursorTouchRect.right += touchSize;
                    if(cursorTouchRect.contains(motionEvent.getX(),motionEvent.getY())){
                        touchFlag = true;
                        touchX = motionEvent.getX();
                    }
                    else touchFlag = false;
                }
                else if(motionEvent.getAction()==MotionEvent.ACTION_MOVE){
                    touchFlag = true;
                    float noW = motionEvent.getX();
                    // The pixel delta becomes a time delta in totalTime's units: with viewWidth
                    // 1000 and totalTime 20000, a 50 px move adds 1000. It is applied only if the
                    // result stays from 0 up to below totalTime, and touchX advances only then, so
                    // a move past either end is measured from the last accepted point.
                    double showTime = (noW - touchX)/viewWidth*totalTime;
                    if (0<=playTime+showTime&&playTime+showTime<totalTime) {
                        playTime += showTime;
                        touchX = noW;
                        if(listener!=null) listener.onPlaySeek(playTime);
                    }
                }
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    touchFlag = false;
                }
                updateCursor();
                // Returning true keeps the gesture's later events arriving while dragging; an up
                // event or a press off the cursor returns false.
                return touchFlag;
            }
        });

        findViewById(R.id.btn_reedit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoSticker==null||listener==null){
                    return;
                }
                listener.reTextEdit(videoSticker);
            }
        });
    }
    public void showRedit(){
        findViewById(R.id.btn_reedit).setVisibility(VISIBLE);
    }
    public void hideRedit(){
        findViewById(R.id.btn_reedit).setVisibility(GONE);
    }

    public void setData(VideoSticker sticker, ProjectData project, VideoPart part,long time){
        videoProject = project;
        videoPart = part;
        videoSticker = sticker;
        // Border on and alpha animation off while this editor is open; release restores both.
        videoSticker.setShowBorder(true);
        videoSticker.setShowAlphaAnim(false);
        playTime = time;
        if(videoPart!=null) {
            adapter = new PreviewAdapter(getContext(),videoPart ,videoPart.getSource().getFps());
            // The screen width minus both paddings is split into 11 integer parts, e.g. (1080 -
            // 30) / 11 = 95 px when padding is 15 px.
            int w = (DensityUtil.getScreenWidth(getContext())-padding*2)/11;
            adapter.setThumbWidth(w);
            adapter.setThumbHeight(DensityUtil.dpToPx(getContext(),40));
            adapter.setThumbCount(11);
            recyclerView.setAdapter(adapter);
        }
        totalTime = Math.round(project.getDuration());

        // Deferred because both updateCursor and updateStickerTime scale by
        // recyclerView.getWidth(), which is 0 before the view is laid out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCursor();
                EditorStickerView.this.invalidate();
            }
        },100);
    }

    public void setProgress(long time){
        if(!touchFlag) {
            playTime = time;
            updateCursor();
        }
        // Runs even during a drag, so the sticker bar is re-laid through the invalidate override.
        EditorStickerView.this.invalidate();
    }


    public void updateStickerTime(){
        float width = recyclerView.getWidth();
        // Start and duration become fractions of the project duration, then pixels: width 1000,
        // start 2000, duration 4000 and project 20000 put the bar at 100 + padding, 200 px wide.
        // It reads videoSticker and videoProject, so setData must have run.
        double stickerWidth  = (double)videoSticker.getDuration()/videoProject.getDuration();
        double stickerLeft  = (double)videoSticker.getStartTime()/videoProject.getDuration();
        stickerWidth  *= width;
        stickerLeft *= width;
        int w = (int)Math.round(stickerWidth);
        int x = (int)Math.round(stickerLeft) + padding;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) showTimeView.getLayoutParams();
        layoutParams.leftMargin=x;
        layoutParams.width=w;
        showTimeView.setLayoutParams(layoutParams);
    }
    @Override
    public void invalidate() {
        super.invalidate();
        updateStickerTime();
    }

    public void release(){
        if(adapter!=null){
            adapter.release();
        }
        if (videoSticker!=null){
            videoSticker.setShowBorder(false);
            videoSticker.setShowAlphaAnim(true);
            Log.i("MyData","videoSticker release");
        }

    }

    public void updateCursor(){
        viewWidth = recyclerView.getWidth();
        // playTime over totalTime is a double fraction of the width: padding 15, width 1000,
        // playTime 5000, totalTime 20000 give a centre of 265, and an 18 px cursor gets leftMargin
        // 256. cursorRect keeps this box for the touch hit test.
        float cursorLeft  = padding + (float)(playTime/totalTime)*viewWidth;
        float left = cursorLeft - cursorWidth / 2;
        float right = cursorLeft + cursorWidth / 2;
        cursorRect.set(left,0, right,cursorHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cursor.getLayoutParams();
        layoutParams.leftMargin = Math.round(cursorRect.left);
        cursor.setLayoutParams(layoutParams);
    }

    public void setListener(EditTouchStickerListener listener) {
        this.listener = listener;

    }
}
