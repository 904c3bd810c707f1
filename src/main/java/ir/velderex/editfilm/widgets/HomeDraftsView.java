/*
 * Shows a two-tab home panel that pages through the user's project drafts and exported studio
 * videos. Each tab has its own DraftsPageAdapter built over list fields owned by this view.
 * updateDraftsAndStudio refills those lists in place, hides a tab whose data is empty and attaches
 * the adapter for the active tab. The two tab buttons swap the ViewPager's adapter, and a
 * HomeDraftsTabStrip follows the selected page as a row of page dots. Item clicks travel from the
 * adapters through adapterListener to one optional HomeDraftsListener. delVideo and delDraft
 * remove a single item from the page currently shown.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.utils.StudioInfoProvider;
import ir.velderex.editfilm.widgets.adapters.DraftsPageAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * drafts界面
 */

public class HomeDraftsView extends FrameLayout {
    private View draftButton;
    private View studioButton;
    private TextView draftText;
    private TextView studioText;
    private View draftSelect;
    private View studioSelect;
    private View viewLine;
    private ViewPager viewPager;
    private HomeDraftsTabStrip tabStrip;
    private HomeDraftsListener homeDraftsListener;
    /**
     * These exact list objects go to the adapters' constructors in iniView, and are only cleared
     * and refilled, never reassigned, before updateContent is called on the adapters.
     */
    private List<List<ProjectDraft>> draftLists = new ArrayList<>();
    private List<List<VideoInfo>> studioLists = new ArrayList<>();
    /**
     * false means the Drafts tab is active and true means the Studio tab is active; the final step
     * of updateDraftsAndStudio reads it to pick the adapter.
     */
    private boolean type = false;

    private DraftsPageAdapter draftsPageAdapter;
    private DraftsPageAdapter studioPageAdapter;

    private Handler handler = new Handler();

