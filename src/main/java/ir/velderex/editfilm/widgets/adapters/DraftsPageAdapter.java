/*
 * Supplies pages to a ViewPager, where each page is a prebuilt three-column RecyclerView grid
 * holding one sublist of either project drafts or, in studio mode, saved videos. updateContent
 * builds one grid per sublist and must run before the pager asks for pages, because
 * instantiateItem only looks up the view already built for that index. Each grid's DraftsAdapter
 * reports edits, deletes, sharing and playback through a HomeAdapterListener that forwards them to
 * the DraftsAdapterListener set here; callbacks with no counterpart are dropped.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ir.velderex.editfilm.utils.StudioInfoProvider;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;

public class DraftsPageAdapter extends PagerAdapter {

    private List<List<ProjectDraft>> draftLists;
    /**
     * Set once in the constructor: when true, pages come from studioLists; otherwise they come
     * from draftLists.
     */
    private boolean isStudioType = false;
    private Context context = null;
    private List<RecyclerView> recyclerViews;
    private DraftsAdapterListener draftsAdapterListener;
    private List<List<VideoInfo>> studioLists;

    public DraftsPageAdapter(Context context, List<List<ProjectDraft>> draftLists, List<List<VideoInfo>> studioLists, boolean isStudioType) {
        this.draftLists = draftLists;
        this.context = context;
        this.studioLists = studioLists;
        this.isStudioType = isStudioType;
        recyclerViews = new ArrayList<>();
    }

    public void updateContent() {
        // Discards all earlier grids and rebuilds them from the current lists, so changes to the
        // lists appear only after this is called again.
        recyclerViews.clear();
        if (isStudioType) {
            for (int i = 0; i < studioLists.size(); i++) {
                addRecyclerView(i);
            }
        } else {
            for (int i = 0; i < draftLists.size(); i++) {
                addRecyclerView(i);
            }
        }
    }

    private void addRecyclerView(int i) {
        RecyclerView recyclerView = new RecyclerView(context);
        // Layout errors are caught and printed instead of propagating. The grid does not scroll
        // vertically on its own and has predictive item animations turned off.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        DraftsAdapter adapter;
        if (isStudioType) {
            // Studio grids get only video data and draft grids only draft data; the last argument
            // is true only for the first draft page.
            adapter = new DraftsAdapter(context, gridLayoutManager, null, studioLists.get(i), false);
        } else {
            adapter = new DraftsAdapter(context, gridLayoutManager, draftLists.get(i), null, i == 0 ? true : false);
        }
        recyclerView.setAdapter(adapter);
        recyclerViews.add(recyclerView);
        // Each forwarding method checks draftsAdapterListener when the event happens, so the
        // listener may be set after the grids are built.
        adapter.setHomeAdapterListener(new DraftsAdapter.HomeAdapterListener() {
            @Override
            public void onClickDraftEdit(ProjectDraft draft) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClickHomeDraftEdit(draft);
                }
            }

            // onUpdateDatas, onClickDamageDraft and onClickFromHeader are not forwarded and do
            // nothing here.
            @Override
            public void onUpdateDatas() {

            }

            @Override
            public void onClickDraftDel(ProjectDraft draft, int position) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClickHomeDraftDel(draft, position);
                }
            }

            @Override
            public void onClickDamageDraft(ProjectDraft draft) {

            }

            @Override
            public void onClickFromHeader(View view) {

            }

            @Override
            public void onClickVideoShare(VideoInfo videoInfo, int position) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClickShareVideo(videoInfo, position);
                }
            }

            @Override
            public void onClickPlayVideo(VideoInfo videoInfo) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClickPlayVideo(videoInfo);
                }
            }

            @Override
            public void onClickVideoDel(VideoInfo videoInfo, StudioInfoProvider studioInfoProvider, List<VideoInfo> videoInfos) {
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClickDelVideo(videoInfo, studioInfoProvider, videoInfos);
                }
            }

            @Override
            public void onClickInvalidDraft(ProjectDraft draft) {
                // An invalid draft is passed on as onClicDelBadDraft.
                if (draftsAdapterListener != null) {
                    draftsAdapterListener.onClicDelBadDraft(draft);
                }
            }

        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A page index beyond the built grids is ignored, as happens after updateContent has
        // produced fewer pages.
        if (position > recyclerViews.size() - 1) {
            return;
        }

        container.removeView(recyclerViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The prebuilt grid is reused rather than created anew, so each page keeps its adapter and
        // view state between visits.
        View view = recyclerViews.get(position);
        view.setLayoutParams(layoutParams);
        container.addView(view);
        // Returning the view itself as the page key lets isViewFromObject compare by identity.
        return view;
    }

    @Override
    public int getCount() {
        // The page count follows the lists directly rather than recyclerViews, so the two agree
        // only after updateContent has run.
        if (isStudioType) {
            return studioLists.size();
        } else {
            return draftLists.size();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * Returns the live list, which updateContent clears and refills.
     */
    public List<RecyclerView> getRecyclerViews() {
        return recyclerViews;
    }

    public interface DraftsAdapterListener {
        void onClickHomeDraftEdit(ProjectDraft draft);

        void onClickHomeDraftDel(ProjectDraft draft, int position);

        void onClicDelBadDraft(ProjectDraft draft);

        void onClickShareVideo(VideoInfo videoInfo, int position);

        void onClickPlayVideo(VideoInfo videoInfo);

        void onClickDelVideo(VideoInfo videoInfo, StudioInfoProvider studioInfoProvider, List<VideoInfo> videoInfos);

    }

    public void setDraftsAdapterListener(DraftsAdapterListener draftsAdapterListener) {
        this.draftsAdapterListener = draftsAdapterListener;
    }
}
