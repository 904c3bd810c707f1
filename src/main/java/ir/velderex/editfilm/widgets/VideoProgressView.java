/*
 * Shows a project's video parts as a horizontal strip and keeps a pixel scroll offset, nowMove, in
 * step with playback. During playback, setProgress and alignmentProgress turn a part index and a
 * time into a pixel offset and scroll the strip to it. In preview mode, user scrolls add to
 * nowMove, and adjustNowPlayFrame turns that offset back into a global frame number for the
 * listener. Each part is paired with a PartShowHandler that loads on one shared single-thread
 * executor. Deletes, indexed inserts and drag moves change the project's part list and
 * partShowList together. initialize must run before the editing methods, and release ends the
 * executor.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.activity.VideoActivity;
import ir.velderex.editfilm.widgets.adapters.PartAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.ProjectData;

public class VideoProgressView extends FrameLayout {
    /**
     * Holds one handler per displayed part, in the same order as the strip. It is null until
     * initialize runs, which the null checks below rely on.
     */
    private List<PartShowHandler> partShowList;

    private RecyclerView recyclerView;
    private LinearLayoutManager manager;

    private ProjectData project;

    //已经移动的距离
    private int nowMove;

    /**
     * Single worker thread shared by every PartShowHandler. release shuts it down and sets it to
     * null.
     */
    private ExecutorService executorService;

    private VideoActivity activity;

    private VideoProgressListener listener;

    /**
     * Created when the view is constructed, so runnables posted to it run on the constructing
     * thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Handed to every PartShowHandler. A finished load is posted through handler, so the adapter
     * refresh runs on the view's thread whichever thread reports the load.
     */
    private PartShowHandler.LoadListener loadListener = new PartShowHandler.LoadListener() {

        @Override
        public void loadedFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    partAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    public VideoProgressView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }


    private void iniView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_progress, this, true);

        executorService = Executors.newSingleThreadExecutor();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        // Outside preview mode, a touch re-reports the frame at the current offset. Returning
        // false lets the RecyclerView still scroll normally.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!activity.getPlayView().isPreview()) {
                    adjustNowPlayFrame(nowMove);
                }
                return false;
            }
        });

        // Tracks user scrolling only in preview mode and only while no delete is repositioning the
        // strip. nowMove follows dx but is clamped at 0.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            long lsatTime = 0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (delMoveFlag) {
                    return;
                }
                if (!activity.getPlayView().isPreview()) {
                    return;
                }

                nowMove += dx;

                if (nowMove < 0) {
                    nowMove = 0;
                }

                // Frame lookups happen at most once per 120 ms. nowMove is still updated on every
                // event above, so the next lookup uses the latest offset.
                if (System.currentTimeMillis() - lsatTime <= 120) {
                    return;
                }

                // skipAUTOMove is set by addSplitVideoPart while it scrolls programmatically, so
                // those scrolls report no frames.
                if (!skipAUTOMove) {
                    if (!delMoveFlag) {
                        adjustNowPlayFrame(nowMove);
                    }
                }

                lsatTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * Binds a project: resets the offset, builds one handler per existing part, and installs a new
     * adapter and drag helper. The listener is copied into the adapter here, so setListener must
     * come first for item clicks to reach it.
     */
    public void initialize(ProjectData project) {
        this.project = project;
        this.nowMove = 0;

        partShowList = new ArrayList<>();


        for (VideoPart videoPart : project.getVideoParts()) {
            PartShowHandler partShowHandler = new PartShowHandler(getContext(), videoPart, executorService, loadListener);
            partShowList.add(partShowHandler);
        }
        partAdapter = new PartAdapter(getContext(), partShowList);
        recyclerView.setAdapter(partAdapter);

        partAdapter.setOnItemClickListener(listener);

        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);

    }

    private PartAdapter partAdapter;

    /**
     * Blocks frame reporting from the scroll listener during the programmatic scroll in
     * addSplitVideoPart.
     */
    private boolean skipAUTOMove;
    /**
     * Stays true for 800 ms after delVideoPart starts. While it is set, the scroll listener
     * ignores every event, so nowMove changes only through delVideoPart's own runnables.
     */
    private boolean delMoveFlag;

    /**
     * Removes a part from both lists, rewinds the strip to 0, then scrolls to where the next part
     * now starts. Example with widths 300, 200 and 400: deleting the middle part sums 300 before
     * it, so the strip lands at 300; deleting the last part lands at 0.
     */
    public void delVideoPart(VideoPart videoPart) {
        delMoveFlag = true;
        // Computed before removal, since the index and the count change afterwards.
        boolean isLast = project.indexOfVideoPart(videoPart) == project.getVideoPartCount() - 1;

        if (partShowList.size() > 0) {
            // Rewinds while the old widths still apply, putting the strip at offset 0.
            recyclerView.scrollBy(-nowMove, 0);
        }


        project.removeVideoPart(videoPart);

        Iterator<PartShowHandler> it = partShowList.iterator();
        int move = 0;
        while (it.hasNext()) {
            PartShowHandler partShowHandler = it.next();
            if (partShowHandler.getVideoPart() == videoPart) {
                partShowHandler.release();
                it.remove();
                break;
            }

            // Only the widths of parts before the deleted one are summed, because the loop breaks
            // on the match.
            move += partShowHandler.getWidth();
        }

        final int finalMove = isLast ? 0 : move;

        partAdapter.notifyDataSetChanged();

        // Scrolls after 400 ms, once the refresh above has been posted. delMoveFlag stays set
        // until 800 ms, so the onScrolled call caused by this scrollBy does not add to nowMove a
        // second time.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nowMove = finalMove;
                Log.i("MyData", " now move " + nowMove);
                if (nowMove != 0)
                    recyclerView.scrollBy(nowMove, 0);
                adjustNowPlayFrame(nowMove);
            }
        }, 400);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delMoveFlag = false;
            }
        }, 800);

    }

    /**
     * Inserts into the project and the strip at the same index. A full refresh follows 400 ms
     * after the single-item insert notification.
     */
    public void addVideoPart(int index, VideoPart videoPart) {
        if (videoPart == null) {
            return;
        }
        project.insertVideoPart(index, videoPart);

        partShowList.add(index, new PartShowHandler(getContext(), videoPart, executorService, loadListener));

        partAdapter.notifyItemInserted(index + 1);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                partAdapter.notifyDataSetChanged();
            }
        }, 400);
    }

    /**
     * Appends only to partShowList and the adapter; the project's part list is not changed here.
     * Returns quietly if initialize has not run.
     */
    public void addVideoPart(VideoPart videoPart) {
        if (videoPart == null) {
            return;
        }
        if (partShowList == null) {
            return;
        }
        int index = partShowList.size();

        partShowList.add(index, new PartShowHandler(getContext(), videoPart, executorService, loadListener));

        partAdapter.notifyItemInserted(partShowList.size() + 1);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                partAdapter.notifyDataSetChanged();
            }
        }, 400);
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void updatePartShowHandler(int index) {
        if (index < 0 || index >= partShowList.size()) {
            return;
        }
        partShowList.get(index).update();
    }

    /**
     * Inserts a part at index and moves the strip to that part's start. x sums the widths of the
     * parts before index; for example, widths 300 and 200 before index 2 give x = 500. The strip
     * is rewound by nowMove and then advanced by x. nowMove is set to x after 250 ms, and
     * skipAUTOMove keeps these scrolls from reporting frames.
     */
    public void addSplitVideoPart(int index, VideoPart videoPart) {
        if (videoPart == null) {
            return;
        }
        project.insertVideoPart(index, videoPart);

        partShowList.add(index, new PartShowHandler(getContext(), videoPart, executorService, loadListener));

        partAdapter.notifyDataSetChanged();

        int x = 0;
        for (int i = 0; i < index; i++) {
            x += partShowList.get(i).getWidth();
        }


        notifyDataChanged();

        skipAUTOMove = true;

        recyclerView.scrollBy(-nowMove, 0);
        recyclerView.scrollBy(x, 0);


        final int newMove = x;

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nowMove = newMove;
                skipAUTOMove = false;
            }
        }, 250);

    }

    /**
     * Lets the adapter select its first part, then reports part 0 to the listener as if it were
     * clicked. Does nothing before initialize or without a listener.
     */
    public void clickFirstPart() {
        if (partAdapter == null) {
            return;
        }
        if (listener == null) {
            return;
        }

        PartAdapter.PartHolder holder = partAdapter.clickFirstPart();

        if (holder != null) {
            listener.onItemClick(holder, project.getVideoPart(0), 0);
        }

    }

    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Playback-driven scrolling, skipped in preview mode. The target is the widths of earlier
     * parts plus the played fraction of this part's width. With widths 300 and 200, index 1 and
     * progress at half its length, moveTo = 300 + 100 = 400. Only forward moves of at least 1 px
     * scroll the strip.
     */
    public void setProgress(double progress, int index) {

        if (partShowList == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        if (activity.getPlayView() == null) {
            return;
        }

        if (activity.getPlayView().isPreview()) {
            return;
        }


        if (index >= partShowList.size()) {
            return;
        }

        PartShowHandler partShowHandler = partShowList.get(index);

        float percentage = (float) (progress / partShowHandler.getLengthInTime());

        float moveTo = partShowHandler.getWidth() * percentage;

        for (int i = 0; i < index; i++) {
            moveTo += partShowList.get(i).getWidth();
        }

        float movedis = moveTo - nowMove;


        if (movedis >= 1) {
            int di = Math.round(movedis);
            recyclerView.scrollBy(di, 0);
            // nowMove is updated here because the scroll listener only tracks scrolling in preview
            // mode.
            nowMove += di;
        }

    }

    /**
     * Computes the same target as setProgress but runs in either mode and also scrolls backwards.
     * It then sets nowMove to the rounded target so the two stay equal.
     */
    public void alignmentProgress(double progress, int index) {
        if (partShowList == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        if (activity.getPlayView() == null) {
            return;
        }

        if (index >= partShowList.size()) {
            return;
        }

        PartShowHandler partShowHandler = partShowList.get(index);

        float percentage = (float) (progress / partShowHandler.getLengthInTime());

        float moveTo = partShowHandler.getWidth() * percentage;

        for (int i = 0; i < index; i++) {
            moveTo += partShowList.get(i).getWidth();
        }

        float movedis = moveTo - nowMove;


        if (Math.abs(movedis) >= 1) {
            int di = Math.round(movedis);
            recyclerView.scrollBy(di, 0);
            nowMove = Math.round(moveTo);
        }
    }

    public void setListener(VideoProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Extends the adapter's item-click callback with the frame-number report sent by
     * adjustNowPlayFrame.
     */
    public interface VideoProgressListener extends PartAdapter.OnItemClickListener {
        void moveFrameNumber(int frameNumber);
    }

    /**
     * Relies on nowMove matching the strip's actual scroll offset.
     */
    public void moveToStart() {
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }

    public List<PartShowHandler> getPartShowList() {
        return partShowList;
    }

    public int getNowMove() {
        return nowMove;
    }

    //---------------移动部分-------------

    private ItemTouchHelper touchHelper;

    /**
     * Long-press dragging is disabled in the callback below, so drags start only here. initialize
     * must have created touchHelper.
     */
    public void movePart(PartAdapter.PartHolder holder) {
        touchHelper.startDrag(holder);
    }


    //----------------设置帧预览位置------------------------
    private void adjustNowPlayFrame(int nowMove) {
        if (partShowList == null) {
            return;
        }

        // Adds part widths until reaching the part that contains nowMove, then adds the
        // proportional frames inside it to the frames of all earlier parts. Example: widths 300
        // and 200, frame lengths 90 and 60, nowMove 400. The first part ends at 300 and
        // contributes 90 frames. The second spans 300 to 500, so half of 60 adds 30, giving frame
        // 120. An offset past the last part reports nothing.
        int endPosition = 0;

        int frameNumber = 0;

        for (int i = 0; i < partShowList.size(); i++) {
            PartShowHandler ps = partShowList.get(i);
            endPosition += ps.getWidth();
            // Because the test is >=, an offset exactly on a boundary maps to the end of the
            // earlier part.
            if (endPosition >= nowMove) {
                int startPosition = endPosition - ps.getWidth();
                float percentage = (float) (nowMove - startPosition) / ps.getWidth();

                int moveFrame = Math.round(ps.getFrameLength() * percentage);

                frameNumber += moveFrame;

                if (frameNumber < 0) {
                    frameNumber = 0;
                }

                if (listener != null) {
                    listener.moveFrameNumber(frameNumber);
                }
                return;
            }

            frameNumber += ps.getFrameLength();
        }
    }

    /**
     * Requires initialize to have created the adapter.
     */
    public void cancelSelectPart() {
        partAdapter.hideSeletPart();
    }

    public void notifyDataChanged() {
        if (partAdapter != null) {
            partAdapter.notifyDataSetChanged();
        }
    }

    //----------------------itemTouch事件---------

    private ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.Callback() {
        // Long-press drag is off; movePart starts drags instead.
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        // Only part holders are accepted as drop targets, so other item types in the adapter never
        // take part in a swap.
        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            if(current instanceof PartAdapter.PartHolder && target instanceof PartAdapter.PartHolder) {
                return true;
            }else{
                return false;
            }
        }

        // Uses the holder's position field: the first part may only move right and the last only
        // left. A lone part has position 0 and gets RIGHT/END. Non-part holders get no movement at
        // all.
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof PartAdapter.PartHolder) {
                PartAdapter.PartHolder drag = (PartAdapter.PartHolder) viewHolder;

                final int dragFlags;
                final int swipeFlags;
                if (drag.position == 0) {
                    dragFlags = ItemTouchHelper.RIGHT;
                } else if (drag.position == partShowList.size() - 1) {
                    dragFlags = ItemTouchHelper.LEFT;
                } else {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }

                if (drag.position == 0) {
                    swipeFlags = ItemTouchHelper.END;
                } else if (drag.position == partShowList.size() - 1) {
                    swipeFlags = ItemTouchHelper.START;
                } else {
                    swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                }
                return makeMovementFlags(dragFlags, swipeFlags);
            } else {
                return 0;
            }
        }

        // Adapter positions are one ahead of list indexes, and positions 0 and getItemCount()-1
        // are rejected, so only part rows move. Example: dragging row 2 over row 1 swaps indexes 1
        // and 0 in the project and in partShowList, then reports rows 2 and 1 to the adapter.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            int fromPosition = current.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            if (fromPosition < 1 || fromPosition > partAdapter.getItemCount() - 2) {
                return true;
            }

            if (toPosition < 1 || toPosition > partAdapter.getItemCount() - 2) {
                return true;
            }

            fromPosition --;
            toPosition --;

            if (fromPosition < partShowList.size() && toPosition < partShowList.size()) {
                Collections.swap(project.getVideoParts(), fromPosition, toPosition);
                Collections.swap(partShowList, fromPosition, toPosition);


                fromPosition ++;
                toPosition ++;

                partAdapter.onItemMove(fromPosition, toPosition);
            }

            // After a swap, the unchanged offset may fall in a different part, so the frame is
            // reported again.
            adjustNowPlayFrame(nowMove);
            return true;
        }

        // Passes the holder's adapter position to the adapter; this callback changes neither list
        // itself.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            partAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        // Shows the move state while dragging and hides it once the drag returns to idle.
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                partAdapter.showMovePart();
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                partAdapter.hideMovePart();
            }
        }
    };


    /**
     * Must be the last call, because the executor is set to null and every new handler is created
     * with it.
     */
    public void release() {
        if (partAdapter != null) {
            partAdapter.release();
        }

        if (partShowList != null) {
            for (PartShowHandler partShowHandler : partShowList) {
                partShowHandler.release();
            }
            partShowList.clear();
        }

        executorService.shutdown();
        executorService = null;
    }
}
