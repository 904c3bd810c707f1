/*
 * A dialog offering 640p, 720p and 1080p choices that stores a resolution and a derived bitrate in
 * the project. It hides the 1080p row at screen widths up to 960 px, and the 720p row as well at
 * widths up to 640 px. showMbps takes the top bitrate from a ResolutionLevel and interpolates from
 * minMbps toward it by bitQualityScale. onCreate applies the 720p level, narrows the level for
 * small screens, then recomputes with a 0.63 scale. setOnClickListener needs onCreate to have run,
 * since the buttons are looked up there.
 */
package ir.velderex.editfilm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.activity.SysConfig;
import ir.velderex.editfilm.application.RightVideoApplication;

import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.ResolutionLevel;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class VideoQualityDialog extends Dialog {

    private RelativeLayout btn640p;
    private RelativeLayout btn720p;
    private RelativeLayout btn1080p;
    private TextView txt_dialog_quality;

    public VideoQualityDialog(Context context, ProjectData videoProject, int theme) {
        super(context, theme);
        this.videoProject = videoProject;
    }

    private TextView txt640p;
    private TextView txt720p;
    private TextView txt1080p;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_quality);

        btn640p = (RelativeLayout) findViewById(R.id.btn_640p);
        btn720p = (RelativeLayout) findViewById(R.id.btn_720p);
        btn1080p = (RelativeLayout) findViewById(R.id.btn_1080p);

        txt640p = (TextView) findViewById(R.id.btn_640p_txt);
        txt720p = (TextView) findViewById(R.id.btn_720p_txt);
        txt1080p = (TextView) findViewById(R.id.btn_1080p_txt);

        txt_dialog_quality = (TextView) findViewById(R.id.txt_dialog_quality);

        txt640p.setTypeface(RightVideoApplication.TextFont);
        txt720p.setTypeface(RightVideoApplication.TextFont);
        txt1080p.setTypeface(RightVideoApplication.TextFont);

        txt_dialog_quality.setTypeface(RightVideoApplication.TextFont);

        if (SysConfig.isChina) {
            txt_dialog_quality.getPaint().setFakeBoldText(true);
        }

        // Runs while bitQualityScale is still 1.0, so nowMbps here equals the level's full
        // bitrate.
        showMbps(ResolutionLevel.DPI_720);

        // The later checks call showMbps again, so the last matching level is the one stored in
        // the project.
        if (DensityUtil.screenWidth(getContext()) <= 960) {
            btn1080p.setVisibility(View.GONE);
            showMbps(ResolutionLevel.DPI_720);
            findViewById(R.id.btn_720p_line).setVisibility(View.GONE);
        }

        if (DensityUtil.screenWidth(getContext()) <= 640) {
            showMbps(ResolutionLevel.DPI_640);
            btn720p.setVisibility(View.GONE);
            findViewById(R.id.btn_640p_line).setVisibility(View.GONE);
        }

        // Recomputes from the last level's maxMbps at 63% of the way up from minMbps. For example,
        // a maximum of 2,100,000 gives 100,000 + 2,000,000 × 0.63 = 1,360,000.
        bitQualityScale = 0.63f;

        nowMbps = (maxMbps - minMbps) * bitQualityScale;

        nowMbps += minMbps;

        if (videoProject != null) {
            videoProject.setFrameIndex(Math.round(nowMbps));
            videoProject.setFrameRate(4);
        }


    }

    private ProjectData videoProject;


    public void setOnClickListener(View.OnClickListener listener) {
        btn640p.setOnClickListener(listener);
        btn720p.setOnClickListener(listener);
        btn1080p.setOnClickListener(listener);

    }

    /**
     * Clears all three rows before marking the given view as selected.
     */
    public void setSelectQuality(View quality) {
        btn640p.setSelected(false);
        btn720p.setSelected(false);
        btn1080p.setSelected(false);
        quality.setSelected(true);
    }

    private int maxMbps;
    private int minMbps = 100000;
    private float nowMbps;
    private float bitQualityScale = 1.0f;

    /**
     * Later calls reuse whatever scale is then in force, which is 0.63 once onCreate has run. The
     * project also receives the level itself.
     */
    public void showMbps(ResolutionLevel showMbps) {
        maxMbps = showMbps.bitrate;

        nowMbps = (maxMbps - minMbps) * bitQualityScale;

        nowMbps += minMbps;

        if (videoProject != null) {
            videoProject.setFrameIndex(Math.round(nowMbps));
            videoProject.setResolution(showMbps);
        }
    }

}
