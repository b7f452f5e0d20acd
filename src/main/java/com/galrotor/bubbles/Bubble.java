/*
 * Runs a live wallpaper service that keeps a list of bubble objects, builds their bitmaps from
 * theme and color settings, pops them on taps with a grow animation and optional sound, and opens
 * the matching app or screen when an action is handled. Settings come from the "bubblesettings"
 * preferences in initialize and are then tracked through onSharedPreferenceChanged, which rebuilds
 * bubbles, background and polling as keys change. The shared bubbles list is created lazily,
 * filled either directly or through tasks posted to mainHandler, and cleared in onDestroy.
 * Receivers for SMS, call state and an app broadcast live from onCreate to onDestroy, and a
 * repeating alarm polls social sources while any of them is enabled.
 */
package com.galrotor.bubbles;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galrotor.billing.BillingHelper;
import com.galrotor.facebook.FacebookLogin;
import com.galrotor.todo.TodoDetails;
import com.facebook.FacebookSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The service is its own preference listener, so the single registration in initialize and
 * unregistration in onDestroy cover every key handled at the end of the class.
 */
public class Bubble extends WallpaperService implements OnSharedPreferenceChangeListener  {

	private TelephonyManager telephonyManager;
	/**
	 * Local game score, incremented once per animated pop while localGame is on and drawn onto the
	 * pop bitmap as text.
	 */
	long popCount = 0;
	/**
	 * Bubble whose pop animation was started last; set together with animatedDrawable in tryPop.
	 */
	Bubble2 lastBubble;

	MediaPlayer mediaPlayer;
	Handler handler;
	/**
	 * Removed from handler in onDestroy so a pending run cannot fire after the service stops.
	 */
	Runnable pendingRunnable;

	/**
	 * Current pop animation, replaced on each successful pop in tryPop.
	 */
	AnimatedDrawable animatedDrawable;
	/**
	 * When true the next pop shows the score once; initialize sets it while the local game is on,
	 * and tryPop clears it after drawing.
	 */
	boolean textPending = false;
	private boolean showPopText = false;

	/**
	 * Two-tap guard for darling hearts: a first tap on a heart sets it and consumes the tap, and
	 * the next pop clears it.
	 */
	boolean busy = false;
	int width;
	int height;
	/**
	 * Reset to zero when the system wallpaper is scaled up to the screen.
	 */
	float backgroundOffset;

	/**
	 * Created with the service; serves AddBubbleTask posts and, through the handler and
	 * licenseHandler aliases, the license task.
	 */
	final Handler mainHandler = new Handler();
	/**
	 * Non-null while the repeating poll alarm is set; schedulePolling only creates an alarm when
	 * this is null, and cancelPolling nulls it again.
	 */
	private PendingIntent pollIntent;

	// Settings
	ArrayList<Bubble2> bubbles = null;
	Bitmap background = null;
	Bitmap backgroundOverlay = null;
	boolean foggyBackground = false;
	boolean smsEnabled = true;
	boolean soundEnabled = false;
	boolean facebookGame = false, localGame = true;
	BubbleTheme effectType = BubbleTheme.NONE;
	/**
	 * Number of regular bubbles taken from the "noofbubbles" setting, default 10.
	 */
	int bubbleCount = 0;

	// type of regular bubbles
	private String newBubbleColor = "";

	boolean ringing = false;
	boolean enabled = true;

    /**
     * Static flag, true between onCreate and onDestroy, readable by other classes without a
     * service reference.
     */
    public static boolean running = false;

	boolean extraEnabled = false;
	int packIndex = 0;
	boolean totalBubblesSaved = false;
	boolean licensed = false;
	Handler licenseHandler;
	Runnable licenseTask = new LicenseTask(this);
    
	/**
	 * Number of popped bubbles in each text category
	 */
	public static int otherCount = 0;
	/**
	 * Updated only in handleTap while facebookGame is on; being static they outlive a single
	 * service instance within the process.
	 */
	public static int zeroCount = 0;
	public static int oneCount = 0;
	public static int twoToFiveCount = 0;
	public static int sixSevenCount = 0;
	public static int eightCount = 0;
	
	/**
	 * Each receiver and the listener gets this service so it can call back into it; all are
	 * registered in onCreate.
	 */
	private final BroadcastReceiver smsReceiver = new SmsReceiver(this);
    private final BroadcastReceiver countsReceiver = new CountsReceiver(this);
    private final PhoneStateListener callStateListener = new CallStateListener(this);
    
	/**
	 * Returns null for null input, otherwise only the characters Character.isDigit accepts, in
	 * order: "+1 (555) 010-9999" becomes "15550109999" and a string with no digits becomes empty.
	 */
	public static String keepDigits(final String phoneNumber) {
		StringBuffer sb;
		String phoneNumberInput;

		if (phoneNumber == null) {
			phoneNumberInput = null;
		} else {	
			sb = new StringBuffer();
		
			for (int i = 0, length = phoneNumber.length(); i < length; i++) {
				final char c = phoneNumber.charAt(i);					
				if (Character.isDigit(c)) {
					sb.append(c);
				}
			}
	
			phoneNumberInput  = sb.toString();
		}
		return phoneNumberInput;			
	}
        
    /**
     * Hamta filen med bilden i drawables
     */
    private Bitmap loadHeartBitmap(String picPath, int type) {
        //Load image file

    	Resources res = getResources();
    	// Looks in the app's private files directory; when the photo file is absent the heart is
    	// built without a photo.
    	File file = getFileStreamPath(picPath);

    	Bitmap heartPhotoBg;
    	Bitmap heartMask;
    	Bitmap heartFront = null;
    	
    	// Styles below the palette size use a tinted grey heart with a white front layer; any
    	// larger value, such as the default getColorCount(), uses the plain heart art with a clear
    	// mask and no front layer.
    	if (type < DialogPrefHeart.colors.length) {
    		heartPhotoBg = ((BitmapDrawable) res.getDrawable(R.drawable.heart_noring_grey)).getBitmap();
    		heartMask = ((BitmapDrawable) res.getDrawable(R.drawable.heart_mask)).getBitmap();
    		heartFront = ((BitmapDrawable) res.getDrawable(R.drawable.heart_noring_white)).getBitmap();
    	} else {
    		heartPhotoBg = ((BitmapDrawable) res.getDrawable(R.drawable.heart)).getBitmap();
    		heartMask = ((BitmapDrawable) res.getDrawable(R.drawable.heart_mask_clear)).getBitmap();
    	}

    	DisplayMetrics dm = res.getDisplayMetrics();
    	
    	Canvas canvas;
    	Paint paint; 
    	// Output takes the mask's density-scaled size, and the photo is scaled to the same size so
    	// the mask lines up pixel for pixel.
    	Bitmap b = Bitmap.createBitmap(heartMask.getScaledWidth(dm), heartMask.getScaledHeight(dm), Config.ARGB_8888);

		canvas = new Canvas(b);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    	if (file != null && file.exists()) {
    		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

    		if (bmp != null) {
				canvas.drawBitmap(Bitmap.createScaledBitmap(bmp, heartMask.getScaledWidth(dm), heartMask.getScaledHeight(dm), true), 0, 0, paint);

				// only photo
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				// With DST_IN the photo is kept only where the mask is opaque, cutting it to the
				// heart shape.
				canvas.drawBitmap(heartMask, 0, 0, paint);
    		}
    	}

    	// The heart frame is then drawn over the cut-out photo, tinted with the chosen palette
    	// color through DialogPrefHeart.tintBitmap or drawn as is.
    	if (type < DialogPrefHeart.colors.length) {
    		DialogPrefHeart.tintBitmap(canvas, heartPhotoBg, DialogPrefHeart.colors[type]);
    	} else {
    		Paint p1 = new Paint();
    		p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    		canvas.drawBitmap(heartPhotoBg, 0, 0, p1);
    	}
    	// Resets the paint from DST_IN so the white front layer composites normally on top.
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

    	if (heartFront != null) {
    		canvas.drawBitmap(heartFront, 0, 0, paint);
    	}    	

    	return b;
    }
        
