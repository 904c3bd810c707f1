/*
 * Lists songs through LibraryAdapter. Tapping one plays it in a MusicPlayService and shows a
 * controller whose range handles write start and end times into the picked MusicRes. A repeating
 * handler task passes the play position to the controller every 100 ms. The header rescans the
 * public Music folder and rebuilds the list after the last file is scanned. Playback pauses with
 * the activity and stops when it is destroyed.
 */
package ir.velderex.editfilm.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.service.MusicPlayService;
import ir.velderex.editfilm.widgets.PlayMusicControllerView;
import ir.velderex.editfilm.widgets.adapters.LibraryAdapter;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * My Music: pick one of the device's songs and the part of it to use (as long as the video, "video_time" ms).
 * The pick is handed back in the static musicRes with a non-null result Intent.
 */
public class LibraryActivity extends FragmentActivityTemplate {

    /**
     * Written only by Done after a pick and never cleared here, so a caller should read it only on
     * RESULT_OK.
     */
    public static MusicRes musicRes;

    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private PlayMusicControllerView controllerView;
    private MusicPlayService musicPlayService;
    private MusicRes selectRes;
    /**
     * 0 when the "video_time" extra is missing.
     */
    private long videoTime;

    /**
     * Reschedules itself every 100 ms for the whole life of the activity but moves the progress
     * only while playing; onDestroy removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (musicPlayService.isPlaying()) {
                controllerView.setPlayProgress(musicPlayService.getPlayTime());
            }
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        videoTime = getIntent().getLongExtra("video_time", 0);
        musicPlayService = new MusicPlayService(this);

        ((TextView) findViewById(R.id.logo_txt)).setTypeface(RightVideoApplication.TextFont);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pick, the activity finishes with the default cancel result and
                // musicRes keeps its old value.
                if (selectRes != null) {
                    musicRes = selectRes;
                    setResult(RESULT_OK, new Intent());
                }
                finish();
            }
        });

        controllerView = (PlayMusicControllerView) findViewById(R.id.music_controller);
        controllerView.setOnMusicPlayControllerListener(new PlayMusicControllerView.OnMusicPlayControllerListener() {
            // A drag pauses playback first, seeks while moving, and resumes with keepOn when it
            // ends.
            @Override
            public void onScrollChangePlayTime(long playTime) {
                musicPlayService.seekTo(playTime);
            }

            @Override
            public void onScrollPlayBefore() {
                musicPlayService.pause();
            }

            @Override
            public void onScrollPlayAfter() {
                musicPlayService.keepOn();
            }

            @Override
            public void onStartTime(long startTime) {
                // Range changes made before any song is picked are dropped.
                if (selectRes != null) {
                    selectRes.setStartTime(startTime);
                }
            }

            @Override
            public void onEndTime(long endTime) {
                if (selectRes != null) {
                    selectRes.setEndTime(endTime);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setAdapter();
        handler.post(progressRunnable);
    }

    private void setAdapter() {
        LibraryAdapter adapter = new LibraryAdapter(this);
        adapter.setOnItemClickListener(new LibraryAdapter.OnItemClickListener() {
            @Override
            public void onClick(MusicRes res, int position) {
                // Each tap replaces the pick and starts the new file; range edits already made
                // stay in the previous MusicRes.
                selectRes = res;
                musicPlayService.setCurrentMusicPath(res.getMusicNativePath());
                musicPlayService.start();
                controllerView.setVisibility(View.VISIBLE);
                // the range is set once the controller has its size
                controllerView.post(new Runnable() {
                    @Override
                    public void run() {
                        controllerView.setTime(res.getMusicTotalTime(), videoTime);
                    }
                });
            }

            @Override
            public void onClick() {
                scanMusic();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /** the header: have the media scanner look at the music folder again, then list the songs anew */
    private void scanMusic() {
        // Every regular file below the Music folder, at any depth, is handed to the scanner.
        String musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
        final List<String> paths = new ArrayList<>();
        collectFiles(new File(musicDir), paths);
        // With no files there is nothing to wait for, so the list is rebuilt at once.
        if (paths.isEmpty()) {
            setAdapter();
            return;
        }
        // The scanner calls back once per path, so only the last callback reaches zero: 3 paths
        // count down 2, 1, 0, and the third callback does the rebuild.
        final AtomicInteger remaining = new AtomicInteger(paths.size());
        MediaScannerConnection.scanFile(getApplicationContext(), paths.toArray(new String[0]), null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (remaining.decrementAndGet() > 0) {
                            return;
                        }
                        // Posted to the handler so the rebuild runs on the main thread whatever
                        // thread the scanner calls back on; it is skipped once the activity is
                        // finishing.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    setAdapter();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Depth-first walk that adds each file's path. listFiles returns null for a missing or
     * unreadable folder, which quietly ends that branch.
     */
    private static void collectFiles(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collectFiles(f, paths);
            } else {
                paths.add(f.getPath());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress task keeps running while paused but does nothing until playback resumes.
        musicPlayService.pause();
    }

    @Override
    protected void onDestroy() {
        // Removes the progress task and any pending rebuild before stopping the player, so no
        // posted runnable runs afterwards.
        handler.removeCallbacksAndMessages(null);
        musicPlayService.stop();
        super.onDestroy();
    }
}
