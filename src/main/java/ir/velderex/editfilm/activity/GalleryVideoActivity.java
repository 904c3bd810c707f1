/*
 * Lists the device's videos in a three-column grid and collects taps into a horizontal strip of
 * selected videos. A background thread loads the videos, and the grid adapter is then built on the
 * main thread through the handler. The selected-video adapter drives the count label and whether
 * Next is shown. Next copies the selection into the static OutVideoInfoList, starts
 * TrimVideoActivity and finishes.
 */
package ir.velderex.editfilm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.widgets.adapters.GalleryAdapter;
import ir.velderex.editfilm.widgets.adapters.GallerySeletedAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.core.VideoListLoader;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * 选取视频: pick the device's videos, then trim them in TrimVideoActivity
 */
public class GalleryVideoActivity extends FragmentActivityTemplate {

    /** the videos picked, read by TrimVideoActivity */
    public static List<VideoInfo> OutVideoInfoList;

    /**
     * Created with the activity on the main thread, so runnables posted from the loader thread run
     * there.
     */
    private Handler handler = new Handler();
    private RecyclerView galleryView;
    private RecyclerView selectedView;
    private GallerySeletedAdapter seletedAdapter;
    private View nextButton;
    private TextView selectNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_video);

        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView logoText = (TextView) findViewById(R.id.app_logo_txt);
        logoText.setTypeface(RightVideoApplication.TextFont);
        // China builds draw the logo bold at 20 sp.
        if (SysConfig.isChina) {
            logoText.getPaint().setFakeBoldText(true);
            logoText.setTextSize(20);
        }
        selectNum = (TextView) findViewById(R.id.gallery_num);
        selectNum.setTypeface(RightVideoApplication.TextFont);
        nextButton = findViewById(R.id.gallery_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<VideoInfo> selected = seletedAdapter.getSeletItems();
                // With nothing selected the tap does nothing; updateSelected hides the button in
                // that case anyway.
                if (selected.size() > 0) {
                    // A copy, so later changes to the adapter's list do not reach the next screen.
                    OutVideoInfoList = new ArrayList<>(selected);
                    startActivity(new Intent(GalleryVideoActivity.this, TrimVideoActivity.class));
                    finish();
                }
            }
        });

        selectedView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        selectedView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        seletedAdapter = new GallerySeletedAdapter(this);
        // Each onChanged notification of the selected adapter refreshes the count and the Next
        // button.
        seletedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateSelected();
            }
        });
        selectedView.setAdapter(seletedAdapter);
        // Run once now so the count and button match the empty starting selection.
        updateSelected();

        galleryView = (RecyclerView) findViewById(R.id.recycler_view);
        galleryView.setLayoutManager(new GridLayoutManager(this, 3));
        loadVideos();
    }

    private void loadVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device query runs off the main thread; only the finished list is handed
                // back.
                final List<VideoInfo> videos = new VideoListLoader(getApplicationContext()).loadVideos();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed while loading; in that case the list is
                        // dropped and no adapter is built.
                        if (isFinishing()) {
                            return;
                        }
                        GalleryAdapter galleryAdapter = new GalleryAdapter(GalleryVideoActivity.this, videos);
                        galleryAdapter.setListener(new GalleryAdapter.GalleryAdapterListener() {
                            @Override
                            public void onSelet(VideoInfo info) {
                                seletedAdapter.addVideoItemInfo(info);
                                // Scrolls the strip to its last position to bring the newly added
                                // video into view.
                                selectedView.scrollToPosition(seletedAdapter.getItemCount() - 1);
                            }
                        });
                        galleryView.setAdapter(galleryAdapter);
                    }
                });
            }
        }).start();
    }

    private void updateSelected() {
        int count = seletedAdapter.getSeletItems().size();
        selectNum.setText(String.valueOf(count));
        // With zero selected, Next is GONE and takes no space in the layout.
        nextButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
