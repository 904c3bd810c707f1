/*
 * Edits the style of one animated text sticker through a bottom tab bar and a content area,
 * layout_2, that holds one panel at a time: animation list, font grid, color panel or setting
 * panel. Each tab click clears the content area, builds a fresh panel seeded from the sticker's
 * current state, and reports the tab by name to the outside listener. Panel callbacks write
 * straight to the sticker and then call onUpdateTextStyle. The sticker's border is shown from
 * construction until release.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.example.animtext.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.resources.AnimTextManager;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.animtext.widgets.adapter.AnimTextAdapter;
import mobi.alriro.animtext.widgets.adapter.FontAdapter;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 文本艺术样式编辑
 */
public class AnimTextStyleView extends FrameLayout {

    //底部菜单
    private AnimTextBottomView animTextBottomView;
    //第二层样式
    private FrameLayout layout_2;
    //当前操作的动画文字
    private AnimTextSticker animTextSticker;

    /**
     * Null until setListener is called, so every use during construction and inside panel
     * callbacks is guarded.
     */
    private AnimTextStyleListener listener=null;


    /**
     * Only the most recently built panel is referenced. The del methods set these back to null
     * when the content area is cleared.
     */
    private RecyclerView textAnimList;
    private RecyclerView fontList;
    private TextColorView textColorView;
    private SettingView settingView;

    /**
     * 项目数据，主要用来和动画进行同步设置：比如动画的时长
     */
    private ProjectData videoProject;


