/*
 * Encodes the project held in the static videoProject field into a video file, shows its progress,
 * then offers playback, share targets and an ad. Callers set videoProject before starting this
 * activity. onCreate only wires views and loads ads. The first onResume posts codeing(), which
 * picks an encoder and attaches the listener that drives the progress widget and, on stop, the
 * finished-state UI. The recorder field stays non-null while encoding runs. Back handling depends
 * on it: while it is set, leaving the screen goes through the cancel dialog instead of finishing
 * directly.
 */
package ir.velderex.editfilm.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.widgets.SaveProgressWidget;
import ir.velderex.editfilm.widgets.TagDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.FFmpegVideoRecorder;
import mobi.alriro.ffplayerlib.core.MediaCodecVideoRecorder;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.ResolutionLevel;
import mobi.alriro.ffplayerlib.core.VideoExporter;
import mobi.alriro.ffplayerlib.core.VideoFrameRenderer;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.admob.AdManager;
import mobi.alriro.lib.admob.AdmobNormalAd;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.appinfo.StorePackages;
import mobi.alriro.lib.rate.dialog.ExitDialog2;
import mobi.alriro.lib.share.ShareUtils;
import mobi.alriro.lib.sysutillib.NetworkUtil;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class ShareActivity extends FragmentActivityTemplate {
    /**
     * True only until the first onResume finishes. This keeps the encode-and-ad-sizing step from
     * running again when the user comes back from a share app or the video player.
     */
    private boolean isCreate=true;
    /***share type----video or pic
     *
     */
    public static final String SHARE_KEY = "share_key";
    /**
     * Values for the SHARE_KEY extra. Only VIDEO changes behaviour: leaving the screen then
     * reopens VideoActivity. Any other value, including the PIC default, just finishes.
     */
    public static final int PIC = 1;
    public static final int VIDEO = 2;
    /**
     * Read from the "project_type_key" extra with a default of 5. It is only passed back to
     * VideoActivity when this screen returns there.
     */
    private int projectType;

    /**
     * Static, so it must be assigned before the activity starts. onCreate reads it for statistics,
     * the share handlers return early when it is null, and codeing() dereferences it without a
     * check.
     */
    public static ProjectData videoProject;

    private TextView saveProText;
    private TextView saveDoneText;
    private TextView processText;
    /**
     * Non-null from encoder selection until the listener's stop() or the cancel dialog clears it.
     * The back key and the back button test this field to decide whether to ask before leaving.
     */
    private VideoFrameRenderer recorder;

    private Handler handler = new Handler();

    private PowerManager.WakeLock wakeLock;
    private SaveProgressWidget saveProgress;
    private View shareContent;
    private ShareType type;
    private FrameLayout adLayout;
    private NativeAd nativeAd;
    private ImageView adPreview;
    private FrameLayout dialogLayout;

    private ImageView play;
    /**
     * Wall-clock time captured in the listener's start() callback. stop() subtracts it to get the
     * save time.
     */
    private long start;

    private TagDialog tagDialog;

    /**
     * Formats progress with at least one integer digit and exactly one decimal, e.g. 7.25 becomes
     * "7.3" (half-even rounding).
     */
    private DecimalFormat df = new DecimalFormat("#0.0");
    private int shareType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Intent intent = getIntent();
        // PIC is the default, so an intent without SHARE_KEY behaves like a picture share and
        // never reopens VideoActivity on exit.
        shareType = intent.getIntExtra(SHARE_KEY, PIC);
        projectType = intent.getIntExtra("project_type_key", 5);

        // A full wake lock keeps the screen and CPU on while encoding runs. onResume acquires it
        // and onPause releases it, so the two calls stay balanced.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
        saveProgress = (SaveProgressWidget) findViewById(R.id.save_progress_widget);
        adPreview = (ImageView) findViewById(R.id.ad_preview);
        shareContent = findViewById(R.id.share_content_layout);
        processText = (TextView) findViewById(R.id.process_text);
        saveDoneText = (TextView) findViewById(R.id.txt_save_done);
        saveProText = (TextView) findViewById(R.id.save_progress_text);

        processText.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina){
            processText.setTextColor(Color.parseColor("#8A8A8A"));
            processText.setBackgroundResource(R.drawable.shape_share_buttons_bg);
        }
        saveDoneText.setTypeface(RightVideoApplication.TextFont);
        TextView tv = ((TextView) findViewById(R.id.logo_txt));
        tv.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina) {
            tv.getPaint().setFakeBoldText(true);
            tv.setTextSize(20);
        }
        play = (ImageView) findViewById(R.id.video_save_done_play);
        dialogLayout = (FrameLayout) findViewById(R.id.dialog);
        adLayout = (FrameLayout) findViewById(R.id.ad_layout);
        // Returning true consumes every touch on the status text, so taps on it never reach views
        // beneath it.
        processText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        (findViewById(R.id.gallery_bark)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches the hardware back key in onKeyDown, except that there is no tag-dialog
                // branch here.
                if(recorder != null){
                    dialogCancel();
                }else {
                    finish();
                    if (shareType == VIDEO) {
                        Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
                        intent.putExtra("project_type_key", projectType);
                        startActivity(intent);
                    }
                }
            }
        });
        (findViewById(R.id.btn_share_youtube)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each share button stores its target in the type field before dispatching.
                // click() itself works only from its argument.
                type = ShareType.YOUTUBE;
                click(type);
            }
        });
        (findViewById(R.id.btn_share_ins)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = ShareType.INSTAGRAM;
                click(type);
            }
        });
        (findViewById(R.id.btn_share_whatsapp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = ShareType.WHATSAPP;
                click(type);
            }
        });
        (findViewById(R.id.btn_share_messager)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = ShareType.MESSAGER;
                click(type);
            }
        });
        (findViewById(R.id.btn_share_more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = ShareType.MORE;
                click(type);
            }
        });

        if (SysConfig.isChina){
            (findViewById(R.id.abroad_share_layout)).setVisibility(View.GONE);
        }
        AndroidBug5497Workaround.assistActivity(this);
        // Shows a bundled placeholder image first. Whichever network loads later hides it in its
        // onAdLoaded callback.
        loadNativeAd();

        // Outside the isChina case, Facebook is tried first and its onError falls back to AdMob.
        // So at most one of the two ad paths ends up filling adLayout.
        if(SysConfig.isChina){
            loadAdmobNormalAd();
        }else {
            loadFacebookNativeAd();
        }

        if (ShareActivity.videoProject != null) {
            int stickerCount=0,musicFlag=0,vignetteFlag=0;
            if (ShareActivity.videoProject.getStickers() != null){
                if (ShareActivity.videoProject.getStickers() != null){
                    stickerCount=ShareActivity.videoProject.getStickers().size();
                }
            }
            if (ShareActivity.videoProject.getMusicPartCount() > 0){
                musicFlag=1;
            }
            if (ShareActivity.videoProject.isUseVignette()){
                vignetteFlag=1;
            }
            long duration=ShareActivity.videoProject.getDuration();
            String durationRange=duration <=30000?"0~30":(duration >30000 && duration<=60000?"31~60":(duration >60000 && duration<=180000?"61~180":(duration >180000 && duration<480000?"181~479":"480")));
            ResolutionLevel resolution = ShareActivity.videoProject.getResolution();
            int resolutionIndex = 0;
            if (resolution == ResolutionLevel.DPI_320) {
                resolutionIndex = 1;
            } else if (resolution == ResolutionLevel.DPI_480) {
                resolutionIndex = 2;
            } else if (resolution == ResolutionLevel.DPI_640) {
                resolutionIndex = 3;
            } else if (resolution == ResolutionLevel.DPI_720) {
                resolutionIndex = 4;
            } else if (resolution == ResolutionLevel.DPI_1080) {
                resolutionIndex = 5;
            }
        }
    }

    private void codeing() {
        try {

            // Picks an encoder only when none exists. This is what lets onError install a fallback
            // and then re-enter this method without it being replaced. Slideshows use
            // MediaCodecVideoRecorder on API 18 (JELLY_BEAN_MR2) and above, otherwise
            // FFmpegVideoRecorder. Other projects use VideoRecorder or VideoExporter by the same
            // API test.
            if( recorder == null) {
                if (videoProject.isSlideshow()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        recorder = new MediaCodecVideoRecorder(videoProject);
                    }else{

                        recorder = new FFmpegVideoRecorder(videoProject);
                    }


                } else {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        recorder = new VideoRecorder(videoProject);
                    } else {
                        recorder = new VideoExporter(videoProject);
                    }
                }
            }
            // The same listener body is attached on every call, including the re-entry from
            // onError, so the fallback encoder reports to the same UI.
            recorder.setCodingListener(new CodingListener() {
                @Override
                public void start() {
                    start = System.currentTimeMillis();
                    saveProgress.start();
                    saveProText.setText("0.0%");
                }
                @Override
                public void stop() {
                    // Shown through the application context, so the toast does not depend on this
                    // activity still being in front.
                    Toast.makeText(RightVideoApplication.context,SysConfig.isChina?"微趣小视频 ：保存成功":"ViDeO Editor : Save Done",Toast.LENGTH_LONG).show();
                    if(!SysConfig.isChina) {
                        processText.setVisibility(View.GONE);
                    }
                    saveProText.setVisibility(View.GONE);

                    saveProgress.stop();
                    // Share buttons and the play button only become visible once encoding has
                    // stopped, so they always refer to a finished file.
                    shareContent.setVisibility(View.VISIBLE);
                    play.setVisibility(View.VISIBLE);
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (videoProject.getSaveVideoPath() != null){
                                File outFile = new File(videoProject.getSaveVideoPath());
                                Uri videoURI = null;
                                try {
                                    videoURI = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), outFile);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                                        videoURI = Uri.fromFile(outFile);
                                    }
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(videoURI, "video/*");
                                    startActivity(intent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                    // Throws if getSaveVideoPath() returns null, and an empty path skips both the
                    // save-path label and the media-store entry.
                    if (!videoProject.getSaveVideoPath().isEmpty()) {
                        if (SysConfig.isChina){
                            saveDoneText.setVisibility(View.GONE);
                        }else {
                            saveDoneText.setText("Save to ："+videoProject.getSaveVideoPath());
                        }
                        try {
                            ContentValues values = new ContentValues(5);
                            values.put(MediaStore.Video.Media.DATA, videoProject.getSaveVideoPath());
                            values.put(MediaStore.Video.Media.DURATION, videoProject.getDuration());
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                            // Inserts a MediaStore row for the file so gallery apps can list it.
                            // The entry holds its path, the project duration and an MP4 MIME type.
                            // A failed insert is only printed and does not block the finished UI.
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        long time = System.currentTimeMillis() - start;
                        String saveTimeRange = time <= 60000 ? "0~60" : (time > 60000 && time <= 180000 ? "61~180" : (time > 180000 && time < 480000 ? "181~479" : "480"));
                    }
                    // Clearing the recorder marks encoding as done. From then on, back actions
                    // finish directly instead of showing the cancel dialog.
                    recorder=null;
                }
                @Override
                public void onError() {
                    Log.i("MyData", "recorder  onError");
                    // retry with the fallback encoder
                    if (videoProject.isSlideshow()) {
                        // After the fallback is installed, the recorder is non-null, so the
                        // codeing() call below skips encoder selection and only reattaches the
                        // listener to the new instance.
                        recorder = new FFmpegVideoRecorder(videoProject);
                    } else {
                        recorder = new VideoExporter(videoProject);
                    }
                    codeing();
                }
                @Override
                public void codingProgress(int timeMs) {
                    saveProgress.setProgress(timeMs);
                    // The value is treated as a fraction of 1000: for example 437 becomes 0.437 ×
                    // 100 = 43.7, shown as "43.7%". The raw value goes unchanged to the progress
                    // widget.
                    String f = df.format((timeMs / 1000f) * 100);
                    saveProText.setText(f + "%");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void dialogCancel() {
        final ExitDialog2 exitDialog = new ExitDialog2(this);
        exitDialog.show();
        exitDialog.setTitleText(R.string.dialog_message, RightVideoApplication.TextFont);
        exitDialog.setOkButton(R.string.dialog_ok, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the running encoder. Nulling the field afterwards makes the back key
                // finish directly from then on, even though the finished-state UI never appears.
                if (recorder != null){
                    recorder.stopCoding();
                }
                recorder = null;
                saveProgress.stop();
                exitDialog.dismiss();
                if (shareType == VIDEO) {
                    showProcessDialog();
                    // For video shares, the process dialog stays up for 3000 ms before the
                    // activity finishes and reopens VideoActivity. For any other share type, only
                    // the encode is stopped and the activity stays open.
                    handler.postDelayed(()->{
                        dismissProcessDialog();
                        finish();
                        Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
                        intent.putExtra("project_type_key", projectType);
                        startActivity(intent);
                    },3000);
                }
            }
        });
        // Cancel only closes the dialog; encoding continues.
        exitDialog.setCancelButton(R.string.dialog_cancel, RightVideoApplication.TextFont, view -> exitDialog.dismiss());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, so the screen is kept on only while this activity is
        // in front.
        wakeLock.acquire();
        if(isCreate) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            // Sizes the ad area to a 420:800 height-to-width ratio of the screen width. For
            // example, a 1080 px wide screen gives 420 × 1080 / 800 = 567 px.
            params.height = (int) (420 * DensityUtil.getScreenWidth(this) / 800f);
            adLayout.setLayoutParams(params);
            // The 100 ms delay runs codeing() after onResume has returned, on the main thread.
            // Listener callbacks then update views that are already laid out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //自动开始保存
                    codeing();
                    if (processText != null && videoProject != null) {
                        processText.setText("Save to : " + videoProject.getSaveVideoPath());
                    }
                }
            }, 100);
        }
        // Set outside the if block, so any later resume skips the encode even if the first one was
        // cut short.
        isCreate=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock taken in onResume. While encoding runs in the background, the lock is
        // no longer held.
        wakeLock.release();
    }

    private void loadNativeAd() {
        adPreview.setVisibility(View.VISIBLE);
        // Picks the placeholder asset by the isChina flag. onDestroy recycles it through
        // recycleImageView.
        Bitmap bitmap = BitmapUtils.loadAssetBitmap(getResources(), SysConfig.isChina?"ad/img_share_ad_bg_zh.jpg":"ad/img_share_ad_bg.jpg");
        adPreview.setImageBitmap(bitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checks in priority order: a running encode asks for confirmation first, then an open tag
        // dialog is dismissed, and only otherwise does the activity finish. It reopens
        // VideoActivity when finishing a video share.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (recorder != null) {
                dialogCancel();
            } else if (tagDialog != null) {
                removeTag();
            } else {
                finish();
                if (shareType == VIDEO) {
                    Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
                    intent.putExtra("project_type_key", projectType);
                    startActivity(intent);
                }
            }
        } return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapUtils.recycleImageView(adPreview);
        if (recorder != null) {
            recorder = null;
        }
    }

    enum ShareType {
        YOUTUBE, INSTAGRAM, WHATSAPP, MESSAGER, MORE
    }

    private void click(ShareType type) {
        // With no project there is no file to share, so all five targets do nothing.
        if (videoProject == null) return;
        switch (type) {
            case YOUTUBE:
                // Shares through ShareUtils with the StorePackages.playStore package and a fixed
                // hashtag caption.
                ShareUtils.shareVideo(this, StorePackages.playStore, "", "#ViDeOEditor #videoshop #VivaVideo #Musical.ly #followme", videoProject.getSaveVideoPath());
                break;
            case INSTAGRAM:
                // Instagram is not shared to directly. It first shows the tag dialog, whose copy
                // button copies the tag and then shares.
                addTag();
                break;
            case WHATSAPP:
                ShareUtils.shareVideo(this, StorePackages.whatsapp, "", "", videoProject.getSaveVideoPath());
                break;
            case MESSAGER:
                ShareUtils.shareVideo(this, StorePackages.messenger, "", "", videoProject.getSaveVideoPath());
                break;
            case MORE:
                try {
                    File file = new File(videoProject.getSaveVideoPath());
                    // Shares a content URI instead of the file path. The read-grant flag lets the
                    // receiving app open it. Errors such as a path outside the provider's roots
                    // are printed and nothing is sent.
                    Uri imageUri = FileProvider.getUriForFile(this, this.getPackageName(), file);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    // setFlags replaces any flags on the intent, leaving only the URI read grant.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void addTag() {
        // Creates the dialog only when none is attached, so repeated Instagram taps do not stack
        // dialogs. removeTag() nulls the field again after its exit animation.
        if (tagDialog == null) {
            tagDialog = new TagDialog(this);
            dialogLayout.addView(tagDialog);
            tagDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.btn_dialog_copy:
                            // Uses the content clipboard API above API 11 (HONEYCOMB) and the
                            // legacy text clipboard otherwise. Both copy the same tag text.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("share_ins", tagDialog.getTag());
                                clip.setPrimaryClip(clipData);
                            } else {
                                android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setText(tagDialog.getTag());
                            }
                            // The tag is copied before sharing, so it is already on the clipboard
                            // when the Instagram share starts.
                            ShareUtils.shareVideo(ShareActivity.this, StorePackages.instagram, "", "", videoProject.getSaveVideoPath());
                            removeTag();
                            break;
                        // A tap on the dialog's root view dismisses it without copying or sharing.
                        case R.id.root_dialog:
                            removeTag();
                            break;
                    }
                }
            });
        }
    }

    private void removeTag() {
        if (tagDialog != null) {
            tagDialog.endAnimation();
            // Removal waits tagDialog.getDelay() milliseconds so the end animation can finish.
            // Until then tagDialog stays non-null, and the back key keeps routing to this method.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.removeView(tagDialog);
                    tagDialog = null;
                }
            }, tagDialog.getDelay());
        }
    }

    private void loadFacebookNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Any Facebook load error falls back to the AdMob path, which applies its own
                // ad-removed and network checks.
                loadAdmobNormalAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Hides the placeholder before inflating the loaded ad, so the two do not show
                // together.
                adPreview.setVisibility(View.GONE);
                loadAd((NativeAd) ad);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    private synchronized void loadAd(NativeAd ad) {
        // Detaches the ad from any views bound earlier before it is registered with the newly
        // inflated layout.
        ad.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout)inflater.inflate(R.layout.layout_facebook_native, null, false);
        // The ad view is attached before the next lookup. The AdChoices container is found through
        // the activity's view tree, so it can only be found once the ad view is in the hierarchy.
        adLayout.addView(adView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout)findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        // Inserted at index 0 so the AdChoices icon comes first in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView)adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView)adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView)adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView)adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView)adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView)adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button)adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are passed as clickable views; the media
        // and icon views are passed separately.
        ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }
    private void loadAdmobNormalAd() {
        // Returns before touching adLayout when ads are removed or there is no network, so the
        // placeholder stays visible in those cases.
        if (NetworkUtil.isAdRemoved(this)) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) return;

        if (NetworkUtil.isAdRemoved(this)) {
            return;
        }
        try {
            adLayout.setVisibility(View.VISIBLE);
            // Uses the shared normal ad from AdManager and shows it inside adLayout. Any exception
            // here, such as a failed cast, is printed and leaves the placeholder in place.
            AdmobNormalAd admobNormalAd = (AdmobNormalAd) AdManager.getNormalAd();
            admobNormalAd.showAd(this, adLayout, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            admobNormalAd.getAdView().setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Hides the placeholder only once the AdMob view has actually loaded. On a
                    // load failure the placeholder stays.
                    adPreview.setVisibility(View.GONE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
