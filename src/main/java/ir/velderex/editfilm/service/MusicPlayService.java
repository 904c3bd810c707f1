/*
 * Wraps one MediaPlayer that plays music from a file path held in currentMusicPath.
 * setCurrentMusicPath must come before start(), which reloads and prepares the player. The other
 * methods forward seek, position, duration, pause, resume and stop to that same player.
 */
package ir.velderex.editfilm.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

public class MusicPlayService {
    private MediaPlayer player;
    private AssetManager assetManager;
    private String currentMusicPath = null;


    public MusicPlayService(Context context){
        player = new MediaPlayer();
        assetManager = context.getAssets();
    }

    public void setCurrentMusicPath(String currentMusicPath) {
        this.currentMusicPath = currentMusicPath;
    }
    public String getCurrentMusicPath() {
        return currentMusicPath;
    }

    /**
     * 启动播放
     */
    public void start() {
        // reset() returns the player to the idle state, which setDataSource requires, so start()
        // can be called again for a new path.
        player.reset();
        try {
            // prepare() blocks until the source is ready. A null or unreadable path throws here,
            // and the error is only logged.
            player.setDataSource(currentMusicPath);
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaPlayer.seekTo takes an int, so the milliseconds are narrowed by the cast.
     */
    public void seekTo(long ms){
        player.seekTo((int)ms);
    }

    public int getPlayTime(){
        return player.getCurrentPosition();
    }

    public int getDuration(){
        return player.getDuration();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if(player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying(){
        return player.isPlaying();
    }

    /**
     * Resumes playback without reloading the source, unlike start(). It does nothing if the player
     * is already playing.
     */
    public void keepOn(){
        if(!player.isPlaying()){
            player.start();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if(player.isPlaying()) {
            player.stop();
        }
    }
}