    /**
     * The sticker must be non-null, since its border is switched on here and it is read while the
     * first panel is built. videoProject is read only when an animation is picked.
     */
    public AnimTextStyleView( @NonNull Context context,AnimTextSticker animTextSticker,ProjectData videoProject ) {
        super(context);
        this.animTextSticker=animTextSticker;
        this.videoProject=videoProject;
        iniView();
        animTextSticker.setShowBorder(true);
    }


    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_anim_text_stype, this, true);
        animTextBottomView=findViewById(R.id.anim_text_bottom_view);
        layout_2=findViewById(R.id.text_style_fl);
        // Maps the clicked button's id to a panel. Back opens nothing and leaves the current panel
        // in place, while the key button clears the panel without adding another.
        animTextBottomView.setOnClickListener((v) -> {
            if(v.getId()== R.id.bottom_back){
                if(listener!=null)listener.onBack();
            }else if(v.getId()== R.id.bottom_typeface) {
                delAllView();
                addTextFontList();
                if(listener!=null)listener.onClickNum("typeface");
            }else if(v.getId()==R.id.bottom_anim){
                delAllView();
                addAnimTextView();
                if(listener!=null)listener.onClickNum("animText");
            }else if(v.getId()== R.id.bottom_color) {
                delAllView();
                addColorView();
                if(listener!=null)listener.onClickNum("color");
            }else if(v.getId()== R.id.bottom_setting){
                delAllView();
                addSettingView();
                if(listener!=null)listener.onClickNum("setting");
            }else if(v.getId()==R.id.bottom_key){
                delAllView();
                if(listener!=null) {
                    listener.onClickKey();
                    listener.onClickNum("reEdite");
                }
            }
        });
        // The animation panel is shown first, matching the bottom bar's initial marker.
        addAnimTextView();
    }

    /**
     * Each del method clears every child of layout_2. Calling all four therefore resets every
     * panel field and releases the animation adapter if one exists.
     */
    private void delAllView(){
        delColorView();
        delTextFontList();
        delAnimTextView();
        delSettingView();
    }

    /**
     * loadImage runs before the view is attached. The sticker's alignment and shadow position are
     * then shown in the controls before the listener is attached.
     */
    private void addSettingView() {
        settingView=new SettingView(getContext());
        settingView.loadImage();
        layout_2.addView(settingView);


        settingView.iniSettingState(animTextSticker);
        settingView.setListener(new SettingView.SettingListener() {
            @Override
            public void onTextAlign(TextDrawer.TEXTALIGN align) {
                animTextSticker.setTextAlign(align);
                if(listener!=null)listener.onUpdateTextStyle();
            }

            @Override
            public void onShadowAlign(TextDrawer.SHADOWALIGN align) {
                animTextSticker.setPaintShadowLayer(align);
                if(listener!=null)listener.onUpdateTextStyle();
            }
        });



    }

    private void delSettingView() {
        layout_2.removeAllViews();
        settingView =null;
    }

    /**
     * Color panel callbacks map the chosen TextColorRes onto the sticker's text, shadow or border
     * color.
     */
    private void addColorView() {
        textColorView=new TextColorView(getContext());
        textColorView.iniColorState(animTextSticker);
        textColorView.setListener(new TextColorView.ChangeTextColorListener() {
            @Override
            public void onChangeText(TextColorRes res) {
                animTextSticker.setTextColor(res.getColor());
                if(listener!=null)listener.onUpdateTextStyle();

            }

            @Override
            public void onChangeShadow(TextColorRes res) {
                // For BLUR and COLOR, a sticker with no shadow direction gets RIGHT_BOTTOM first,
                // so picking a color turns a shadow on. BLUR uses a 2 dp radius converted to
                // pixels, and COLOR uses a radius of 0.001f. NONE removes the shadow by setting
                // its direction to NONE. Any other type changes nothing, yet onUpdateTextStyle
                // still fires.
                if(res.getColorType()== TextColorRes.ColorType.BLUR){
                    if(animTextSticker.getShadowAlign()== TextDrawer.SHADOWALIGN.NONE)
                        animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    animTextSticker.setShadowColor(res.getColor());
                    animTextSticker.setRadiusShadow(DensityUtil.dp2px(getContext(),2.0f));
                }else if(res.getColorType()== TextColorRes.ColorType.COLOR){
                   if(animTextSticker.getShadowAlign()== TextDrawer.SHADOWALIGN.NONE)
                        animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    animTextSticker.setShadowColor(res.getColor());
                    animTextSticker.setRadiusShadow(0.001f);
                }else if(res.getColorType()== TextColorRes.ColorType.NONE){
                    animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                }
                if(listener!=null)listener.onUpdateTextStyle();

            }

            @Override
            public void onChangeBorder(TextColorRes res) {

                // NONE turns the border off, and COLOR turns it on with the picked color. Other
                // types leave the border as it is.
                if(res.getColorType()== TextColorRes.ColorType.NONE){
                    animTextSticker.setUseBorder(false);
                }else if(res.getColorType()== TextColorRes.ColorType.COLOR){
                    animTextSticker.setUseBorder(true);
                    animTextSticker.setBorderColor(res.getColor());
                }
                if(listener!=null)listener.onUpdateTextStyle();
            }
        });
        layout_2.addView(textColorView);
    }

    private void delColorView() {
        layout_2.removeAllViews();
        textColorView =null;
    }

    /**
     * Builds a three-column font grid whose positions index InstaTextView.getTfList() directly, so
     * the adapter and that list must stay in the same order.
     */
    private void addTextFontList(){
        fontList=new RecyclerView(getContext());
        fontList.setLayoutManager(new GridLayoutManager(getContext(),3));
        FontAdapter adapter=new FontAdapter(getContext());
        fontList.setAdapter(adapter);
        layout_2.addView(fontList);
        adapter.setOnItemPositionListener(pos->{
            animTextSticker.setTypeface(InstaTextView.getTfList().get(pos));
            if(listener!=null)listener.onUpdateTextStyle();
        });

        // Typefaces are compared by reference and the loop has no break. If the list holds the
        // same instance twice, setSelection is called for each match in order. If nothing matches,
        // no item is selected.
        int index=0;
        for (Typeface typeface : InstaTextView.getTfList()) {
            if(animTextSticker.getTypeface()==typeface) adapter.setSelection(index);
            index++;
        }
    }

    public void delTextFontList(){
        layout_2.removeAllViews();
        fontList=null;
    }

    /**
     * Builds a new AnimTextManager and adapter on every call. The adapter is released in
     * delAnimTextView.
     */
    public void addAnimTextView(){
        textAnimList=new RecyclerView(getContext());
        AnimTextManager animTextManager=new AnimTextManager(getContext());
        AnimTextAdapter adapter=new AnimTextAdapter(getContext(),animTextManager);
        textAnimList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        textAnimList.setAdapter(adapter);
        LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.CENTER;
        layout_2.addView(textAnimList,params);

        adapter.setListener(res->{
            // The animation length is taken from the project duration, so an animation chosen here
            // spans the whole video project.
            animTextSticker.changeAnimation(res.getAnimClass(),videoProject.getDuration());
            if(listener!=null) {
                listener.onStartPreviewAnim(animTextSticker);
                listener.onClickAnimt(res.getName());
            }
        });

        // Marks the entry whose animation class is the same Class object as the sticker's current
        // animation. The first match wins, and no entry is marked if none matches.
        for(int i=0;i<animTextManager.getCount();i++){
            if(((AnimTextRes) animTextManager.getRes(i)).getAnimClass()==animTextSticker.getAnimText().getClass()){
                adapter.setSelectPos(i);
                break;
            }
        }
    }

    /**
     * textAnimList is null once the list has been removed. For example, tapping color and then
     * typeface runs this twice, so the release is guarded.
     */
    public void delAnimTextView(){
        layout_2.removeAllViews();
        if(textAnimList!=null) ((AnimTextAdapter) textAnimList.getAdapter()).release();
        textAnimList=null;
    }


    public AnimTextSticker getAnimTextSticker() {
        return animTextSticker;
    }

    /**
     * Calls onUpdateTextStyle at once so the new listener sees the current style. The listener
     * passed in must not be null.
     */
    public void setListener(AnimTextStyleListener listener) {
        this.listener = listener;
        listener.onUpdateTextStyle();
    }

    /**
     * Clearing layout_2 drops whichever panel is shown. The sticker's border, switched on in the
     * constructor, is hidden again.
     */
    public void release(){
        delAnimTextView();
        delColorView();
        if(animTextSticker!=null) animTextSticker.setShowBorder(false);
    }

    /**
     * onClickNum receives "typeface", "animText", "color", "setting" or "reEdite" for the tab
     * clicked. onUpdateTextStyle follows every style change made on the sticker.
     */
    public interface AnimTextStyleListener{
        void onBack();
        void onClickKey();
        void onStartPreviewAnim(AnimTextSticker sticker);
        void onClickAnimt(String name);
        void onClickNum(String settingName);
        void onUpdateTextStyle();
    }


}
