/*
 * Builds and edits a slideshow project from a list of pictures, then hands it on to PicActivity.
 * On the first onResume it either creates a ProjectData from the picture URIs in the intent (type
 * 5) or restores one from the current draft memento (type 4), on a background thread. It then
 * wires a play view, a seek bar and a horizontal, drag-reorderable thumbnail list to that single
 * static project. Bottom panels for duration, canvas scale and background are swapped in and out
 * of secondaryMenu: each opens with changeColorGray and closes with changeColorWhite plus a reset
 * of the bottom buttons, and most edits end by pushing a memento through saveMementosToDraft.
 * Leaving goes forward to PicActivity through a static field, or back through destroyVideoProject,
 * which frees the player and the project's resources on a background thread.
 */
package ir.velderex.editfilm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.resources.BgImageManager;
import ir.velderex.editfilm.view.CropPicPlayView;
import ir.velderex.editfilm.widgets.CropPicBgBottomView;
import ir.velderex.editfilm.widgets.CropPicScaleBottomView;
import ir.velderex.editfilm.widgets.CropTimeAdjustView;
import ir.velderex.editfilm.widgets.ExitDialog;
import ir.velderex.editfilm.widgets.PicSeekView;
import ir.velderex.editfilm.widgets.PlaySeekListener;
import ir.velderex.editfilm.widgets.SinglePhotoEditView;
import ir.velderex.editfilm.widgets.adapters.CropPicSelectedListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.bitmap.YuvFileCache;
import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.PlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapCropListener;
import mobi.alriro.lib.bitmap.BitmapCropUtil;
import mobi.alriro.lib.file.ImageFileStore;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class CropPicActivity extends FragmentActivityTemplate {
    /**
     * Request code for the gallery pick started from onAddPicClick. onActivityResult only acts on
     * results that carry this code together with result code 2.
     */
    public static int ADD_PICK_IMAGE = 1;
    /**
     * Static, so the project outlives this activity instance. onResume skips loading when it is
     * already set, destroyVideoProject sets it back to null, and the Done button passes the same
     * reference to PicActivity.
     */
    private static ProjectData videoProject;
    /**
     * Length in ms given to pictures added later from the gallery. It changes only when a
     * whole-project duration is confirmed in clickDurOkBtn, and destroyVideoProject resets it to
     * 2000. Being static, it carries over to later instances until that reset.
     */
    private static long allDurTime = 2000;
    private RelativeLayout pic_view_rl;
    private RelativeLayout secondary_rl;
    private RelativeLayout bottom_bar;
    private RelativeLayout selected_bottom_bar_rl;
    private RelativeLayout secondaryMenu;
    private RecyclerView recyclerView;
    private TextView nowTimeTxt;
    private TextView totalTimeTxt;

    private CropPicPlayView picPlayView;
    private PicSeekView seekView;
    private CropPicSelectedListAdapter selectedListAdapter;
    private ItemTouchHelper touchHelper;
    private SinglePhotoEditView singlePhotoEditView;
    private CropPicScaleBottomView scaleBottomView;
    private CropTimeAdjustView timeAdjustView;
    private CropPicBgBottomView bgBottomView;
    private ImageView playImage;
    private LinearLayout bottomBtnll;
    private LinearLayout timeBtnll;
    private FrameLayout bgOKBtnfl;
    private LinearLayout selectedListll;
    /**
     * True until the first onResume, so loading the project and initializing the player happen
     * once per instance and not on every resume.
     */
    private boolean isCreate = true;
    /**
     * Main-thread handler: background work posts UI updates through it, and delayed steps such as
     * the auto-pause and the seek-bar progress are queued on it.
     */
    private Handler handler = new Handler();
    private boolean isPlay = true;
    private long playNowTime;
    private SimpleDateFormat formatter;
    /**
     * durTime is the value being edited in the time panel. tempDurTime keeps the value it had when
     * the panel opened, and the OK handler compares the two to decide whether anything changed.
     */
    private long durTime = 2000;
    private long tempDurTime = 2000;
    /**
     * Chooses what the time panel edits: true for every picture (confirmation dialog, and
     * allDurTime updated), false for only the picture at pos.
     */
    private boolean isAllDuration = true;
    /**
     * Index of the selected thumbnail, or -1 when none is selected. The per-picture edit actions
     * and single-picture duration changes all read it.
     */
    private int pos = -1;
    private BackgroundRes curRes;
    /**
     * Value passed to videoProject.setVideoScale by the scale panel: 1, 0.8, 16/9, or the first
     * picture's own scale.
     */
    private float curScale = 1;
    /**
     * 5 builds a new project from the "uris" extra; 4 restores the project from the current draft.
     * dialogCancel also uses it to decide whether to show the exit dialog.
     */
    private int projectType = 5;

    /**
     * Only the first playTime callback schedules a pause 110 ms later. The player therefore runs
     * briefly on start and then stops, and this never happens again for this instance.
     */
    private boolean isFastPlay = true;
    private ArrayList<Uri> imageUris;

    /**
     * Set while destroyVideoProject's cleanup thread is pending, so a second call made during the
     * one-second wait returns at once.
     */
    private boolean isDestruction = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_pic);

        // Because the zone is GMT, a duration in ms formats as elapsed time, with no local offset.
        // For example 2000 gives "00:02.0" and 65300 gives "01:05.300", since S prints the
        // millisecond count with the fewest digits.
        formatter = new SimpleDateFormat("mm:ss.S");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        Intent intent = getIntent();
        // When the extra is absent, the project type defaults to 5, a new project built from URIs.
        projectType = intent.getIntExtra("project_type_key", 5);// 类型判断
        imageUris = new ArrayList<>();
        // Only type 5 reads the picture list. For other types imageUris stays empty and runLoad
        // takes the pictures from the draft instead.
        if (projectType == 5) {
            ArrayList<String> list = intent.getStringArrayListExtra("uris");
            if (list != null) {
                for (String path : list) {
                    imageUris.add(Uri.parse(path));
                }
            }
        }
        if (imageUris == null) {
            Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
            finish();
        }

        iniActivity();
    }

    private void iniActivity() {
        pic_view_rl = (RelativeLayout) findViewById(R.id.pic_view_rl);
        secondary_rl = (RelativeLayout) findViewById(R.id.secondary_rl);
        bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
        selected_bottom_bar_rl = (RelativeLayout) findViewById(R.id.selected_bottom_bar_rl);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Horizontal layout so the selected pictures form one scrolling strip.
        LinearLayoutManager manager = new LinearLayoutManager(RightVideoApplication.context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Drag reordering goes through this helper. The callback disables its default long-press
        // drag, so a drag starts only from the adapter's onItemLongClick.
        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        nowTimeTxt = (TextView) findViewById(R.id.now_time_txt);
        totalTimeTxt = (TextView) findViewById(R.id.total_time_txt);
        nowTimeTxt.setTypeface(RightVideoApplication.TextFont);
        totalTimeTxt.setTypeface(RightVideoApplication.TextFont);

        setTextface(R.id.txt_time_bottom);
        setTextface(R.id.txt_scale_bottom);
        setTextface(R.id.txt_background_bottom);

        seekView = (PicSeekView) findViewById(R.id.pic_seek_view);
        picPlayView = (CropPicPlayView) findViewById(R.id.pic_play_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picPlayView.getLayoutParams();
        // The play view is sized to the full screen height. Its container is made 21 dp taller
        // than the screen.
        params.height = DensityUtil.getScreenHeight(this);
        picPlayView.setLayoutParams(params);
        findViewById(R.id.pic_view_rl).getLayoutParams().height = DensityUtil.getScreenHeight(this) + DensityUtil.dpToPx(this, 21);
        playImage = (ImageView) findViewById(R.id.btn_play);
        // First play-button handler. play() and pause() replace this listener each time they run,
        // so the button alternates between the two.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        TextView next = (TextView) findViewById(R.id.txt_next);
        next.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina) {
            next.getPaint().setFakeBoldText(true);
            next.setTextSize(20);
        }
        // Done: pause and save the draft first, while the project is still intact. Then stop and
        // release the player, drop the panels, pass the project to PicActivity and finish. Unlike
        // destroyVideoProject, this path keeps the project's pictures and resources.
        findViewById(R.id.btn_cut_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                saveMementosToDraft();// 存草稿

                if (picPlayView != null) {
                    picPlayView.stop();
                    picPlayView.release();
                }
                // With the field null, later play/pause calls such as the one in onPause skip the
                // released player.
                picPlayView = null;
                secondaryMenu.removeAllViews();
                if (singlePhotoEditView != null) {
                    selected_bottom_bar_rl.removeView(singlePhotoEditView);
                    singlePhotoEditView = null;
                }
                if (scaleBottomView != null) {
                    scaleBottomView = null;
                }
                if (timeAdjustView != null) {
                    timeAdjustView = null;
                }
                if (bgBottomView != null) {
                    bgBottomView.release();
                    bgBottomView = null;
                }

                // Only the reference is handed over. The static field here still points to the
                // same project after this activity finishes.
                PicActivity.videoProject = videoProject;
                Intent intent = new Intent(CropPicActivity.this, PicActivity.class);
                intent.putExtra("project_type_key", projectType);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.btn_cut_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancel();
            }
        });

        bottomBtnll = (LinearLayout) findViewById(R.id.crop_pic_bottom_btn_ll);
        timeBtnll = (LinearLayout) findViewById(R.id.crop_bottom_time_btn_ll);
        bgOKBtnfl = (FrameLayout) findViewById(R.id.btn_crop_bg_ok);
        selectedListll = (LinearLayout) findViewById(R.id.selected_list_ll);
        secondaryMenu = (RelativeLayout) findViewById(R.id.secondary_menu);

        findViewById(R.id.crop_time_bottom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whole-project duration mode. The panel opens on allDurTime, the length last
                // applied to every picture.
                isAllDuration = true;
                addTimeBottomView();
                durTime = allDurTime;
                tempDurTime = durTime;
                // Seek-bar progress counts 0.1 s steps. For example 2000 ms becomes 2000 / 1000 /
                // 0.1 = 20.
                final float x = durTime / 1000f / 0.1f;

                if (timeAdjustView != null) {
                    timeAdjustView.setDurTimeTxt(formatterTime(durTime));
                    timeAdjustView.setTitle(R.string.all_duration);
                    // Posted to the handler so the progress is set on a later pass of the main
                    // loop, after addTimeBottomView has put the new panel into secondaryMenu.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            timeAdjustView.setDurSeekbarProgress((int) x);
                        }
                    });
                }
            }
        });
        findViewById(R.id.crop_scale_bottom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addScaleBottomView();
            }
        });
        findViewById(R.id.crop_scale_bg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBgBottomView();
            }
        });
        findViewById(R.id.btn_crop_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delTimeBottomView();
            }
        });
        // If the value is unchanged the panel just closes. An all-pictures change first asks for
        // confirmation because it overwrites every picture's length. A single-picture change is
        // applied at once.
        findViewById(R.id.btn_crop_time_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (durTime != tempDurTime) {
                    if (isAllDuration) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CropPicActivity.this);
                        builder.setMessage(R.string.dialog_duration_message);
                        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clickDurOkBtn();
                                delTimeBottomView();
                            }
                        }).create().show();
                    } else {
                        clickDurOkBtn();
                        delTimeBottomView();
                    }
                } else {
                    delTimeBottomView();
                }
            }
        });
    }

    /**
     * Finds where the picture at position starts by adding the lengths of the parts before it,
     * matched by identity so copies count as separate parts. It then moves the preview and the
     * seek bar there. Example: lengths 2000 and 3000 before it give 5000 + 50 = 5050 ms, which is
     * frame 101 at a 50 ms frame wait.
     */
    private void onClickItem(int position) {
        pause();
        long sumTime = 0;
        PicPart selectedMediaPart = videoProject.getPicPart(position);
        for (PicPart mediaPart : videoProject.getPicParts()) {
            if (mediaPart == selectedMediaPart) {
                break;
            } else {
                sumTime += mediaPart.getLengthInTime();
            }
        }
        // The extra 50 ms, one frame at the frame wait set in runLoad, puts the preview inside the
        // chosen picture rather than on the boundary with the one before it.
        sumTime += 50;
        picPlayView.setPreviewFrameNumber((int) (sumTime / videoProject.getFrameWaitTime()));
        seekView.setProgress(sumTime);
        saveMementosToDraft();// 存草稿
    }

    /**
     * Clears the highlight in the strip and resets pos, so later single-picture actions have no
     * target until a new selection.
     */
    private void setNoSelected() {
        if (selectedListAdapter != null) {
            selectedListAdapter.setSeletPos(-1);
            selectedListAdapter.notifyDataSetChanged();
        }
        pos = -1;
    }

    /**
     * Drag handling for the strip. Items move only left or right, only between SelectedListHolder
     * items, and with no swipe directions.
     */
    private ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.Callback() {
        // Indices of the most recent onMove step. clearView uses them to tell a real drag from a
        // press and release with no move.
        int fromPosition = 0, toPosition = 0;

        @Override
        public boolean isLongPressDragEnabled() {
            // 不使用默认长按拖动功能，改为由列表项长按回调触发
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            if (current instanceof CropPicSelectedListAdapter.SelectedListHolder && target instanceof CropPicSelectedListAdapter.SelectedListHolder) {
                return true;
            }
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof CropPicSelectedListAdapter.SelectedListHolder) {
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }
            return 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Each onMove step swaps two neighbours in the project's part list and moves the
            // adapter item the same way, so playback order follows the strip. A long drag is a
            // chain of such swaps.
            fromPosition = source.getAdapterPosition();// 起始索引
            toPosition = target.getAdapterPosition();// 结束索引
            // 同步调整工程中图片的顺序
            Collections.swap(videoProject.getPicParts(), fromPosition, toPosition);
            selectedListAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // A held item is tinted translucent grey; clearView removes the tint when the item is
            // released.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                CropPicSelectedListAdapter.SelectedListHolder cropPicSelectedListHolder = (CropPicSelectedListAdapter.SelectedListHolder) viewHolder;
                cropPicSelectedListHolder.imageGary.setBackgroundColor(Color.parseColor("#99CCCCCC"));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        // Runs when a held item is released. After a real move it redraws the whole list and
        // restarts the player with playBack and play on the new order. It then zeroes the indices
        // so the next press without a move is skipped.
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            CropPicSelectedListAdapter.SelectedListHolder cropPicSelectedListHolder = (CropPicSelectedListAdapter.SelectedListHolder) viewHolder;
            cropPicSelectedListHolder.imageGary.setBackgroundColor(0);
            // 仅在拖动之后触发索引调整
            if (fromPosition != toPosition) {
                selectedListAdapter.notifyDataSetChanged();
                pause();
                if (picPlayView != null) {
                    picPlayView.playBack();
                    play();
                }
                fromPosition = 0;
                toPosition = 0;
            }
        }
    };

    /**
     * Applies the application's shared font to the TextView with the given id.
     */
    private void setTextface(int id) {
        TextView view = (TextView) findViewById(id);
        view.setTypeface(RightVideoApplication.TextFont);
    }

    ////////////////////////////////////////////////////////////////////////singlePhotoEditView/////////////////////////////
    private void addSinglePhotoEditView() {
        bottomBtnll.setVisibility(View.GONE);
        singlePhotoEditView = new SinglePhotoEditView(this);
        selected_bottom_bar_rl.addView(singlePhotoEditView);

        singlePhotoEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.crop_selected_time_btn) {
                    pause();
                    // Single-picture duration mode. The panel starts from the selected part's
                    // current length.
                    isAllDuration = false;
                    addTimeBottomView();
                    durTime = videoProject.getPicPart(pos).getLengthInTime();
                    tempDurTime = durTime;
                    final float x = durTime / 1000f / 0.1f;
                    if (timeAdjustView != null) {
                        timeAdjustView.setDurTimeTxt(formatterTime(durTime));
                        timeAdjustView.setTitle(R.string.dur_selected);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                timeAdjustView.setDurSeekbarProgress((int) x);
                            }
                        });
                    }
                    // Re-seeks the preview to the picture being edited and saves a draft.
                    onClickItem(pos);
                } else if (v.getId() == R.id.crop_selected_mirror_btn) {// 左右翻转
                    pause();
                    PicPart selectedMediaPart = videoProject.getPicPart(pos);
                    selectedMediaPart.setMirror(!selectedMediaPart.isMirror());
                    onClickItem(pos);

                    picPlayView.playingChangeContextSize(selectedMediaPart.getBmpWidth(), selectedMediaPart.getBmpHeight());
                } else if (v.getId() == R.id.crop_selected_filp_btn) {// 上下翻转
                    pause();
                    PicPart selectedMediaPart = videoProject.getPicPart(pos);// 拿到单击的Item
                    selectedMediaPart.setFlip(!selectedMediaPart.isFlip());
                    onClickItem(pos);

                    picPlayView.playingChangeContextSize(selectedMediaPart.getBmpWidth(), selectedMediaPart.getBmpHeight());
                } else if (v.getId() == R.id.crop_selected_rotate_btn) {// 旋转
                    pause();
                    PicPart selectedMediaPart = videoProject.getPicPart(pos);
                    // Each click adds 90 to the part's current rotation.
                    selectedMediaPart.setRotate(selectedMediaPart.getRotate() + 90);
                    onClickItem(pos);

                    picPlayView.playingChangeContextSize(selectedMediaPart.getBmpWidth(), selectedMediaPart.getBmpHeight());
                } else if (v.getId() == R.id.crop_selected_copy_btn) {
                    if (selectedListAdapter != null) {
                        pause();
                        PicPart picPart = videoProject.getPicPart(pos);
                        PicPart fakePart = picPart.copy();
                        videoProject.insertPicPart(pos + 1, fakePart);

                        selectedListAdapter.addData(pos + 1);
                        selectedListAdapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(pos + 2);

                        totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
                        seekView.setTotalTime(Math.round(videoProject.getDuration()));
                        onClickItem(pos);
                    }
                } else if (v.getId() == R.id.crop_selected_ok_btn) {
                    pause();
                    delSinglePhotoEditView();
                }
            }
        });
    }

    /**
     * Closes the edit bar, shows the bottom buttons again, clears the selection and saves a draft.
     */
    private void delSinglePhotoEditView() {
        pause();
        if (singlePhotoEditView != null) {
            selected_bottom_bar_rl.removeView(singlePhotoEditView);
            singlePhotoEditView = null;
        }
        bottomBtnll.setVisibility(View.VISIBLE);
        setNoSelected();
        saveMementosToDraft();// 存草稿
    }

    ////////////////////////////////////////////////////////timeAdjustView/////////////////////////////////////////////////////
    private void addTimeBottomView() {
        pause();
        changeColorGray();
        if (!isAllDuration) {
            selected_bottom_bar_rl.setVisibility(View.GONE);
            timeBtnll.setVisibility(View.VISIBLE);
            bgOKBtnfl.setVisibility(View.GONE);
            selectedListll.setVisibility(View.GONE);
        } else {
            showView(timeBtnll);
        }

        secondaryMenu.removeAllViews();
        timeAdjustView = new CropTimeAdjustView(RightVideoApplication.context);
        secondaryMenu.addView(timeAdjustView);
        timeAdjustView.setOnSeekBarListener(new CropTimeAdjustView.OnSeekBarListener() {
            @Override
            public void onStopTouch(int progress) {
                // Progress to ms: progress × 0.1 s, with 0 raised to 0.1 s so a picture never gets
                // zero length. For example progress 25 gives 2.5 s, which is 2500 ms.
                float plusVar = 0.1f * progress;
                if (progress == 0) {
                    plusVar = 0.1f;
                }
                durTime = (long) (1000 * plusVar);
                timeAdjustView.setDurTimeTxt(formatterTime(durTime));
            }
        });
    }

    /**
     * Closes the duration panel whether it was cancelled or confirmed. In single-picture mode it
     * restores the edit bar and the strip; in whole-project mode it restores the bottom buttons
     * and clears the selection. A draft is saved in both cases.
     */
    private void delTimeBottomView() {
        changeColorWhite();
        secondaryMenu.removeAllViews();
        if (timeAdjustView != null) {
            timeAdjustView = null;
        }
        if (!isAllDuration) {
            selected_bottom_bar_rl.setVisibility(View.VISIBLE);
            timeBtnll.setVisibility(View.GONE);
            bgOKBtnfl.setVisibility(View.GONE);
            selectedListll.setVisibility(View.VISIBLE);
        } else {
            resetBottomView();
            setNoSelected();
        }
        saveMementosToDraft();// 存草稿
    }

    ////////////////////////////////////////////////////////ScaleBottomView//////////////////////////////////////////////
    private void addScaleBottomView() {
        pause();
        changeColorGray();
        showView(bgOKBtnfl);
        bgOKBtnfl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delScaleBottomView();
            }
        });
        secondaryMenu.removeAllViews();
        scaleBottomView = new CropPicScaleBottomView(RightVideoApplication.context);

        secondaryMenu.addView(scaleBottomView);
        scaleBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_canvas_ori) {
                    pause();
                    // "Original" takes the scale of the first picture in the project.
                    curScale = videoProject.getPicPart(0).getScale();
                    videoProject.setVideoScale(curScale);
                    picPlayView.updateVideoShowScale();
                    saveMementosToDraft();
                } else if (v.getId() == R.id.btn_canvas_11) {
                    pause();
                    curScale = 1;
                    videoProject.setVideoScale(curScale);
                    picPlayView.updateVideoShowScale();
                    saveMementosToDraft();
                } else if (v.getId() == R.id.btn_canvas_45) {
                    pause();
                    curScale = 0.8f;
                    videoProject.setVideoScale(curScale);
                    picPlayView.updateVideoShowScale();
                    saveMementosToDraft();
                } else if (v.getId() == R.id.btn_canvas_169) {
                    pause();
                    // 16/9 is about 1.78. Each choice is stored on the project, applied to the
                    // preview and saved to the draft right away, so the OK button only closes the
                    // panel.
                    curScale = 16.0f / 9.0f;
                    videoProject.setVideoScale(curScale);
                    picPlayView.updateVideoShowScale();
                    saveMementosToDraft();
                }
            }
        });
    }

    /**
     * Closes the scale panel, restores the default bottom buttons and saves a draft.
     */
    private void delScaleBottomView() {
        changeColorWhite();
        secondaryMenu.removeAllViews();
        if (scaleBottomView != null) {
            scaleBottomView = null;
        }
        resetBottomView();
        saveMementosToDraft();
    }

    /////////////////////////////////////////////////////////bgBottomView//////////////////////////////////////////////
    private void addBgBottomView() {
        pause();
        changeColorGray();
        showView(bgOKBtnfl);
        bgOKBtnfl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delBgBottomView();
                saveMementosToDraft();
            }
        });
        secondaryMenu.removeAllViews();
        bgBottomView = new CropPicBgBottomView(RightVideoApplication.context);
        secondaryMenu.addView(bgBottomView);
        bgBottomView.setOnItemClickListener(new CropPicBgBottomView.OnItemClickListener() {
            @Override
            public void itemClick(WBRes res) {
                pause();
                curRes = (BackgroundRes) res;
                picPlayView.changeBackground(curRes);
            }
        });
    }

    /**
     * Releases the background panel before dropping it, then restores the default bottom buttons
     * and saves a draft.
     */
    private void delBgBottomView() {
        changeColorWhite();
        secondaryMenu.removeAllViews();
        if (bgBottomView != null) {
            bgBottomView.release();
            bgBottomView = null;
        }
        resetBottomView();
        saveMementosToDraft();
    }

    /**
     * Panel look: grey backgrounds and a 60 dp bottom bar. changeColorWhite restores white and 75
     * dp when a panel closes.
     */
    private void changeColorGray() {
        pic_view_rl.setBackgroundColor(Color.parseColor("#F4F4F4"));
        secondary_rl.setBackgroundColor(Color.parseColor("#F4F4F4"));
        bottom_bar.getLayoutParams().height = DensityUtil.dpToPx(this, 60);
    }

    /**
     * Hides all four bottom-bar groups and then shows only the given one, so exactly one group is
     * visible.
     */
    private void showView(View view) {
        bottomBtnll.setVisibility(View.GONE);
        timeBtnll.setVisibility(View.GONE);
        bgOKBtnfl.setVisibility(View.GONE);
        selectedListll.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    private void changeColorWhite() {
        pic_view_rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
        secondary_rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
        bottom_bar.getLayoutParams().height = DensityUtil.dpToPx(this, 75);
    }

    /**
     * Default bottom bar: the main buttons and the picture strip are shown, the time and OK
     * buttons are hidden.
     */
    private void resetBottomView() {
        bottomBtnll.setVisibility(View.VISIBLE);
        timeBtnll.setVisibility(View.GONE);
        bgOKBtnfl.setVisibility(View.GONE);
        selectedListll.setVisibility(View.VISIBLE);
    }

    //////////////////////////////Other/////////////////////////////////////////////////////////////
    private void clickDurOkBtn() {
        pause();
        showProcessDialog();
        if (isAllDuration) {
            allDurTime = durTime;
            List<PicPart> mediaPartList = videoProject.getPicParts();
            if (mediaPartList.size() > 0) {
                for (PicPart mediaPart : mediaPartList) {
                    mediaPart.setLengthInTime(durTime);
                }
                selectedListAdapter.notifyDataSetChanged();
            }
        } else {
            if (pos < videoProject.getPicPartCount() && pos >= 0) {
                videoProject.getPicPart(pos).setLengthInTime(durTime);
                selectedListAdapter.notifyDataSetChanged();
            }
        }
        totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
        seekView.setTotalTime(Math.round(videoProject.getDuration()));
        if (picPlayView != null) {
            picPlayView.playBack();
            play();
        }
        saveMementosToDraft();// 存草稿
        dismissProcessDialog();
    }

    //////////////////////////////////onResume/////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        // Runs only on the first resume. Without a project it loads one in the background. If the
        // static project already exists, it skips loading and initializes the player after 500 ms.
        super.onResume();
        if (isCreate) {
            isCreate = false;
            picPlayView.setVisibility(View.VISIBLE);

            showProcessDialog();
            if (videoProject == null) {
                runLoad();
            } else {
                handler.postDelayed(() -> {
                    initPlayer();
                    if (videoProject != null) totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
                }, 500);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When returning from another screen, such as the gallery, the strip is redrawn from the
        // project's current parts.
        if (videoProject != null && videoProject.getPicPartCount() > 0) { // 跳回页面时更新一下列表
            if (selectedListAdapter != null) {
                selectedListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads every picture's image on a new thread. It reads the static project, so it expects
     * that project to be set.
     */
    private void reLoadPics() { // 回收后恢复图片
        new Thread(() -> {
            List<PicPart> mediaPartList = videoProject.getPicParts();
            for (PicPart mediaPart : mediaPartList) {
                mediaPart.reloadImage();
            }
        }).start();
    }

    /**
     * Builds the project off the main thread. Type 5 loads the pictures, makes a slideshow with a
     * 50 ms frame wait, the current scale and the first background, then starts a new draft
     * holding its first memento. Type 4 restores the current memento of the existing draft. An
     * empty result clears the project and finishes; otherwise the player is set up on the main
     * thread.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                videoProject = new ProjectData();
                if (imageUris == null) {
                    return;
                }
                if (projectType == 5) {
                    loadPicPart();
                    videoProject.setSlideshow(true);
                    videoProject.setFrameWaitTime(50.0);

                    videoProject.setVideoScale(curScale);
                    // The first entry of the background list is the default background for a new
                    // project.
                    curRes = (BackgroundRes) BgImageManager.getInstance(CropPicActivity.this).getRes(0);
                    videoProject.setBackground(curRes);

                    // 创建草稿
                    ProjectDraftHolder.SetProjectDraft(ProjectDraft.CreateNewDraft());
                    // 添加memento到草稿
                    ProjectDraftHolder.GetProjectDraft().pushMemento(videoProject.buildMemento());
                } else if (projectType == 4) {
                    // 从草稿恢复memento
                    ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
                    // Only restores when a draft exists and holds at least one memento. Otherwise
                    // the project stays empty and the check below finishes the activity.
                    if (draft != null && draft.getDraftCount() > 0) {
                        if (videoProject == null) {
                            videoProject = new ProjectData();
                        }
                        ProjectMemento memento = draft.getNowMemento();
                        videoProject.restoreFromMemento(memento);
                    }
                }
                // Clearing and finishing are posted to the main thread, where the activity and the
                // dialog have to be handled.
                if (videoProject == null || videoProject.getPicPartCount() == 0) {
                    handler.post(() -> {
                        videoProject = null;
                        dismissProcessDialog();
                        finish();
                    });
                    return;
                }

                // Run on the background thread before the project reaches the player.
                videoProject.updateTimeFormat();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                        // The total time is filled in and the progress dialog closed 70 ms after
                        // initPlayer.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
                                dismissProcessDialog();
                            }
                        }, 70);
                    }
                });
            }
        }.start();
    }

    /**
     * Connects the player, the strip adapter and the seek bar to the project. It holds the
     * project's lock, the same lock destroyVideoProject takes during cleanup, so the two do not
     * overlap. It finishes the activity if the play view is gone or the project has no pictures.
     */
    private void initPlayer() {
        if (videoProject == null) {
            return;
        }

        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (picPlayView == null) {
                finish();
                return;
            }
            if (videoProject.getPicParts().size() <= 0) {
                finish();
                return;
            }

            picPlayView.setVideoProject(videoProject);
            picPlayView.setVideoPlayListener(new PlayListener() {
                @Override
                public void playTime(long nowTime, String durTime) {
                    // Reports the current time. The seek bar follows playback only when the player
                    // is not previewing, so it does not jump back after a user seek.
                    playNowTime = nowTime;
                    nowTimeTxt.setText(formatterTime(playNowTime));
                    if (picPlayView!=null&&!picPlayView.isPreview()&&seekView != null) {
                        seekView.setProgress(nowTime);
                    }
                    if (isFastPlay) {
                        isFastPlay = false;
                        handler.postDelayed(() -> pause(), 110);
                    }
                }

                @Override
                public void stop() {
                    if (picPlayView != null) {
                        picPlayView.playBack();
                    }
                }
            });

            selectedListAdapter = new CropPicSelectedListAdapter(RightVideoApplication.context, videoProject.getPicParts());
            selectedListAdapter.setItemClickListener(new CropPicSelectedListAdapter.OnItemClickListener() {
                @Override
                public void onItemClickSelected(int position) {
                    onClickItem(position);
                    pos = position;
                    if (singlePhotoEditView == null) {
                        addSinglePhotoEditView();
                    }
                }

                @Override
                public void onItemClickNoSelected() {
                    pos = -1;
                    if (singlePhotoEditView != null) {
                        selected_bottom_bar_rl.removeView(singlePhotoEditView);
                        singlePhotoEditView = null;
                    }
                    bottomBtnll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onItemLongClick(CropPicSelectedListAdapter.SelectedListHolder viewHolder, int position) {
                    // 触发ItemTouchHelper开启拖动功能
                    touchHelper.startDrag(viewHolder);
                }

                @Override
                public void onDelButtonClick(int position) {
                    // The last remaining picture cannot be deleted. Otherwise, for a position
                    // inside the list, the item is removed from the adapter and then from the
                    // project. The totals are refreshed, a draft is saved and the player restarts.
                    if (videoProject.getPicPartCount() == 1) {
                        Toast.makeText(RightVideoApplication.context, getResources().getString(R.string.del_pic_part_prompt),
                                Toast.LENGTH_SHORT).show();
                    } else if (videoProject.getPicPartCount() > position) {
                        pause();
                        selectedListAdapter.removeData(position);
                        recyclerView.scrollToPosition(position);

                        videoProject.removePicPart(position);

                        totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
                        seekView.setTotalTime(Math.round(videoProject.getDuration()));
                        saveMementosToDraft();
                        if (picPlayView != null) {
                            picPlayView.playBack();
                            play();
                        }
                    }
                }

                @Override
                public void onAddPicClick() {
                    try {
                        Intent intent = new Intent(CropPicActivity.this, GalleryPicActivity.class);
                        intent.putExtra("start_activity_key", 3);
                        startActivityForResult(intent, ADD_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            recyclerView.setAdapter(selectedListAdapter);

            seekView.setSeekListener(new PlaySeekListener() {
                @Override
                public void onPlaySeek(long time) {
                    // Seek time to frame number: time / frameWaitTime. For example 5050 ms at 50
                    // ms per frame gives frame 101. The player is paused after the preview moves.
                    int frameNumber = (int) (time / videoProject.getFrameWaitTime());// 获得帧数
                    picPlayView.setPreviewFrameNumber(frameNumber);
                    pause();
                }

                @Override
                public void onDelButtonState(int state) {
                }
            });
            seekView.setTotalTime(Math.round(videoProject.getDuration()));
        }
        dismissProcessDialog();
    }

    /**
     * Creates one part per URI, each 2000 ms long whatever allDurTime is, and loads its image. It
     * runs on runLoad's background thread. Parts are added only when a project exists.
     */
    private void loadPicPart() {
        if (imageUris != null) {
            for (int i = 0; i < imageUris.size(); i++) {
                PicPart pic = new PicPart(2000);
                pic.setUri(imageUris.get(i));
                // 加载bitmap
                pic.reloadImage();
                if (videoProject != null) {
                    videoProject.addPicPart(pic);
                }
            }
        }
    }

    /**
     * Starts the player and changes the button to a stop image whose tap pauses. Together with
     * pause this keeps one listener that alternates between the two.
     */
    public void play() {
        isPlay = true;
        if (picPlayView != null) {
            picPlayView.play();
        }
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    /**
     * Stops the player if one exists and changes the button to the play image whose tap plays.
     * playImage is read without a null check, so this may only run after iniActivity.
     */
    public void pause() {
        isPlay = false;
        if (picPlayView != null) {
            picPlayView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * A picture from the gallery arrives as a "uri" string. BitmapCropUtil processes it at the
     * configured quality, and only a non-null result is used, as a success signal. The new part is
     * then built from the URI with length allDurTime and appended.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2 && data != null) {
            if (requestCode == ADD_PICK_IMAGE) {
                Uri uri = Uri.parse(data.getStringExtra("uri"));
                if (uri != null) {
                    showProcessDialog();
                    BitmapCropUtil.crop(this, uri, SysConfig.getImageQuality(), new BitmapCropListener() {
                        @Override
                        public void onBitmapCropFinish(Bitmap resultBitmap) {
                            if (selectedListAdapter != null) {
                                if (resultBitmap != null) {
                                    pause();
                                    // The adapter slot is added at the current part count, which
                                    // will be the new part's index once the part is appended
                                    // below.
                                    selectedListAdapter.addData(videoProject.getPicPartCount());
                                    recyclerView.scrollToPosition(videoProject.getPicPartCount());

                                    PicPart pic = new PicPart(allDurTime);
                                    pic.setUri(uri);
                                    pic.reloadImage();
                                    videoProject.addPicPart(pic);
                                    totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
                                    seekView.setTotalTime(Math.round(videoProject.getDuration()));
                                    if (picPlayView != null) {
                                        picPlayView.playBack();
                                        play();
                                    }
                                }
                            }
                            dismissProcessDialog();
                        }
                    });

                } else {
                    Toast.makeText(RightVideoApplication.context, "The image does not exist!",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Leaving the foreground always pauses playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Back closes the topmost open panel, checked in the order background, scale, duration, edit
     * bar. With none open, it asks to exit. For back, super is never called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键的反应
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bgBottomView != null) {
                delBgBottomView();
            } else if (scaleBottomView != null) {
                delScaleBottomView();
            } else if (timeAdjustView != null) {
                delTimeBottomView();
            } else if (singlePhotoEditView != null) {
                delSinglePhotoEditView();
            } else {
                dialogCancel();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For a new project (type 5) the exit dialog decides what happens to the draft. Cancel deletes
     * it, both the draft itself and its entry in the draft manager; OK keeps it. Both then destroy
     * the project. Other types destroy it at once and keep the draft.
     */
    protected void dialogCancel() {
        if (projectType == 5) {
            ExitDialog exitDialog = new ExitDialog(CropPicActivity.this);
            try {
                exitDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            exitDialog.setOnClickListener(view -> {
                switch (view.getId()) {
                    // 点击取消 退出
                    case R.id.btn_exit_cancel:
                        // 点取消时，删除草稿
                        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
                        if (draft != null) {
                            draft.delProjectDraft();
                        }
                        ProjectDraftManager.getInstance().delProjectDraft(draft);
                        destroyVideoProject();
                        break;
                    // 点击保存退出
                    case R.id.btn_exit_ok:
                        destroyVideoProject();
                        break;
                    default:
                }
            });
        } else {
            destroyVideoProject();
        }
    }

    /**
     * Tears down the editor. On the main thread it releases the player and drops every panel. A
     * background thread waits one second, takes the project's lock and frees the project's
     * contents. It then nulls the project and clears the guard, and finally finishes with result 0
     * on the main thread.
     */
    private void destroyVideoProject() {
        if (isDestruction) {
            return;
        }
        isDestruction = true;
        showProcessDialog();
        if (picPlayView != null) {
            picPlayView.stop();
            picPlayView.release();
        }
        picPlayView = null;
        if (secondaryMenu != null) {
            secondaryMenu.removeAllViews();
        }
        if (singlePhotoEditView != null) {
            selected_bottom_bar_rl.removeView(singlePhotoEditView);
            singlePhotoEditView = null;
        }
        if (scaleBottomView != null) {
            scaleBottomView = null;
        }
        if (timeAdjustView != null) {
            timeAdjustView = null;
        }
        if (bgBottomView != null) {
            bgBottomView.release();
            bgBottomView = null;
        }

        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (videoProject != null) {
                synchronized (videoProject) {
                    List<PicPart> mediaPartList;
                    // Static settings are reset so the next editor starts from defaults: duration
                    // 2000 ms, scale selection index 2 and the first background position.
                    allDurTime = 2000;
                    CropPicScaleBottomView.selectedPos = 2;
                    CropPicBgBottomView.resetPos();
                    YuvFileCache.clearCache();
                    mediaPartList = videoProject.getPicParts();
                    for (PicPart mediaPart : mediaPartList) {
                        if (mediaPart != null) {
                            // For each picture, its cached image bytes are cleared and the file at
                            // its URI path is deleted through ImageFileStore.
                            mediaPart.clearImageBytes();
                            String pic = mediaPart.getUri().getPath();
                            if (pic != null) {
                                ImageFileStore.deleteImage(pic);
                            }
                        }
                    }
                    // For each music part, only the first audio part's source is released, and
                    // then the music list is emptied.
                    if (videoProject.getMusicPartCount() > 0) {
                        for (AddMusicPart addMusicPart : videoProject.getMusicParts()) {
                            if (addMusicPart.getAudioParts() != null && addMusicPart.getAudioParts().size() > 0) {
                                ((AudioPart) addMusicPart.getAudioParts().get(0)).getSource().release();
                            }
                        }
                        videoProject.getMusicParts().clear();
                    }
                    if (videoProject.getStickers() != null) {
                        if (videoProject.getStickers().size() > 0) {
                            for (VideoSticker stickerInfo : videoProject.getStickers()) {
                                stickerInfo.release();
                            }
                        }
                        videoProject.getStickers().clear();
                    }
                    if (videoProject.getTouchAnimParts() != null) {
                        if (videoProject.getTouchAnimParts().size() > 0) {
                            for (AbsTouchAnimPart item : videoProject.getTouchAnimParts()) {
                                item.release();
                            }
                        }
                        videoProject.getTouchAnimParts().clear();
                    }
                    if (videoProject.getFrameParts() != null) {
                        if (videoProject.getFrameParts().size() > 0) {
                            for (TimeRange range : videoProject.getFrameParts()) {
                                if (range instanceof FramePart) {
                                    ((FramePart) range).release();
                                }
                            }
                        }
                        videoProject.getFrameParts().clear();
                    }
                }
            }
            // Nulled outside the lock so the next onResume loads the project again. isDestruction
            // is cleared only after the cleanup completes.
            videoProject = null;
            isDestruction = false;
            handler.post(() -> {
                dismissProcessDialog();
                setResult(0);
                finish();
            });
        }).start();
    }

    /**
     * Saves a memento of the shared static project into the current draft. Every edit path calls
     * this after changing the project.
     */
    private void saveMementosToDraft() {
        ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
    }

    //////////////////////////////////Tool until/////////////////////////////////////////////////////
    public String formatterTime(double timeMs) {
        return formatter.format(timeMs);// 格式化为 mm:ss.S
    }
}