    public HomeDraftsView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public HomeDraftsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Inflates the layout, gives the pager a fixed height, wires the tab buttons and page
     * listener, then builds both adapters; a tab button can only be clicked after this returns, so
     * the adapters already exist by then.
     */
    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_home_drafts, this, true);
        draftButton = findViewById(R.id.btn_draft_layout);
        studioButton = findViewById(R.id.btn_studio_layout);
        viewLine = findViewById(R.id.text_draft_select_1);
        draftText = findViewById(R.id.text_draft);
        studioText = findViewById(R.id.text_studio);
        draftSelect = findViewById(R.id.text_draft_select_3);
        studioSelect = findViewById(R.id.text_draft_select_2);
        tabStrip = findViewById(R.id.home_drafts_tab_strip);
        viewPager = findViewById(R.id.view_pager);

        // Pager height is two thirds of the screen width, for example 1080 px wide gives 720 px.
        int viewPagerHeight = (int) ((DensityUtil.getScreenWidth(getContext()) / 3.0f) * 2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewPagerHeight);
        int topMargin = DensityUtil.dip2px(getContext(), 5.0f);
        layoutParams.topMargin = topMargin;
        viewPager.setLayoutParams(layoutParams);

        // Selects the Drafts tab: it highlights the drafts label, moves the selection marker,
        // recomputes the dots and swaps in the drafts adapter.
        draftButton.setOnClickListener((View v) -> {
            type = false;
            draftText.setTextColor(Color.parseColor("#FFFFFFFF"));
            studioText.setTextColor(Color.parseColor("#7FFFFFFF"));
            draftSelect.setVisibility(VISIBLE);
            studioSelect.setVisibility(INVISIBLE);
            showDraftWhiteDot(draftLists);
            viewPager.setAdapter(draftsPageAdapter);
        });

        studioButton.setOnClickListener(v -> {
            type = true;
            draftText.setTextColor(Color.parseColor("#7FFFFFFF"));
            studioText.setTextColor(Color.parseColor("#FFFFFFFF"));
            draftSelect.setVisibility(INVISIBLE);
            studioSelect.setVisibility(VISIBLE);
            showVideoWhiteDot(studioLists);
            viewPager.setAdapter(studioPageAdapter);
        });

        // Only page selection is handled, and it keeps the dot strip in step with the swiped page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStrip.selectTap(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        // Each adapter receives just one of the two data lists, and the boolean tells it which
        // kind it holds; both report clicks to the same relay.
        studioPageAdapter = new DraftsPageAdapter(getContext(), null, studioLists, true);
        draftsPageAdapter = new DraftsPageAdapter(getContext(), draftLists, null, false);
        draftsPageAdapter.setDraftsAdapterListener(adapterListener);
        studioPageAdapter.setDraftsAdapterListener(adapterListener);
        draftText.setTypeface(RightVideoApplication.TextFont);
        studioText.setTypeface(RightVideoApplication.TextFont);
    }

    /**
     * The incoming lists are copied into the view's own lists, and both adapters are refreshed
     * before any visibility change. The tab layout then depends on which inputs are non-empty. If
     * both have data, the current value of type is kept, so the tab the user last chose stays
     * selected. If only drafts have data, the Drafts tab is forced; if only studio has data, the
     * Studio tab is forced. If both are empty, the second check runs last, so type ends true and
     * the studio adapter is attached.
     */
    public void updateDraftsAndStudio(List<List<ProjectDraft>> draftLists, List<List<VideoInfo>> studioLists) {
        this.draftLists.clear();
        this.draftLists.addAll(draftLists);
        this.studioLists.clear();
        this.studioLists.addAll(studioLists);
        studioPageAdapter.updateContent();
        draftsPageAdapter.updateContent();
        // With both tabs visible, the studio button sits 10 dp to the right of the divider; with
        // drafts empty it loses that margin because the divider is gone.
        if (studioLists != null && studioLists.size() > 0) {
            viewLine.setVisibility(VISIBLE);
            studioButton.setVisibility(VISIBLE);
            if (draftLists != null && draftLists.size() > 0) {
                viewLine.setVisibility(VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int leftMargin = DensityUtil.dip2px(getContext(), 10.0f);
                params.setMargins(leftMargin, 0, 0, 0);
                studioButton.setLayoutParams(params);
            } else {
                viewLine.setVisibility(GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int leftMargin = DensityUtil.dip2px(getContext(), 0f);
                params.leftMargin = leftMargin;
                studioButton.setLayoutParams(params);
            }
        } else {
            type = false;
            //只有Draft列表
            draftText.setTextColor(Color.parseColor("#FFFFFFFF"));
            studioText.setTextColor(Color.parseColor("#7FFFFFFF"));
            viewLine.setVisibility(INVISIBLE);
            studioButton.setVisibility(INVISIBLE);
            draftSelect.setVisibility(VISIBLE);
            studioSelect.setVisibility(GONE);
        }
        if (draftLists != null && draftLists.size() > 0) {
            draftButton.setVisibility(VISIBLE);
        } else {
            // Only studio videos exist, so the draft button and divider are hidden and the studio
            // selection is forced.
            type = true;
            //只有Studio列表
            draftText.setTextColor(Color.parseColor("#7FFFFFFF"));
            studioText.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewLine.setVisibility(GONE);
            draftButton.setVisibility(GONE);
            studioSelect.setVisibility(VISIBLE);
            draftSelect.setVisibility(GONE);
        }
        if (type) {
            showVideoWhiteDot(studioLists);
            viewPager.setAdapter(studioPageAdapter);
        } else {
            showDraftWhiteDot(draftLists);
            viewPager.setAdapter(draftsPageAdapter);
        }
    }


    /**
     * The pager's current item is used as an index into studioLists, so this matches the right
     * page only while the studio adapter is attached. Only that page's inner RecyclerView is
     * notified.
     */
    public void delVideo(VideoInfo videoInfo) {
        if (studioLists != null) {
            int currentIndex = viewPager.getCurrentItem();
            if (currentIndex < studioLists.size()) {
                studioLists.get(currentIndex).remove(videoInfo);
                List<RecyclerView> studioRecyclerViews = studioPageAdapter.getRecyclerViews();
                if (studioRecyclerViews != null) {
                    if (currentIndex < studioRecyclerViews.size()) {
                        RecyclerView.Adapter currentAdapter = studioRecyclerViews.get(currentIndex).getAdapter();
                        if (currentAdapter != null) {
                            currentAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            // The Studio tab stays if more than one page remains or the single page still holds a
            // video; otherwise the view falls back to the drafts adapter and hides the studio
            // button.
            if (studioLists.size() > 1 || (studioLists.size() == 1 && studioLists.get(0).size() > 0)) {
                viewLine.setVisibility(VISIBLE);
                studioButton.setVisibility(VISIBLE);
            } else if (draftsPageAdapter != null) {
                viewPager.setAdapter(draftsPageAdapter);
                viewLine.setVisibility(INVISIBLE);
                studioButton.setVisibility(INVISIBLE);
                draftText.setTextColor(Color.parseColor("#DEDEDE"));
                draftSelect.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * This is the draft counterpart of delVideo, using the current pager item as the index into
     * draftLists; tab visibility is left unchanged here.
     */
    public void delDraft(ProjectDraft projectDraft) {
        if (draftsPageAdapter != null) {
            int currentIndex = viewPager.getCurrentItem();
            if (currentIndex < draftLists.size()) {
                draftLists.get(currentIndex).remove(projectDraft);
                List<RecyclerView> draftRecyclerViews = draftsPageAdapter.getRecyclerViews();
                if (draftRecyclerViews != null) {
                    if (currentIndex < draftRecyclerViews.size()) {
                        RecyclerView.Adapter currentAdapter = draftRecyclerViews.get(currentIndex).getAdapter();
                        if (currentAdapter != null) {
                            currentAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }


    /**
     * Relays each adapter callback to homeDraftsListener with the same arguments; while no
     * listener is set, clicks are dropped.
     */
    private DraftsPageAdapter.DraftsAdapterListener adapterListener = new DraftsPageAdapter.DraftsAdapterListener() {
        @Override
        public void onClickHomeDraftEdit(ProjectDraft projectDraft) {
            if (homeDraftsListener != null) {
                homeDraftsListener.onClickDraftsEdit(projectDraft);
            }
        }

        @Override
        public void onClickHomeDraftDel(ProjectDraft projectDraft, int position) {
            if (homeDraftsListener != null) {
                homeDraftsListener.onClickDraftsDel(projectDraft, position);
            }
        }

        @Override
        public void onClickShareVideo(VideoInfo videoInfo, int position) {
            if (homeDraftsListener != null) {
                homeDraftsListener.onClickShareVideo(videoInfo, position);
            }
        }

        @Override
        public void onClickPlayVideo(VideoInfo videoInfo) {
            if (homeDraftsListener != null) {
                homeDraftsListener.onClickPlayVideo(videoInfo);
            }
        }

        @Override
        public void onClickDelVideo(VideoInfo videoInfo, StudioInfoProvider studioInfoProvider, List<VideoInfo> infoList) {
            if (homeDraftsListener != null) {
                homeDraftsListener.onClickVideoDel(videoInfo, studioInfoProvider, infoList);
            }
        }

        @Override
        public void onClicDelBadDraft(ProjectDraft projectDraft) {
            if (homeDraftsListener != null) {
                homeDraftsListener.onClickBadDraft(projectDraft);
            }
        }
    };

    public void setHomeDraftsListener(HomeDraftsListener homeDraftsListener) {
        this.homeDraftsListener = homeDraftsListener;
    }


    /**
     * Implemented by the host to act on draft and video items; this view only forwards the events.
     */
    public interface HomeDraftsListener {

        void onClickDraftsEdit(ProjectDraft projectDraft);

        void onClickDraftsDel(ProjectDraft projectDraft, int position);

        void onClickShareVideo(VideoInfo videoInfo, int position);

        void onClickPlayVideo(VideoInfo videoInfo);

        void onClickVideoDel(VideoInfo videoInfo, StudioInfoProvider studioInfoProvider, List<VideoInfo> infoList);

        void onClickBadDraft(ProjectDraft projectDraft);
    }

    //白点
    private void showVideoWhiteDot(List<List<VideoInfo>> infoLists) {
        // Dots show only when there are at least two pages and the second page has an item. For
        // example, page sizes [6, 0] hide the strip and [6, 2] show two dots.
        if (infoLists != null && infoLists.size() > 1) {
            tabStrip.setVisibility(VISIBLE);
            tabStrip.initialize(infoLists.size());
            if (infoLists.get(1).size() < 1) {
                tabStrip.initialize(infoLists.size());
                tabStrip.setVisibility(INVISIBLE);
            }
        } else {
            tabStrip.setVisibility(INVISIBLE);
        }
    }

    /**
     * Uses the same dot rule as showVideoWhiteDot, applied to draft pages.
     */
    private void showDraftWhiteDot(List<List<ProjectDraft>> draftLists) {
        if (draftLists != null && draftLists.size() > 1) {
            tabStrip.setVisibility(VISIBLE);
            tabStrip.initialize(draftLists.size());
            if (draftLists.get(1).size() < 1) {
                tabStrip.initialize(draftLists.size());
                tabStrip.setVisibility(INVISIBLE);
            }
        } else {
            tabStrip.setVisibility(INVISIBLE);
        }
    }

}