    /*
     * Heart bubble with the photo of a darling
     */
    private Bubble2 createDarlingPop(Context context, int textMode, String label, Bitmap image, DisplayMetrics dm, long id, BubbleTheme effect) {
        String picPath = null;
        String key = null; 

        // Each darling slot has its own photo file and color key; addPop only routes -2, -3 and -4
        // here.
        switch (textMode) {
        case -2:
            picPath = "darling.png";
            key = "hearts_color";
            break;
        case -3:
            picPath = "darling2.png";
            key = "hearts_color2";
            break;
        case -4:
            picPath = "darling3.png";
            key = "hearts_color3";
            break;
        }
    	
		SharedPreferences settings = context.getSharedPreferences("bubblesettings", MODE_PRIVATE);
		// A missing color falls back to getColorCount(), which loadHeartBitmap treats as the
		// untinted heart.
		int hearts = settings.getInt(key, DialogPrefHeart.getColorCount());
		Bubble2 newPop = null;

		Bitmap bitmap = loadHeartBitmap(picPath, hearts);

    	if (bitmap != null) {
    		newPop = new Bubble2(width, height, bitmap, null, label, textMode, image, true, dm, null, id, false, BubbleColor.LAST, effect);
    		// style keeps the color index so tryPop can pick and tint the matching pop graphic.
    		newPop.style = hearts;

    		// Unlike createPop, the heart is inserted directly at the front of the list rather
    		// than posted to mainHandler.
    		if (bubbles != null && newPop != null) {
        		bubbles.add(0, newPop);
    		}
    	}
		
		return newPop;    
    }

