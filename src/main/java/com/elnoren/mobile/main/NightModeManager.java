/*
 * Supports a day/night look in two ways. An instance bound to one activity lays a colored view
 * over that activity's window. Static state holds the current skin mode, tells registered
 * listeners when it changes, and maps resource ids to night variants whose entry names end in
 * "_n". The instance must go through create() and then attach(activity) before setFloatVisible,
 * because the window manager and activity are only set in attach. Night lookups use the entry name
 * and type of the given id, check a per-type cache, then ask Resources.getIdentifier, and return
 * the original id when no variant exists.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NightModeManager {
	public final static int MODE_DAY=0;
	public final static int MODE_NIGHT=1;
	
	protected WindowManager windowManager;
	private Activity activity;
	/**
	 * Lets showFloat skip repeat calls, so only one overlay view is added to the window at a time.
	 */
	private boolean floatShown;
	
	public final static String APP_SKIN_KEY="appSkin";
	
	private final static String RESOURCE_SUFFIX="_n";

	public static NightModeManager create(){
		return new NightModeManager();
	}
	/**
	 * Returns this so it can be chained after create(); showFloat and hideFloat dereference
	 * windowManager, which is set only here.
	 */
	public NightModeManager attach(Activity activity){
		this.activity=activity;
		windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		return this;
	}
	
	/**
	 * Any mode other than MODE_DAY shows the overlay, not only MODE_NIGHT.
	 */
	public void setFloatVisible(int mode){
		if(mode==MODE_DAY){
			hideFloat();
		}else{
			showFloat();
		}
	}
	
	private View nightFloatView=null;		
	/** Adds the night overlay view on top of the attached activity. */
	protected void showFloat(){
		if(floatShown){
			return;
		}
		// The not-focusable and not-touchable flags keep focus and touches away from the overlay,
		// so they reach the activity beneath it.
		WindowManager.LayoutParams windowParams=new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
        		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSPARENT);				 
		windowParams.gravity=Gravity.BOTTOM;
		windowParams.y=10;
		nightFloatView = new View(activity);
		nightFloatView.setBackgroundResource(R.color.night_float_color);			
		windowManager.addView(nightFloatView, windowParams);	
		floatShown = true;
	}	
	
	/**
	 * Does nothing when no overlay view is held, for example in day mode before showFloat has ever
	 * run.
	 */
	protected void hideFloat(){
		if(nightFloatView!=null){
			windowManager.removeView(nightFloatView);
			nightFloatView=null;
			floatShown=false;
		}
	}
	
	/**
	 * Static, so it is shared by every instance; the contains check keeps one entry per listener.
	 */
	private static List<SkinListener> skinListeners=new LinkedList<SkinListener>();
	public static void addSkinListener(SkinListener listener){
		if(!skinListeners.contains(listener)){
			skinListeners.add(listener);
		}
	}
	public static void removeSkinListener(SkinListener listener){
		if(skinListeners.contains(listener)){
			skinListeners.remove(listener);
		}
	}
		
	private static int skinMode=MODE_DAY;
	/** Cache of night-variant resource ids, keyed by resource type and then by entry name. **/
	private static HashMap<String, HashMap<String, Integer>> skinResIdCache = new HashMap<String, HashMap<String,Integer>>();
	/**
	 * Listeners run synchronously, in registration order, only when the mode really changes;
	 * setting the same mode twice notifies them once.
	 */
	public static void setSkinMode(int mode){
		if(skinMode!=mode){
			skinMode=mode;
			if(skinListeners.size()>0){
				for(SkinListener listener:skinListeners){
					listener.onSkinChanged();
				}
			}
		}
	}
	public static int getSkinMode(){
		return skinMode;
	}
	public static int resolveSkinResId(Context context,int resId){
		return resolveSkinResIdForMode(context, resId, getSkinMode());
	}
	/** Returns the id of the resource named like resId plus "_n" when not in day mode. */
	public static int resolveSkinResIdForMode(Context context,int resId,int mode){
		if(mode==MODE_DAY){
			return resId;
		}
		
		// For example, a color resource with the entry name bg is looked up as "bg_n" of type
		// "color" in the app's own package.
		String resName=context.getResources().getResourceEntryName(resId);
		String resType=context.getResources().getResourceTypeName(resId);
		HashMap<String, Integer> resCache = skinResIdCache.get(resType);
		if (resCache == null) {
			resCache = new HashMap<String, Integer>();
		}
		// Only non-zero ids are ever stored, since a zero result returns before the put; a hit is
		// returned directly and a miss falls through to getIdentifier.
		Integer id = resCache.get(resName + RESOURCE_SUFFIX);
		if (id != null) {
			if (id != 0) {
				return id;
			}
		}
		
		try{
			id = context.getResources().getIdentifier(
					resName + RESOURCE_SUFFIX,
					resType, context.getPackageName());
		}catch(Resources.NotFoundException exp){
			exp.printStackTrace();
			return resId;
		}
		// no night variant exists: fall back to the original resource
		if (id == 0) {
			return resId;
		}

		resCache.put(resName + RESOURCE_SUFFIX,id);
		// Putting the per-type map back registers a map that was newly created above; for a map
		// already cached it stores the same object again.
		skinResIdCache.put(resType, resCache);
		
		return id;
	}
	
	public static int getSkinColor(Context context,int colorResId){
		// Resolves against the current static skin mode, so the same color id can give different
		// colors before and after setSkinMode.
		return context.getResources().getColor(resolveSkinResId(context, colorResId));
	}
	
	public static int getSkinColorForMode(Context context,int colorResId,int mode){
		return context.getResources().getColor(resolveSkinResIdForMode(context, colorResId, mode));
	}
	
	public static interface SkinListener{
		public void onSkinChanged();
	}
	
}
