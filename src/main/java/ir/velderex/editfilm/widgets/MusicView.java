/*
 * Shows a horizontal list of music tracks from MusicManager above one volume SeekBar. The bar's
 * position is derived from a ProjectData's video and music volumes. The host supplies the bar and
 * track listeners and calls release when the view is discarded.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.MusicManager;
import ir.velderex.editfilm.widgets.adapters.MusicListAdapter;

import mobi.alriro.ffplayerlib.core.ProjectData;

/**
 * 音效的view
 */

public class MusicView extends FrameLayout {

    private SeekBar seekBar;
    private RecyclerView recyclerView;
    private ProjectData videoProject;
    private MusicListAdapter adapter;


    public MusicView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_music_bar, this, true);
        seekBar = (SeekBar) findViewById(R.id.sounds_seek_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicListAdapter(getContext(), MusicManager.getInstance(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void hideSeekBar() {
        findViewById(R.id.music_seek_bar_layout).setVisibility(GONE);
    }

    public void setVideoProject(ProjectData videoProject) {
        this.videoProject = videoProject;
        setShowVolumeProgress();
    }

    public void addOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    public void setOnMusicListener(MusicListAdapter.OnMusicListener onMusicListener) {
        adapter.setOnMusicListener(onMusicListener);
    }

    public void release() {
        adapter.release();
    }

    /**
     * With no music parts, the bar shows video volume alone, for example 0.7 gives 70. With music,
     * the lower half shows video volume, so 0.6 gives 30. Once the video is at full volume, the
     * upper half shows how far music is lowered, so music volume 0.4 gives 50 + 30 = 80. With no
     * project the bar shows 100.
     */
    public void setShowVolumeProgress() {
        int progress;
        if (videoProject != null) {
            if (videoProject.getMusicPartCount() == 0) {
                progress = Math.round(videoProject.getVideoVolume() * 100);
            } else {
                if (videoProject.getVideoVolume() < 1) {
                    progress = Math.round(videoProject.getVideoVolume() * 50);
                } else {
                    float proFloat = (1f - videoProject.getMusicVolume()) * 50f;
                    progress = 50 + Math.round(proFloat);
                }
            }
        } else {
            progress = 100;
        }
        seekBar.setProgress(progress);
    }
}