    /**
     * Bubbla med en bild.
     * mask: if we have extra bubble bitmap, this is mask for the image
     */
    private Bubble2 createPop(Context context, String text, String label, int textMode, Bitmap image, Bitmap mask, long id, DisplayMetrics dm, BubbleTheme effectType, boolean mainThread) {
		// check duplicate id
		if (textMode == 0 || textMode == 1 || textMode == 9) {
			// Modes 0, 1 and 9 carry an external id in startTime; a second bubble with the same id
			// and mode is refused with null, while id -1 never matches.
			for (Bubble2 b2 : bubbles) {
				if (id == b2.startTime && id != -1 && textMode == b2.textMode) {
					return null;
				}
			}					
		}

		Bubble2 newPop = null;

		// Single-element arrays act as out parameters: createBubbleBitmap reports the chosen color
		// and may rewrite the mode, which is read back right after.
		BubbleColor color[] = new BubbleColor[1];
		int[] type = new int[1];
		type[0] = textMode;

		Bitmap bitmap = BubbleImages.createBubbleBitmap(newBubbleColor, color, effectType, type, context);
		textMode = type[0];

		// Text falls back to the label; a bubble is only built when some text exists or the mode
		// is 9, otherwise null is returned.
		if (text == null && label != null) {
			text = label;
		}
		
		if (text != null || textMode == 9) {

    		Bitmap mask2 = null;
    		Bitmap extraMask = null;
    		boolean ready = false;
    		// A clear bubble, like the Christmas theme, takes the clear variants of both masks
    		// below; the theme test reads the effectType field, which every caller also passes as
    		// the parameter.
    		if (color[0] == BubbleColor.CLEAR) {
    			ready = true;
    		}
    		
    		if (image != null) { 
    			// mask only for photo image and for non-clear
    			if (!ready && this.effectType != BubbleTheme.THEME_CHRISTMAS) {
    				mask2 = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.mask)).getBitmap();
    			} else {
    				mask2 = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.mask_clear_2)).getBitmap();
    			}

    			// The photo is scaled to the density-scaled mask size so Bubble2 can combine them
    			// one to one.
    			image = Bitmap.createScaledBitmap(image, mask2.getScaledWidth(dm), mask2.getScaledHeight(dm), true);
    		}
    		
    		if (mask != null) {
    			if (!ready && this.effectType != BubbleTheme.THEME_CHRISTMAS) {
    				extraMask = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.main_bubble_mask)).getBitmap();
    			} else {
    				extraMask = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.clear_bubble_mask)).getBitmap();
    			}
    			// The extra bitmap is likewise scaled to match its bubble mask.
    			mask = Bitmap.createScaledBitmap(mask, extraMask.getScaledWidth(dm), extraMask.getScaledHeight(dm), true);
    		}

    		if (bitmap != null) {
	    		if (mask != null) {
	    			newPop = new Bubble2(text, width, height, bitmap, textMode, image, mask2, mask, extraMask, id, color[0], effectType, dm);
	    		} else {
	    			// Modes 0, 1 and 9 are flagged as explicit targets for Bubble2.
	    			boolean explicitTarget = (textMode == 0 || textMode == 1 || textMode == 9);
	    			newPop = new Bubble2(width, height, bitmap, text, label, textMode, image, false, dm, mask2, id, explicitTarget, color[0], effectType);
	    		}
	
	    		// With mainThread true the bubble is added later by AddBubbleTask on mainHandler,
	    		// so the returned object is not yet in the list; with false it is never added here
	    		// and the caller must place it, as the new_bubbles_color handler does with set.
	    		if (mainThread) {
		    		if (bubbles != null && newPop != null) {
		    			mainHandler.post(new AddBubbleTask( this, newPop ));		    		
		    		}
	    		}
    		}
    	}
    	
    	return newPop;
    }

    /**
     * Entry point for new bubbles: creates the list on first use, sends the three darling modes to
     * createDarlingPop (which ignores mainThread and inserts at once) and all other modes to
     * createPop without an extra mask.
     */
    Bubble2 addPop(Context context, String text, String label, boolean mainThread, int textMode, Bitmap image, long id) {
    	if (bubbles == null) {
    		bubbles = new ArrayList();
    	}
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

    	Bubble2 newPop;
    	
        // darlings pop differently ...
    	if (textMode == -2 || textMode == -3 || textMode == -4) {
        	newPop = createDarlingPop(context, textMode, label, image, dm, id, effectType);
        } else {
        	newPop = createPop(context, text, label, textMode, image, null, id, dm, effectType, mainThread);
        }
    	
    	return newPop;
    }

	/**
	 * Like addPop but passes an extra mask bitmap to createPop and always posts the result through
	 * mainHandler; darling modes get no special handling here.
	 */
	final Bubble2 addBubble(String text, final Context context, int textMode, Bitmap image, Bitmap mask, long id) {
    	if (bubbles == null) {
    		bubbles = new ArrayList();
    	}

        return createPop(context, text, null, textMode, image, mask, id, context.getResources().getDisplayMetrics(), effectType, true);
    }
    
    /**
     * Sets up the repeating Poller alarm once and starts a poll immediately.
     */
    private void schedulePolling() {

    	if (pollIntent == null) {
	    	AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
	    	Intent intent = new Intent(this, Poller.class);
	    	pollIntent = PendingIntent.getService(this, 0, intent, 0);
	    	// RTC alarms do not wake the device; the first run is due now and later ones roughly
	    	// every fifteen minutes.
	    	alarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pollIntent);
    	}
    	
    	// A poll starts on every call, even when the alarm already existed.
    	new Poller().startPolling(this);
    }

    /**
     * Handle user tap/click.
     */
	void handleTap(final int x, final int y) {

		// Hit-tests the bubbles in list order, pops the first one hit through tryPop, then
		// removes, counts and replaces it as its mode requires.
		if (bubbles != null && bubbles.size() > 0) {
			
            for (Bubble2 bubble : bubbles) {

            	// Only the first bubble whose test succeeds is handled; the method returns after
            	// it whether or not anything popped, so the removal inside the loop never resumes
            	// iteration.
            	if (tryPop(bubble, x, y)) {

                	// busy is read after tryPop changed it: a first tap on a heart leaves it true
                	// and nothing else happens. In the Christmas theme plain -1 bubbles are hit
                	// but never removed.
                	if (!busy && (effectType != BubbleTheme.THEME_CHRISTMAS || bubble.textMode != -1)) {
                		// Bubbles whose ready flag is set stay in the list, as a pumpkin does
                		// after its first tap; others are removed.
                		if (!bubble.ready) {
                			bubbles.remove(bubble);
                		}

                		// Sorts the popped bubble into one score bucket by mode: 0, 1, 2 to 5, 6
                		// or 7, 8, and everything else.
                		if (facebookGame) {
                			if (bubble.textMode == 0)
                			{
                				zeroCount++;
                			}
                			
                			else if (bubble.textMode == 1)
                			{
                				oneCount++;
                			}
                			
                			else if (bubble.textMode == 4 || bubble.textMode == 3 || bubble.textMode == 2 || bubble.textMode == 5)
                			{
                				twoToFiveCount++;
                			}
                			
                			else if (bubble.textMode == 6 || bubble.textMode == 7)
                			{
                				sixSevenCount++;
                			}
                			
                			else if (bubble.textMode == 8)
                			{
                				eightCount++;
                			}
                			
                			else
                			{
                				otherCount++;
                			}
                		}

                		// Plain bubbles and smashed pumpkins are replaced by a fresh plain bubble
                		// so their number stays constant.
                		if (bubble.textMode == -1 || bubble.textMode == -5 || bubble.textMode == -6 || bubble.textMode == -7) {

                			if (!bubble.ready) {
                				addPop(this, "", null, true, -1, null, -1);
                			}
                		} else if (!busy && (bubble.textMode == -2 || bubble.textMode == -3 || bubble.textMode == -4)) {
                			// The heart is recreated with the same label, and the contact id
                			// cached in lastTime is carried over so it need not be looked up
                			// again.
                			final long ticks = bubble.lastTime;
                			final Bubble2 nbubble = addPop(this, "", bubble.label, true, bubble.textMode, null, -1);
                			nbubble.lastTime = ticks;
                		}
                	}
            		
                	return;
            	}
            }
		}
    }
    
    /**
     * Rebuilds the regular bubbles after a theme or count change, keeping hearts and externally
     * identified bubbles.
     */
    private void refreshBubbles(final Context context, int count) {
    	if (bubbles != null) {
			final List<Bubble2> obsolete = new ArrayList<Bubble2>();

			final int size = bubbles.size();

			for (int i = 0; i < size; i++) {
				final Bubble2 bubble = bubbles.get(i);				

				// Hearts and modes 9, 0 and 1 survive; every other bubble is dropped.
				if (bubble.textMode != -2 &&
					bubble.textMode != -3 &&
	            	bubble.textMode != -4 &&
	            	bubble.textMode != 9 &&
	            	bubble.textMode != 0 &&
	            	bubble.textMode != 1) {

					obsolete.add(bubble);

					// Dropped bubbles other than plain and pumpkin kinds are rebuilt with the same
					// text, label, mode and id so they pick up the current theme; the rebuilt ones
					// arrive through mainHandler after the removal below.
					if (bubble.textMode != -1 &&
		        		bubble.textMode != -5 &&
		        		bubble.textMode != -6 &&
		        		bubble.textMode != -7) {
					
						addPop(context, bubble.text, bubble.label, true, bubble.textMode, null, bubble.startTime);
					}
				}
			}

			if (obsolete.size() > 0) {
				bubbles.removeAll(obsolete);
			}

			// One DelayedBubbleTask per requested bubble, each on its own thread, with count × 500
			// as its second argument: for count 3 the values are 1500, 1000 and 500.
			while (count > 0) {
				Runnable delayed = new DelayedBubbleTask(this, count * 500, context);
				new Thread(delayed).start();

				count--;
			}
    	}
    }
    
    /**
     * Chooses background and overlay bitmaps from the theme or, without one, from the background2
     * setting, scaling images that are smaller than the screen.
     */
    private void updateBackground(final Context context, SharedPreferences settings) {
    	WallpaperManager wpm = WallpaperManager.getInstance(context);
    	
		Bitmap externalEffect = null;
		Bitmap overlay = null;

		foggyBackground = false;

    	if (effectType == BubbleTheme.THEME_HALLOWEEN) {
			externalEffect = ((BitmapDrawable) getResources().getDrawable(R.drawable.halloween_bg_no_dither)).getBitmap();
			overlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.halloween_bg2)).getBitmap();
		} else if (effectType == BubbleTheme.THEME_CHRISTMAS) {
			externalEffect = ((BitmapDrawable) getResources().getDrawable(R.drawable.christmas_bg960x854)).getBitmap();
		}

    	if (externalEffect != null) {
    		// A theme image that already covers width and height is used unscaled; if either
    		// screen side is larger, it and any overlay are stretched to the wallpaper manager's
    		// desired minimum size.
    		if (width <= externalEffect.getWidth() && height <= externalEffect.getHeight()) {
        		background = externalEffect;
        		backgroundOverlay = overlay;
    		} else {
    			// scale up, because image smaller than screen
    			int minWidth = wpm.getDesiredMinimumWidth();
    			int minHeight = wpm.getDesiredMinimumHeight();

    			Bitmap newBackground = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.ARGB_8888);
    			Canvas cv = new Canvas(newBackground);
    			cv.drawBitmap(externalEffect, null, new Rect(0,0,minWidth,minHeight), null);

    			background = newBackground;

    			if (overlay != null) {
        			Bitmap newBackground2 = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.ARGB_8888);
        			cv = new Canvas(newBackground2);
        			cv.drawBitmap(overlay, null, new Rect(0,0,minWidth,minHeight), null);
        			backgroundOverlay = newBackground2;
    			}
    		}
    	} else {
			// Without a theme the setting decides: 3 gives black (no bitmap), 2 the frosted image,
			// and anything else, including the default 1, the current system wallpaper.
			int type = settings.getInt("background2", 1);
			
			if (type == 3) {
				// black
				background = null;
			} else if (type == 2) {
				// frost
				Bitmap frostedBackground = ((BitmapDrawable) getResources().getDrawable(R.drawable.backgroundfoggy)).getBitmap();
				
	    		if (width <= frostedBackground.getWidth() && height <= frostedBackground.getHeight()) {
	        		background = frostedBackground;
	        		foggyBackground = true;
	    		} else {
	    			//scale up
	    			foggyBackground = true;
	    			int minWidth = wpm.getDesiredMinimumWidth();
	    			int minHeight = wpm.getDesiredMinimumHeight();

	    			Bitmap newBackground = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.ARGB_8888);
	    			Canvas cv = new Canvas(newBackground);
	    			cv.drawBitmap(frostedBackground, null, new Rect(0,0,minWidth,minHeight), null);
	    			background = newBackground;
	    		}
			} else {
	    		background = ((BitmapDrawable) wpm.getDrawable()).getBitmap();
	    		
	    		// The system wallpaper is stretched to the screen size, not the desired minimum,
	    		// only when smaller in either dimension, and the scroll offset restarts at zero.
	    		if (background != null && (width > background.getWidth() || height > background.getHeight())) {
	    			int minWidth = width;
	    			int minHeight = height;
	
	    			Bitmap newBackground = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.ARGB_8888);
	    			Canvas cv = new Canvas(newBackground);
	    			cv.drawBitmap(background, null, new Rect(0,0,minWidth,minHeight), null);
	    			background = newBackground;
	    			backgroundOffset = 0.0f;
	    		}
			}

			// Overlays exist only for themes, so any previous one is dropped here.
			backgroundOverlay = null;
    	}
    }
	/**
	 * Applies the reset state just set (the plain theme's background).
	 */
	void applySettings() {
		updateBackground(this, getSharedPreferences("bubblesettings", MODE_PRIVATE));
	}

	/**
	 * Decides whether a tap hits the bubble and, on a real pop, builds the pop graphic, its grow
	 * animation, the score text and the sound. Returns true for any hit, including taps that only
	 * arm a heart, turn a pumpkin or are ignored in the Christmas theme.
	 */
	private boolean tryPop(final Bubble2 bubble, final int x, final int y) {
		int popX = bubble.bitmapWidth;
		int popY = bubble.bitmapHeight;				

		// check if bubble was tapped
    	int left = (int) (bubble.posX - 5f);
    	int right = (int) (bubble.posX + popX + 5f);
    	int top = (int) (bubble.posY - 5f);
    	int bottom = (int) (bubble.posY + popY + 5f);
		
		// The hit box is the bubble bitmap padded by 5 pixels per side with strict bounds: at posX
		// 100 and width 50 it spans 95 to 155, so x from 96 to 154 hits.
		if (x > left && x < right && y > top && y < bottom) {
			// Non-heart taps and second heart taps clear busy and go on to pop; a first heart tap
			// only sets busy and returns.
			if (busy || 
				(bubble.textMode != -2 && bubble.textMode != -3 && bubble.textMode != -4)) {
				busy = false;
			} else {
				busy = true;
				
				return true;
			}
		} else {
			return false;
		}

		BitmapDrawable bitmapPop = null;
		boolean shortAnimation = false;
		boolean colorPops = false;

		Resources res = getResources();

		if (bubble.textMode == -2 || bubble.textMode == -3 || bubble.textMode == -4) {
			// remember which half of the heart was tapped
			if (x > left + popX/2 && x < right && y > top && y < bottom) {
				bubble.duration = 1;

				if (bubble.lastTime <= 0) {
					long contact = ContactDeleter.getContactId(this, bubble.label);
					
					if (contact > 0) {
						bubble.lastTime = contact;
					}
				}
			} else {
				bubble.duration = -1;
			}

			// Untinted hearts use the splash graphic; palette hearts use the grey hearts pop,
			// tinted below.
			if (bubble.style >= DialogPrefHeart.colors.length) {
				bitmapPop = (BitmapDrawable) res.getDrawable(R.drawable.splash);
			} else {
				colorPops = true;
				bitmapPop = (BitmapDrawable) res.getDrawable(R.drawable.grey_hearts_pop);
			}
		} else if (effectType == BubbleTheme.THEME_HALLOWEEN) {
			if (bubble.textMode == -5 || bubble.textMode == -6 || bubble.textMode == -7) {
				// A pumpkin's first tap swaps its image for a pumpkin picture at the same size and
				// marks it ready, without a pop; the next tap smashes it with a short animation.
				if (!bubble.ready) {
					BitmapDrawable pumpkinPop = null;

					switch(bubble.textMode) {
						case -5: pumpkinPop = (BitmapDrawable) getResources().getDrawable(R.drawable.pumpkin1); break;
						case -6: pumpkinPop = (BitmapDrawable) getResources().getDrawable(R.drawable.pumpkin2); break;
						case -7: pumpkinPop = (BitmapDrawable) getResources().getDrawable(R.drawable.pumpkin3); break;
					}

					bubble.ready = true;
					bubble.image = Bitmap.createScaledBitmap(pumpkinPop.getBitmap(), bubble.image.getWidth(), bubble.image.getHeight(), true);

					return true;
				}

				bubble.ready = false;
				bitmapPop = (BitmapDrawable) res.getDrawable(R.drawable.smashed);
				shortAnimation = true;
			} else {
				bitmapPop = (BitmapDrawable) res.getDrawable(R.drawable.blood_pop_small);
			}
		} else {
			// Plain Christmas bubbles cannot be popped; the tap is reported as a hit only.
			if (effectType == BubbleTheme.THEME_CHRISTMAS && bubble.textMode == -1) {
				return true;
			}

			if (effectType == BubbleTheme.THEME_CHRISTMAS) {
				bitmapPop = (BitmapDrawable) res.getDrawable(R.drawable.winter_pop);
			} else {
				bitmapPop = BubbleImages.getPopDrawable(bubble.color, this);
			}
		}

		AnimatedDrawable animatedDrawable = null;

		if (bitmapPop != null) {
			Bitmap popBitmap = bitmapPop.getBitmap();

			int width = popBitmap.getWidth();
			int height = popBitmap.getHeight();

			Bitmap newPopBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);

			Canvas canvas = new Canvas(newPopBitmap);

			// Palette hearts get the grey pop tinted with the heart's color plus a white hearts
			// layer on top; every other pop is copied unchanged.
			if (colorPops) {
				if (bubble.textMode == -2 || bubble.textMode == -3 || bubble.textMode == -4) {
					DialogPrefHeart.tintBitmap(canvas, popBitmap, DialogPrefHeart.colors[bubble.style]);

					Paint p1 = new Paint();
					p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

					BitmapDrawable whiteHeartsDrawable = (BitmapDrawable) res.getDrawable(R.drawable.pop_white_hearts);
					Bitmap whiteHearts = whiteHeartsDrawable.getBitmap();
					canvas.drawBitmap(whiteHearts, 0, 0, p1);
				}
			} else {
				canvas.drawBitmap(popBitmap, 0f, 0f, null);
			}

			// The drawable is clipped to the smaller of bubble and pop sizes in each direction.
			int maxValue = Math.min(popX, width);
			int maxValueY = Math.min(popY, height);

			if (localGame) {
				popCount++;
			}
			
			// The score is drawn when the one-time pending flag or the always-show setting is on;
			// the pending flag is cleared so it shows only once.
			if (textPending || showPopText) {
				textPending = false; // only if we display it here ...

				String text = String.valueOf(popCount);

				TextPaint tp = new TextPaint();
				tp.setAntiAlias(true);

				// Text size follows the pop bitmap density: 8 at low, 12 at high and 10 for any
				// other density.
				int density = newPopBitmap.getDensity();
				if (density == DisplayMetrics.DENSITY_LOW) {
					tp.setTextSize(8);
	    		} else if (density == DisplayMetrics.DENSITY_HIGH) {
	    			tp.setTextSize(12);
	    		} else {
					tp.setTextSize(10);
	    		}

				tp.setColor(Color.WHITE);
				tp.setShadowLayer(2, 0, 0, Color.BLACK);
		    
				tp.setTextAlign(TextPaint.Align.CENTER);

				// Baseline sits a quarter of the text height below the centre, which roughly
				// centres the digits vertically.
				float verticalPos = (-tp.ascent() + tp.descent());

				canvas.drawText(text, width / 2, (height / 2) + verticalPos / 4, tp);				
			}

			BitmapDrawable bitmapEnd = new BitmapDrawable(newPopBitmap);

			// The bubble's image becomes the pop graphic.
			bubble.image = bitmapEnd.getBitmap();

			bitmapEnd.setBounds(0, 0, maxValue, maxValueY);

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.grow);

			if (shortAnimation) {
				animation.setDuration(150);
			}

			// Initialized with the drawable bounds and the screen size from the fields; the local
			// width and height above shadow those fields and hold the pop bitmap size.
			animation.initialize(maxValue, maxValueY, this.width, this.height);
			
    		// A pop at least as wide as the bubble starts at the bubble's corner; a narrower pop
    		// on a plain bubble is shifted by a third of its bounds, and other narrower pops by
    		// half the pop size.
    		if (width >= popX) {
                animatedDrawable = new AnimatedDrawable(bitmapEnd, animation, bubble.posX, bubble.posY);
    		} else if (bubble.textMode == -1) {
                animatedDrawable = new AnimatedDrawable(bitmapEnd, animation, bubble.posX + maxValue/3, bubble.posY + maxValueY/3);
    		} else {
                animatedDrawable = new AnimatedDrawable(bitmapEnd, animation, bubble.posX + width/2, bubble.posY + height/2);
    		}


			// Published in fields so the latest animation and its bubble can be used outside this
			// method.
			this.animatedDrawable = animatedDrawable;
			this.lastBubble = bubble;
			
			// The player is created on first use and kept for later pops; onDestroy releases it.
			if (soundEnabled) {
				if (mediaPlayer == null) {
					mediaPlayer = MediaPlayer.create(this, R.raw.pop);
				}
				
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
			}
			
			return true;
		}

		// Reached only when no pop drawable was found: busy is cleared and the tap counts as a
		// miss.
		busy = false;
		return false;
    }

	
	
	/**
	 * Cancels the repeating poll alarm and forgets it so a later schedulePolling sets a new one.
	 */
	final void cancelPolling() {

		if (pollIntent != null) {
	    	AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
	    	alarmMgr.cancel(pollIntent);
	    	
	    	pollIntent = null;
		}
	}
    
    
    
    /**
     * Sets the screen size and either keeps existing bubbles or builds the full set, then applies
     * the donate bubbles, feature flags, background, listener, polling and first-run to-do
     * message.
     */
    final void initialize(int screenWidth, int screenHeight) {
		height = screenHeight;
		width = screenWidth;

		if (bubbles == null) {
			bubbles = new ArrayList();
		}

		boolean donateMissing = false;

		// With bubbles already present only the theme and donate check are reapplied; colors,
		// counts and hearts are left as they are.
		if (bubbles.size() > 0) {
			SharedPreferences settings = getSharedPreferences("bubblesettings", MODE_PRIVATE);

	    	boolean halloween = settings.getBoolean("halloween", false);
	    	boolean christmas = settings.getBoolean("christmas", false);
			
			// Only an enabled theme is applied here; with both flags off effectType keeps its
			// current value.
			if (halloween) {
				effectType = BubbleTheme.THEME_HALLOWEEN;
			} else if (christmas) {
				effectType = BubbleTheme.THEME_CHRISTMAS; 
			}

			// donatefound is reset when the installed version code exceeds the stored one, so a
			// donate bubble (mode -10) appears once per new version.
			if (!BillingHelper.getInstance().isPremium) {
				donateMissing = settings.getBoolean("donatefound", false);
				
				// add once per update
				int vCode = settings.getInt("vcode", 0);
				try {
					PackageInfo packageInfo = getPackageManager().getPackageInfo(
					    getPackageName(), 0);

					int versionCode = packageInfo.versionCode;

					if (versionCode > vCode) {
						settings.edit().putInt("vcode", versionCode).commit();

						donateMissing = false;
					}
					
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					
				}
				
				if (!donateMissing) {
					addPop(this, getString(R.string.donate_bubble), null, true, -10, null, -1);

					settings.edit().putBoolean("donatefound", true).commit();
				}
			}
		} else {
			SharedPreferences settings = getSharedPreferences("bubblesettings", MODE_PRIVATE);

			// Fresh start: reads the bubble color and theme, creates the regular bubbles and one
			// heart for each configured darling name.
			newBubbleColor = settings.getString("new_bubbles_color", String.valueOf(BubbleImages.defaultBubbleColor) + ",");
			boolean halloween = settings.getBoolean("halloween", false);
	    	boolean christmas = settings.getBoolean("christmas", false);
			
			if (halloween) {
				effectType = BubbleTheme.THEME_HALLOWEEN;
			} else if (christmas) {
				effectType = BubbleTheme.THEME_CHRISTMAS; 
			}

			// Both branches end with the same count when the key is missing, since its default is
			// also 10.
			if (settings.contains("noofbubbles")) {
				bubbleCount = settings.getInt("noofbubbles", 10);
				refreshBubbles(this, bubbleCount);
			} else {
				bubbleCount = 10;
				refreshBubbles(this, bubbleCount);
			}
			

			String darling = settings.getString("mydarling", "");

			if (darling != null && darling.length() > 0) {
				addPop(this, "", darling, true, -2, null, -1);
			}

			darling = settings.getString("mydarling2", "");

			if (darling != null && darling.length() > 0) {
				addPop(this, "", darling, true, -3, null, -1);
			}
			
			darling = settings.getString("mydarling3", "");

			if (darling != null && darling.length() > 0) {
				addPop(this, "", darling, true, -4, null, -1);
			}

			if (!BillingHelper.getInstance().isPremium) {
				donateMissing = settings.getBoolean("donatefound", false);
				
				// add once per update
				int vCode = settings.getInt("vcode", 0);
				try {
					PackageInfo packageInfo = getPackageManager().getPackageInfo(
					    getPackageName(), 0);

					int versionCode = packageInfo.versionCode;

					if (versionCode > vCode) {
						settings.edit().putInt("vcode", versionCode).commit();

						donateMissing = false;
					}
					
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					
				}
				
				if (!donateMissing) {
					addPop(this, getString(R.string.donate_bubble), null, true, -10, null, -1);

					settings.edit().putBoolean("donatefound", true).commit();
				}
			}
		}

		SharedPreferences settings = getSharedPreferences("bubblesettings", MODE_PRIVATE);

		// The first run only records the start time; once the donate bubble has been shown, one
		// more appears after 48 hours (172,800,000 ms) and a second after 10 days (864,000,000 ms,
		// still within int range), each once through its own flag.
		if (!BillingHelper.getInstance().isPremium) {
			long tstart = settings.getLong("timestart", 0);

			if (tstart == 0) {
				settings.edit().putLong("timestart", System.currentTimeMillis()).commit();
			} else if (donateMissing) {
				if (!settings.getBoolean("1proadded", false)) {
					if (System.currentTimeMillis() - tstart > 1000 * 60 * 60 * 48) {
						addPop(this, getString(R.string.donate_bubble), null, true, -10, null, -1);

						settings.edit().putBoolean("1proadded", true).commit();
					} 
				} else if (!settings.getBoolean("2proadded", false)) {
					if (System.currentTimeMillis() - tstart > 1000 * 60 * 60 * 24 * 10) {
						addPop(this, getString(R.string.donate_bubble), null, true, -10, null, -1);

						settings.edit().putBoolean("2proadded", true).commit();
					}
				}
			}
		}

		smsEnabled = settings.getBoolean("SMS", true);
		soundEnabled = settings.getBoolean("bubblesound", false);
		facebookGame = settings.getBoolean("facebookgame", false);
		localGame = settings.getBoolean("localgame", true);

		// The local game shows the score on the first pop after every initialize, and on every pop
		// if localgameshowpop is set.
		if (localGame) {
			showPopText = settings.getBoolean("localgameshowpop", false);		
			textPending = true;
		}
		
		boolean fb = settings.getBoolean("facebook", false);
		boolean twitter = settings.getBoolean("twitter", false);
		boolean gmail = settings.getBoolean("gmail", false);
		boolean instagram = settings.getBoolean("instagram", false);
		
		// The social flag only counts when a login token exists.
		if (fb && FacebookLogin.getAccessToken(this) == null) {
			fb = false;
		}
		
		updateBackground(this, settings);

		settings.registerOnSharedPreferenceChangeListener(this);

		if (fb || twitter || gmail || instagram) {
			schedulePolling();
		}

		boolean todoListInitialized = settings.getBoolean("todo", false);
		if (!todoListInitialized) {
			Intent res = new Intent("com.galrotor.bubbles.fbreceiver");

			res.putExtra("todo_type", -8);
			res.putExtra("todo_string", getString(R.string.todo_edit_confirm));
			res.putExtra("todo_id", -1);
			
			sendBroadcast(res);
		}
    }

    /**
     * Opens the mail app's launcher activity, falling back to the mobile web page when it is
     * missing or cannot start; the account argument is not used.
     */
    private void openGmail(String account) {
		Intent gmail = getLaunchIntent("com.google.android.gm");

		boolean launched = false;
		
		if (gmail != null) {
			gmail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				startActivity(gmail);
				launched = true;	
			} catch (final ActivityNotFoundException e) {
			}
		}
		
		if (!launched) {
	    	Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.gmail.com/"));
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(newIntent);
		}
	}

    /**
     * Same pattern as openGmail: the app's launcher activity first, the web site as fallback.
     */
    private void openInstagram() {
		Intent instagram = getLaunchIntent("com.instagram.android");

		boolean launched = false;
		
		if (instagram != null) {
			instagram.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				startActivity(instagram);
				launched = true;
			} catch (final ActivityNotFoundException e) {

			}
		}
		
		if (!launched) {
	    	Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com"));
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(newIntent);
		}
	}

	/**
	 * When the app is installed the given deep link is opened instead of the launcher activity;
	 * failure or absence falls back to the mobile site.
	 */
	private void openFacebook(String intentString) {
		Intent fb = getLaunchIntent("com.facebook.katana");

		boolean launched = false;
		
		if (fb != null) {
	    	Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentString));
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				startActivity(newIntent);
				launched = true;
			} catch (final ActivityNotFoundException e) {
			}
		}
		
		if (!launched) {
	    	Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/"));
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(newIntent);
		}
	}

	/**
	 * Same deep-link-then-web pattern as openFacebook.
	 */
	private void openTwitter(String intentString) {
		Intent tw = getLaunchIntent("com.twitter.android");

		boolean launched = false;
		
		if (tw != null) {
	    	Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentString));
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				startActivity(newIntent);	
				launched = true;
			} catch (final ActivityNotFoundException e) {
			}
		}
		
		if (!launched) {
	    	Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.twitter.com/"));
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(newIntent);
		}
	}

	
	/**
	 * Returns null when the package is not installed or has no launcher activity.
	 */
	private Intent getLaunchIntent(final String packageName) {
		Intent launchIntent = null;
		final PackageManager packageManager = getPackageManager();

		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			launchIntent = packageManager.getLaunchIntentForPackage(packageName);
		}
		catch (final PackageManager.NameNotFoundException e) {
		}

		return launchIntent;
	}

    
    /**
     * Dispatches a tapped bubble's action by type; any type not listed does nothing.
     */
    public void handleAction(String phoneNumber, int type, long id, long additional) {

		switch (type) {
			case 0 :
				try {
					// Contact screens only open for a positive contact id.
					if (id > 0) {
						Intent viewContactLauncher = new Intent();
						viewContactLauncher.setAction(android.content.Intent.ACTION_VIEW);
						viewContactLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						viewContactLauncher.setData(Uri.withAppendedPath(ContactDeleter.CONTACT_URI, Long.toString(id)));	
						startActivity(viewContactLauncher);
					}
				} catch (final ActivityNotFoundException e) {
				}
				break;

			case 1 : 
		    	Intent intent = new Intent();
		        intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	intent.setType("vnd.android.cursor.dir/calls");
		    	startActivity(intent);
				break; 

			case 2 : openFacebook("facebook://facebook.com/notifications"); break;
			case 3 : openFacebook("facebook://facebook.com/inbox"); break;
			case 4 : openFacebook("facebook://facebook.com/notifications"); break;

			case -2 :
				// For hearts, additional 1 opens the contact and any other value places a call to
				// the given number.
				if (additional == 1) {
					try {
						if (id > 0) {
							Intent viewContactLauncher = new Intent();
							viewContactLauncher.setAction(android.content.Intent.ACTION_VIEW);
							viewContactLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							viewContactLauncher.setData(Uri.withAppendedPath(ContactDeleter.CONTACT_URI, Long.toString(id)));	
							startActivity(viewContactLauncher);
						}
					} catch (final ActivityNotFoundException e) {
					} 
				} else {
			    	intent = new Intent(Intent.ACTION_CALL);

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	
			    	intent.setData(Uri.parse("tel:" + phoneNumber));
			    	
			    	try {
						startActivity(intent);
					} catch (final ActivityNotFoundException e) {
					}
				}
		    	break;

			case -3 : 
				if (additional == 1) {
					try {
						if (id > 0) {
							Intent viewContactLauncher = new Intent();
							viewContactLauncher.setAction(android.content.Intent.ACTION_VIEW);
							viewContactLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							viewContactLauncher.setData(Uri.withAppendedPath(ContactDeleter.CONTACT_URI, Long.toString(id)));	
							startActivity(viewContactLauncher);
						}
					} catch (final ActivityNotFoundException e) {
					}
				} else {
			    	intent = new Intent(Intent.ACTION_CALL);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	
			    	intent.setData(Uri.parse("tel:" + phoneNumber));
			    	
			    	try {
						startActivity(intent);
					} catch (final ActivityNotFoundException e) {
					}
				}
		    	break;
		    	
			case -4 :
				if (additional == 1) {
					try {
						if (id > 0) {
							Intent viewContactLauncher = new Intent();
							viewContactLauncher.setAction(android.content.Intent.ACTION_VIEW);
							viewContactLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							viewContactLauncher.setData(Uri.withAppendedPath(ContactDeleter.CONTACT_URI, Long.toString(id)));	
							startActivity(viewContactLauncher);
						}
					} catch (final ActivityNotFoundException e) {
					}
				} else {
			    	intent = new Intent(Intent.ACTION_CALL);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	
			    	intent.setData(Uri.parse("tel:" + phoneNumber));
			    	
			    	try {
						startActivity(intent);
					} catch (final ActivityNotFoundException e) {
					}
				}
		    	break;

			case 6 :
				openTwitter("twitter://mentions");
				break;
			case 7 :
				openTwitter("twitter://messages");
				break;

			case 8 :
				openGmail(null);
				break;

			case 9 :
				openInstagram();
				break;
				
			case -10 :
				try {
				    Intent intent2 = new Intent(this, BubbleSettings.class);
			        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    startActivity(intent2);
				} catch (final ActivityNotFoundException e) {
				}
				break;

			case -8 :
				// The to-do editor only opens for id -1, the id used by the first-run to-do
				// broadcast.
				if (id == -1) {
					Intent intent2 = new Intent(this, TodoDetails.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					try {
						startActivity(intent2);
					} catch (final ActivityNotFoundException e) {
				    }
				}
				break;
		}
	}
    
	/**
	 * Registers the call state listener, the SMS receiver and the app broadcast receiver, starts
	 * the license task and sets up billing.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// register the receivers. dynamically
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The BROADCAST_SMS permission limits senders to those holding it.
		registerReceiver(smsReceiver, filter, android.Manifest.permission.BROADCAST_SMS, null);

		FacebookSdk.sdkInitialize(getApplicationContext());
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.galrotor.bubbles.fbreceiver");
		
		registerReceiver(countsReceiver, filter2);
        
		running = true;
		handler = mainHandler;
		licenseHandler = mainHandler;
		// The license task runs on the main thread through the shared handler.
		licenseHandler.post(licenseTask);

		if (!"freeAdmob".equals("amazon")) {
			BillingHelper.getInstance().setUp(this, false, null);
			com.flurry.android.e.a(this, "YOUR_FLURRY_API_KEY");
			com.flurry.android.e.a("premium", BillingHelper.getInstance().isPremium);
		}
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}

	/**
	 * Releases what onCreate and initialize set up: listener, receivers, preference listener, poll
	 * alarm, media player, bubble list and pending callbacks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		running = false;
		
		if (telephonyManager != null) {
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);		
		}

		unregisterReceiver(smsReceiver);
		unregisterReceiver(countsReceiver);
		getSharedPreferences("bubblesettings", MODE_PRIVATE)
				.unregisterOnSharedPreferenceChangeListener(this);

		cancelPolling();

		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		
		mediaPlayer = null;

		if (bubbles != null) {
			bubbles.clear();
		}
		
		bubbles = null;

		if (handler != null) {
			handler.removeCallbacks(pendingRunnable);
		}

		c.a.a.a_2.a();

		BillingHelper.getInstance().dispose();

		com.flurry.android.e.a(this);
	}

	/**
	 * Applies one changed setting at a time, then cancels polling when none of the four social
	 * sources remains enabled.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("SMS")) {
			smsEnabled = prefs.getBoolean("SMS", false);
		} else if (key.equals("bubblesound")) {
			soundEnabled = prefs.getBoolean("bubblesound", false);
		} else if (key.equals("facebookgame")) {
			facebookGame = prefs.getBoolean("facebookgame", false);
		} else if (key.equals("localgame")) {
			localGame = prefs.getBoolean("localgame", true);

			if (!localGame) {
				textPending = false;
			}
		} else if (key.equals("halloween")) {
			// Each theme key sets the theme exclusively: switching halloween off sets NONE
			// regardless of the christmas flag, and the bubbles and background are rebuilt.
			BubbleTheme type = BubbleTheme.NONE;
			boolean halloween = prefs.getBoolean("halloween", false);
			if (halloween) {
				type = BubbleTheme.THEME_HALLOWEEN;
			}

			effectType = type;

			refreshBubbles(this, prefs.getInt("noofbubbles", 10));

			updateBackground(this, prefs);
		} else if (key.equals("christmas")) {
			BubbleTheme type = BubbleTheme.NONE;
	    	boolean christmas = prefs.getBoolean("christmas", false);
			if (christmas) {
				type = BubbleTheme.THEME_CHRISTMAS; 
			}

			effectType = type;

			refreshBubbles(this, prefs.getInt("noofbubbles", 10));

			updateBackground(this, prefs);
		} else if (key.equals("localgameshowpop")) {
			showPopText = prefs.getBoolean("localgameshowpop", false);
		} else if (key.equals("background2")) {
			updateBackground(this, prefs);
		} else if (key.equals("noofbubbles")) {		
			refreshBubbles(this, prefs.getInt("noofbubbles", 10));
		} else if (key.equals("hearts_color")) {		
			String darling = prefs.getString("mydarling", "");

			if (bubbles == null) {
				bubbles = new ArrayList();
			}
			
			// Removes at most the first heart of this slot, breaking before iteration continues,
			// then re-adds it with the new color if a name is set.
			for (Bubble2 bubble : bubbles) {
				if (bubble.textMode == -2) {
					bubbles.remove(bubble);
					break;
				}
			}

			if (darling != null && darling.length() > 0) {
				addPop(this, "", darling, true, -2, null, -1);
			}
		} else if (key.equals("hearts_color2")) {		
			String darling = prefs.getString("mydarling2", "");

			if (bubbles == null) {
				bubbles = new ArrayList();
			}
			
			for (Bubble2 bubble : bubbles) {
				if (bubble.textMode == -3) {
					bubbles.remove(bubble);
					break;
				}
			}

			if (darling != null && darling.length() > 0) {
				addPop(this, "", darling, true, -3, null, -1);
			}
		} else if (key.equals("hearts_color3")) {		
			String darling = prefs.getString("mydarling3", "");

			if (bubbles == null) {
				bubbles = new ArrayList();
			}
			
			for (Bubble2 bubble : bubbles) {
				if (bubble.textMode == -4) {
					bubbles.remove(bubble);
					break;
				}
			}

			if (darling != null && darling.length() > 0) {
				addPop(this, "", darling, true, -4, null, -1);
			}
        } else if (key.equals("new_bubbles_color")) {		
        	newBubbleColor = prefs.getString("new_bubbles_color", String.valueOf(BubbleImages.defaultBubbleColor) + ",");
			
			// Each plain bubble is replaced in place by a new one in the new color; addPop with
			// mainThread false does not add it, and set does not change the list size during
			// iteration.
			if (bubbles != null && bubbles.size() > 0) {
				Bubble2 reuse = null;
				
				int i = 0;
	            for (Bubble2 bubble : bubbles) {
	            	if (bubble.textMode == -1) {
	            		reuse = addPop(this, "", null, false, -1, null, -1);
	            		bubbles.set(i, reuse);
	            	}
	            	
	            	i++;
	            }
			}
		} else if (key.equals("mydarling")) {
			// A changed darling name replaces that slot's heart, or just removes it when the name
			// is now empty.
			String darling = prefs.getString("mydarling", "");

			if (bubbles == null) {
				bubbles = new ArrayList();
			}
			
			for (Bubble2 bubble : bubbles) {
				if (bubble.textMode == -2) {
					bubbles.remove(bubble);
					break;
				}
			}

			if (darling != null && darling.length() > 0) {
				addPop(this, "", darling, true, -2, null, -1);
			}
		} else if (key.equals("mydarling2")) {		
			String darling = prefs.getString("mydarling2", "");

			if (bubbles == null) {
				bubbles = new ArrayList();
			}
			
			for (Bubble2 bubble : bubbles) {
				if (bubble.textMode == -3) {
					bubbles.remove(bubble);
					break;
				}
			}

			if (darling != null && darling.length() > 0) {
				addPop(this, "", darling, true, -3, null, -1);
			}
		} else if (key.equals("mydarling3")) {		
			String darling = prefs.getString("mydarling3", "");

			if (bubbles == null) {
				bubbles = new ArrayList();
			}
			
			for (Bubble2 bubble : bubbles) {
				if (bubble.textMode == -4) {
					bubbles.remove(bubble);
					break;
				}
			}

			if (darling != null && darling.length() > 0) {
				addPop(this, "", darling, true, -4, null, -1);
			}
		} else if (key.equals("facebook")) {
			// Enabling any social source schedules polling; disabling is handled by the check
			// after the branches.
			boolean fb = prefs.getBoolean("facebook", false);

			
			if (fb) {
				schedulePolling();
			}
		} else if (key.equals("twitter")) {
			boolean twitter = prefs.getBoolean("twitter", false);

			if (twitter) {
				schedulePolling();
			}
		} else if (key.equals("gmail")) {
			boolean gmail = prefs.getBoolean("gmail", false);

			if (gmail) {
				schedulePolling();
			}
		} else if (key.equals("instagram")) {
			boolean instagram = prefs.getBoolean("instagram", false);

			if (instagram) {
				schedulePolling();
			}
		}

		boolean gmail = prefs.getBoolean("gmail", false);
		boolean twitter = prefs.getBoolean("twitter", false);
		boolean fb = prefs.getBoolean("facebook", false);
		boolean instagram = prefs.getBoolean("instagram", false);
		
		if (!gmail && !twitter && !fb && !instagram) {
			cancelPolling();
		}
	}
}
