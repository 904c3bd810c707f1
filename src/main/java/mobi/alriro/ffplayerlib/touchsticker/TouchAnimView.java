/*
 * Records and replays finger-drawn sticker animations over a playing video, driven by a clock the
 * host supplies. The host shares a list of animation parts through setAnimParts and pushes the
 * playback time through setPlayNowTime, and onDraw paints each part whose time range contains that
 * time. In TOUCH mode a press first asks the listener for permission. It then creates a part of
 * the selected class stamped with the current play time and appends it to the shared list, and
 * later moves feed it more points. In FRAME mode startFrameAnim creates a part without any finger,
 * setPlayNowTime keeps pushing its end time forward, and stopFrameAnim returns to TOUCH mode.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.frame.BarrageFramePart;
import mobi.alriro.ffplayerlib.frame.DeerFramePart;
import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.GrassFramePart;
import mobi.alriro.ffplayerlib.frame.MosaicFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.ffplayerlib.frame.SantaclausFramePart;
import mobi.alriro.ffplayerlib.frame.SnowFramePart;
import mobi.alriro.ffplayerlib.frame.SnowmanFramePart;
import mobi.alriro.ffplayerlib.frame.TurkeyFramePart;

public class TouchAnimView extends View{
	/**
	 * Caller-owned list that this view appends to, so it must be set before a press or
	 * startFrameAnim and must support add.
	 */
	private List<AbsTouchAnimPart> animParts;
	private TouchAnimListener listener;
	public enum AnimType{TOUCH,FRAME}
	/**
	 * While null, touches are ignored; stopFrameAnim sets it back to null.
	 */
	private Class selectAnimClass;//当前选中的表情贴纸
	private long lastTouchTime=-1;
	/**
	 * New parts, touch points and drawing are all keyed to this value rather than to wall time.
	 */
	private long playNowTime;//当前播放时间,ms
	/**
	 * The part currently receiving points; null when no gesture or frame animation is active.
	 */
	private AbsTouchAnimPart nowAnimPart;//当前画的表情
	private AnimType animType=AnimType.TOUCH;
	public TouchAnimView(Context context) {
		super(context);
	}

	public TouchAnimView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In FRAME mode the event is not consumed, so finger input cannot start a second part over
		// the running frame part.
		if(animType!=AnimType.TOUCH){
			return false;
		}
		// Without a selected class there is nothing to create, and without the list there is
		// nowhere to store it.
		if(selectAnimClass==null||animParts==null){
			return false;
		}
		if(event.getAction()== MotionEvent.ACTION_DOWN){
			//没有监听器或监听器拒绝时不开始
			if(listener==null||!listener.onStart()){
				// Returning false on DOWN means Android sends no MOVE events from this gesture to
				// the view.
				return false;
			}
			// The new part starts at playNowTime, and its first point is the press position.
			nowAnimPart=createAnimPart(selectAnimClass);
			nowAnimPart.touch(event.getX(),event.getY(),playNowTime);
			animParts.add(nowAnimPart);
			lastTouchTime=playNowTime;
		}else if(event.getAction()== MotionEvent.ACTION_MOVE){
			// setPlayNowTime clears nowAnimPart once the clock passes its end time, and after that
			// further moves in the same gesture are dropped.
			if(nowAnimPart!=null){
				nowAnimPart.touch(event.getX(),event.getY(),playNowTime);
			}
			lastTouchTime=playNowTime;
		}
		// Every accepted event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	public void setSelectAnimClass(Class selectAnimClass){
		this.selectAnimClass=selectAnimClass;
	}
	
	/**
	 * Matches the class by exact equality, so subclasses are not recognised and an unlisted class
	 * yields null. Each branch creates the part at playNowTime with its own fixed duration value,
	 * for example 600 for HeartAnimPart or 10000 for GrassFramePart.
	 */
	private AbsTouchAnimPart createAnimPart(Class clazz){
		AbsTouchAnimPart animPart=null;
		if(clazz==BalloonAnimPart.class){
			animPart=new BalloonAnimPart(getContext(),playNowTime);
			animPart.setDuration(900);
		}else if(clazz==HeartAnimPart.class){
			animPart=new HeartAnimPart(getContext(),playNowTime);
			animPart.setDuration(600);
		}else if(clazz==FireAnimPart.class){
			animPart=new FireAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}else if(clazz==BlueFireAnimPart.class){
			animPart=new BlueFireAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}else if(clazz==PurpleFireAnimPart.class){
			animPart=new PurpleFireAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}else if(clazz==PetalAnimPart.class){
			animPart=new PetalAnimPart(getContext(),playNowTime);
			animPart.setDuration(2400);
		} else if(clazz==TickerTapeAnimPart.class){
			animPart=new TickerTapeAnimPart(getContext(),playNowTime);
			animPart.setDuration(2400);
		} else if(clazz==BubbleAnimPart.class){
			animPart=new BubbleAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}
		else if(clazz==MouthAnimPart.class){
			animPart=new MouthAnimPart(getContext(),playNowTime);
			animPart.setDuration(600);
		}
		else if(clazz==StarAnimPart.class){
			animPart=new StarAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		} else if(clazz==PinkStarAnimPart.class){
			animPart=new PinkStarAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}
		else if(clazz==BoneAnimPart.class){
			animPart=new BoneAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}
		else if(clazz==ColorHeartAnimPart.class){
			animPart=new ColorHeartAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}
		else if(clazz==GlassAnimPart.class){
			animPart=new GlassAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}
		else if(clazz==FeatherAnimPart.class){
			animPart=new FeatherAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}
		else if(clazz==HazelnutAnimPart.class){
			animPart=new HazelnutAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}
		else if(clazz==LeafAnimPart.class){
			animPart=new LeafAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}
		else if(clazz==RedHeartAnimPart.class){
			animPart=new RedHeartAnimPart(getContext(),playNowTime);
			animPart.setDuration(300);
		}
		else if(clazz==EighteenAnimPart.class){
			animPart=new EighteenAnimPart(getContext(),playNowTime);
			animPart.setDuration(500);
		}
		else if(clazz==ColorStarAnimPart.class){
			animPart=new ColorStarAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}
		else if(clazz==GoldSnowAnimPart.class){
			animPart=new GoldSnowAnimPart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}
		else if(clazz==GoldDotAnimPart.class){
			animPart=new GoldDotAnimPart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}
		else if(clazz==RoseAnimPart.class){
			animPart=new RoseAnimPart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}
		else if(clazz==MouthColorAnimPart.class){
			animPart=new MouthColorAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}
		else if(clazz==GiftAnimPart.class){
			animPart=new GiftAnimPart(getContext(),playNowTime);
			animPart.setDuration(1600);
		}
		else if(clazz==EmojisAnimPart.class){
			animPart=new EmojisAnimPart(getContext(),playNowTime);
			animPart.setDuration(1600);
		}else if(clazz==CarrotAnimPart.class){
			animPart=new CarrotAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}
		else if(clazz==ColorEggAnimPart.class){
			animPart=new ColorEggAnimPart(getContext(),playNowTime);
			animPart.setDuration(1600);
		}
		else if(clazz==FlowerAnimPart.class){
			animPart=new FlowerAnimPart(getContext(),playNowTime);
			animPart.setDuration(4000);

		}
		else if(clazz==GoodAnimPart.class){
			animPart=new GoodAnimPart(getContext(),playNowTime);
			animPart.setDuration(300);

		}
		else if(clazz==GoldFramePart.class){
			animPart=new GoldFramePart(getContext(),playNowTime);
			animPart.setDuration(2100);

		}
		else if(clazz==PumpkinFramePart.class){
			animPart=new PumpkinFramePart(getContext(),playNowTime);
			animPart.setDuration(4800);

		}
		else if(clazz==SantaclausFramePart.class){
			animPart=new SantaclausFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);

		}else if(clazz==DeerFramePart.class){
			animPart=new DeerFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);

		}
		else if(clazz==SnowFramePart.class){
			animPart=new SnowFramePart(getContext(),playNowTime);
			animPart.setDuration(4200);

		}else if(clazz==MosaicFramePart.class){
			animPart=new MosaicFramePart(getContext(),playNowTime);
			animPart.setDuration(4200);

		}else if(clazz==BarrageFramePart.class){
			animPart=new BarrageFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);

		}else if(clazz==TurkeyFramePart.class){
			animPart=new TurkeyFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);

		}else if(clazz==SnowmanFramePart.class){
			animPart=new SnowmanFramePart(getContext(),playNowTime);
			animPart.setDuration(6000);

		}else if(clazz==GoldHeartFramePart.class){
			animPart=new GoldHeartFramePart(getContext(),playNowTime);
			animPart.setDuration(4000);

		}else if(clazz==PurpleHeartFramePart.class){
			animPart=new PurpleHeartFramePart(getContext(),playNowTime);
			animPart.setDuration(4000);

		}
		else if(clazz==EggFramePart.class){
			animPart=new EggFramePart(getContext(),playNowTime);
			animPart.setDuration(4200);

		}else if(clazz==GrassFramePart.class){
			animPart=new GrassFramePart(getContext(),playNowTime);
			animPart.setDuration(10000);

		}
		else if(clazz==MotherLoveFramePart.class){
			animPart=new MotherLoveFramePart(getContext(),playNowTime);
			animPart.setDuration(4000);

		}else if(clazz==MotherFlowerAnimPart.class){
			animPart=new MotherFlowerAnimPart(getContext(),playNowTime);
			animPart.setDuration(4000);

		}else if(clazz==MusicNoteAnimPart.class){
			animPart=new MusicNoteAnimPart(getContext(),playNowTime);
			animPart.setDuration(600);
		}else if(clazz==TextMOMAnimPart.class){
			animPart=new TextMOMAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}
		// The canvas size is copied from the view's size at creation, which is 0 × 0 before
		// layout; the view never updates it for existing parts.
		if(animPart!=null){
			animPart.setCanvasWidth(getWidth());
			animPart.setCanvasHeight(getHeight());
		}
		return animPart;
	}

	/**
	 * Keeps the reference, so parts added by this view appear in the caller's list.
	 */
	public void setAnimParts(List<AbsTouchAnimPart> animParts) {
		this.animParts = animParts;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(animParts!=null){
			for(AbsTouchAnimPart animPart:animParts){
				// Expired parts stay in the list, so moving the clock back into their range draws
				// them again.
				if(animPart.contains(playNowTime)){
					animPart.onDraw(canvas,playNowTime);
				}
			}
		}

	}

	/**
	 * Sets the clock and redraws, and also decides when the active part ends.
	 */
	public void setPlayNowTime(long playNowTime) {
		this.playNowTime = playNowTime;
		if(nowAnimPart!=null){
			if(animType==AnimType.TOUCH){
				// In TOUCH mode, once the clock passes the active part's end time, the part is
				// released and the listener is told to stop.
				if(playNowTime>nowAnimPart.getEndTime()){
					nowAnimPart=null;
					if(listener!=null){
						listener.onStop();
					}
				}
			}else{
				// A frame part has no fixed end while it runs. Each tick moves its end 100 ms
				// ahead of the clock, so a tick at 7000 sets 7100. The (0,0) point records the
				// tick. After stopFrameAnim the end time stays at its last value.
				nowAnimPart.setEndTime(playNowTime+100);//延伸到100ms后
				nowAnimPart.touch(0,0,playNowTime);
			}
		}

		// Redraws on every clock update, because drawing depends only on playNowTime.
		invalidate();
	}

	public void setListener(TouchAnimListener listener) {
		this.listener = listener;
	}

	/**
	 * Switches to FRAME mode and starts a part at the current clock, returning it to the caller.
	 * setAnimParts must have been called first. It overwrites selectAnimClass, which stopFrameAnim
	 * later clears, so touch selection must be set again afterwards.
	 */
	public AbsTouchAnimPart startFrameAnim(Class animClass){
		selectAnimClass=animClass;
		animType=AnimType.FRAME;
		nowAnimPart=createAnimPart(selectAnimClass);
		nowAnimPart.touch(0,0,playNowTime);
		animParts.add(nowAnimPart);
		lastTouchTime=playNowTime;
		return nowAnimPart;
	}

	/**
	 * Leaves the finished part in the list. Because the selection is cleared, touches stay ignored
	 * until setSelectAnimClass is called again.
	 */
	public void stopFrameAnim(){
		selectAnimClass=null;
		animType=AnimType.TOUCH;
		nowAnimPart=null;
		if(listener!=null){
			listener.onStop();
		}
	}
	
	public AnimType getAnimType(){
		return animType;
	}
	
	/**
	 * onStart is asked on every accepted press and can veto it. onStop fires when a touch part
	 * outlives the clock or a frame animation is stopped.
	 */
	public interface TouchAnimListener{
		boolean onStart();
		void onStop();
	}
}
