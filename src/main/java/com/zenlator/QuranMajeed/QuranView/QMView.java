/*
 * Hosts the Quran page HTML in a Crosswalk web view tied to the Chromium content core, and exposes
 * a JavaScript bridge named "JSInterface" so page scripts can call back into native code. Page
 * scripts report taps, ayat selections, font scale and page setup through the bridge. The bridge
 * writes preferences and posts UI work to the main thread, where it updates QuranMajeed's static
 * state and views. State is shared through static fields: currentView, popUpObj, menuVisible and
 * lastTapTime. The constructors need the bridge child to exist, and setupWebView and setPopUpObj
 * must run before the page calls back.
 */
package com.zenlator.QuranMajeed.QuranView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenlator.QuranMajeed.QuranMajeed;
import com.zenlator.QuranMajeed.R;
import com.zenlator.QuranMajeed.Utility.AyatUtils;
import com.zenlator.QuranMajeed.Utility.Prefs;

import org.chromium.base.ThreadUtils;
import org.chromium.content.browser.ContentViewCore;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkViewBridge;

public class QMView extends XWalkView implements ContentViewCore.InternalAccessDelegate {

	protected QMResourceClient resourceClient;
	protected QMUiClient uiClient;

	private XWalkViewBridge bridge;
	private ContentViewCore contentView;

	/**
	 * Static, so the view most recently passed to setupWebView is the one showPopupMenu measures.
	 */
	protected static QMView currentView;
	Display display;
	/**
	 * Set only when setMenuState shows the menu; setMenuState ignores any call within 1500 ms of
	 * it.
	 */
	public static long lastTapTime = 0;
	static PopupWindow popupWindow;
    /**
     * Changed only inside setMenuState's delayed runnable, so it lags a request by at least 50 ms.
     */
    public static boolean menuVisible = true;
    static boolean ready = false;

    public static QuranPopupView popUpObj;

    public void setPopUpObj(QuranPopupView ip) {
	    popUpObj = ip;
    }

	public QMView(Context context, Activity activity) {
		super(context, activity);
		initBridge();
	}

	public QMView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBridge();
	}

	public void setupWebView(QMView wv) {

        // Each client is created once per instance; calling this again keeps the existing clients.
        // Both are built around wv, not necessarily this.
        if (resourceClient == null) this.setResourceClient(resourceClient = new QMResourceClient(wv));
        if (uiClient == null) this.setUIClient(uiClient = new QMUiClient(wv));

		boolean isDebug = getResources().getBoolean(R.bool.isDebug);
		XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, isDebug);

		if(!wv.isLongClickable())
			wv.setLongClickable(true);
		// Returning true consumes every long press, so the default long-press handling never runs.
		wv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Page scripts reach the methods of the inner class below through the global name
		// JSInterface. Only its @JavascriptInterface methods are callable.
		wv.addJavascriptInterface((new javascriptInterface(wv.getContext())),"JSInterface");
		currentView = wv;
	}

	/**
	 * The first child must be an XWalkViewBridge. Its content core receives this view as its
	 * InternalAccessDelegate, so the super_* callbacks below are routed here. With no child, the
	 * Error aborts construction.
	 */
	private void initBridge() {
		if (getChildCount() > 0) {
			bridge = (XWalkViewBridge) getChildAt(0);
			contentView = bridge.getXWalkContentForTest();
			contentView.setContainerViewInternals(this);
		} else {
			throw new Error("XWalkWebView Bridge not found");
		}
	}

	public void setText(String s1) {
		
	}

	/**
	 * Methods are invoked from page JavaScript. Those that touch views post that work through
	 * ThreadUtils.runOnUiThread.
	 */
	public class javascriptInterface {

		Context context;

		javascriptInterface(Context c) {
			context = c;
		}

		@JavascriptInterface
		public void doToast(String s) {
			Toast.makeText(QuranMajeed.getAppContext(), s, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void gotoAyaPage(String str) {
			// A non-numeric string throws NumberFormatException before anything is posted.
			final int i = Integer.parseInt(str);
			Log.i("qqq", "page load aya: " + i);
			// Requests arriving while QuranMajeed.isLoading() is true are dropped, not queued.
			if (!QuranMajeed.isLoading())
				ThreadUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						QuranMajeed.gotoAyat(i, true);
					}
				});
		}

		@JavascriptInterface
		public void saveScale(String str) {
			// Stored as a float under SCALE; setInit reads it back, rounds it and passes it to
			// scaleFont.
			Prefs.put("SCALE",Float.valueOf(str).floatValue());
		}

        @JavascriptInterface
        public void jsShareAyat(String st) {
            QuranMajeed.shareAyatText = st;
        }

		// Mark -- QMView javascript interface functions start from here --
		@JavascriptInterface
		public void qmOnClick() {
			ThreadUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
                    popUpObj.onPageClick();
					// A page tap when the menu bar is hidden brings back the side bar and icons.
					if (QuranMajeed.menuBar.isShown() == false) {
						AyatUtils.showSideBar();
						AyatUtils.showIcons();
					}
				}
			});
		}

		@JavascriptInterface
		public boolean isPlaying() {
			boolean isPlaying = false;
			ImageView playbtn;
			// In viewMode 0 the play button sits in the menu bar; otherwise QuranMajeed.playButton
			// is used. Playing state is read from whether the button's tag text contains
			// "playing".
			if(QuranMajeed.viewMode == 0){
				playbtn = QuranMajeed.menuBar.findViewById(R.id.playbtn);
			} else {
				playbtn = QuranMajeed.playButton;
			}
			String tag = playbtn.getTag().toString();
			if(tag.contains("playing")){
				isPlaying = true;
			}
			return isPlaying;
		}

		@JavascriptInterface
		public void showPopupMenu(String px, String py) {

		    int x = Integer.parseInt(px);
		    int y = Integer.parseInt(py);

            // Page coordinates arrive in dp and are converted to pixels. For example, 100 dp at
            // density 2.0 gives 200 px.
            float dpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, getResources().getDisplayMetrics());
            float dpy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, getResources().getDisplayMetrics());

            Point screen = new Point();
            display = getDisplay();
            display.getSize(screen);

            int toolbarHeight = screen.y - currentView.getHeight();

            popupWindow = popUpObj.showPopup(dpx, dpy);
		}

		@JavascriptInterface
		public void showMenu(int intFrom, String strDataId) {
			final int dataid = Integer.parseInt(strDataId);
			
			// -- reset data to shared Prefs --
			if (dataid > 0) {
				String data = AyatUtils.getAyatFile(dataid,false);
				Prefs.put("SELECTEDFILE", data);
				Prefs.put("SELECTEDAYATID", dataid);
				Prefs.put("CURRENTAYATID", dataid);
				ThreadUtils.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						QuranMajeed.selectAyat(dataid);
					}
				});
			}
			
			if(intFrom >= 2) {
				if(menuVisible == true) {
					setMenuState(0);
				}
				else {
					setMenuState(1);
				}
			}
			else if(intFrom == 1) {
				if(menuVisible != true) {
					setMenuState(1);
				}
			}
			else if(intFrom == 0) {
				if(menuVisible == true) {
					setMenuState(0);
				}
			}
		}

		@JavascriptInterface
		public void test(final String str) {
			int ayat;
			try{
				// Non-numeric input returns quietly without changing anything.
				ayat = Integer.parseInt(str);
			} catch (Exception e) {
				return;
			}
			final int selectedAyat = ayat;
			ThreadUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Prefs.put("AYAT", selectedAyat);
					// The stored page is one more than SearchGtePage's result. If that result is
					// 4, PAGENUMBER becomes 5.
					int pagenumber = QuranMajeed.cache.SearchGtePage(selectedAyat) + 1;
					Prefs.get("AYAT", 1);
					Prefs.put("PAGENUMBER", pagenumber);
					QuranMajeed.selectAyat(selectedAyat);
				}
			});
		}
		
		@JavascriptInterface
		public void setAyatPos(String data, int pos) {
			
		}
		
		@JavascriptInterface
		public void setPagePos(String data, int pos) {
			
		}

		@JavascriptInterface
		public void setInit() {
			try{
				// Used only when TRANSSTYLE has never been saved.
				String trimStyle = ".hit {padding-top: 0px !important;}";
				final String transStyle = Prefs.get("TRANSSTYLE", trimStyle);
				final String scaleRatio = Prefs.get("SCALERATIO", "100");
				float scalef = Prefs.get("SCALE",30.0F);
				// Rounding gives whole-number scales, so 30.6 becomes 31.0 and is sent to
				// scaleFont as "31.0".
				final float scale = Math.round(scalef);
				ThreadUtils.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if(QuranMajeed.quranView != null){
							// A single javascript: URL reveals the page, sets trFontRatio, adds
							// the translation style and applies the font scale.
							QuranMajeed.quranView.load("javascript:makeVisible();javascript:trFontRatio=" + scaleRatio.toString() + ";"
									+ "addTransStyleString('" + transStyle + "');scaleFont('"
									+ Float.toString(scale) + "')", "");
						}
					}
				});
				 int qf = Prefs.get("QURANFONT", QuranMajeed.defaultQuranFont);
				// Counts as full if the app is the full version, or if both primary and secondary
				// data checks pass.
				boolean isFull = QuranMajeed.isFullVersion;
				if(isFull == false) {
					isFull = (AyatUtils.checkPrimaryData() && AyatUtils.checkSecondaryData()) ;
				}
				
				// The page's lastPage is 22 only in viewMode 1 without full data. Otherwise it is
				// 610 for Quran font 1 and 604 for any other font. Outside viewMode 1, isFull is
				// not consulted.
				if(QuranMajeed.viewMode == 1) {
					if(isFull == false) {
						ThreadUtils.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if(QuranMajeed.quranView != null){
									QuranMajeed.quranView.load("javascript:lastPage=22", "");
								}
							}
						});
					} else {
						if(qf == 1) {
							ThreadUtils.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									if(QuranMajeed.quranView != null){
										QuranMajeed.quranView.load("javascript:lastPage=610", "");
									}
								}
							});
						}
						else {
							ThreadUtils.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									if(QuranMajeed.quranView != null){
										QuranMajeed.quranView.load("javascript:lastPage=604", "");
									}
								}
							});
						}
					}
				} else {
					if(qf == 1) {
						ThreadUtils.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if(QuranMajeed.quranView != null){
									QuranMajeed.quranView.load("javascript:lastPage=610", "");
								}
							}
						});
					} else {
						ThreadUtils.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if(QuranMajeed.quranView != null){
									QuranMajeed.quranView.load("javascript:lastPage=604", "");
								}
							}
						});
					}
				}
			}catch(Exception e){
			}
		}
	}

	@Override
	public boolean super_awakenScrollBars(int arg0, boolean arg1) {
		return false;
	}

	@Override
	public boolean super_dispatchKeyEvent(KeyEvent arg0) {
		return false;
	}

	@Override
	public boolean super_dispatchKeyEventPreIme(KeyEvent arg0) {
		return false;
	}

	@Override
	public void super_onConfigurationChanged(Configuration arg0) {
		
	}

	@Override
	public boolean super_onGenericMotionEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean super_onKeyUp(int arg0, KeyEvent arg1) {
		return false;
	}

	@Override
	public boolean awakenScrollBars() {
		return super.awakenScrollBars();
	}

	@Override
	public boolean drawChild(Canvas arg0, View arg1, long arg2) {
		return super.drawChild(arg0, arg1, arg2);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Example of the debounce: after a show at 10000 ms, a hide at 11000 ms is dropped, while one
	 * at 11600 ms proceeds. Accepted calls do their work 50 ms later on a Handler bound to the
	 * calling thread's looper, then again on the UI thread.
	 */
	public static void setMenuState(final int state) {
        //state 1 means show menu
        //state 0 means hide menu

		long lastKeyTime = System.currentTimeMillis();
		if(lastKeyTime - lastTapTime < 1500)
			return;

		final Handler h = new Handler();
		// Clears the junction flag one second after a hide was held back by it, so a later hide
		// request can hide the menu.
		final Runnable removeJunction = new Runnable() {
			@Override
			public void run() {
				AyatUtils.junctionShown = false;
			}
		};


        final Runnable showAnim = new Runnable() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						popUpObj.onMenuToggle();

                        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setDuration(200);
                        // A show happens only if the menu is believed hidden, and it restarts the
                        // 1500 ms window. A hide happens only if the menu is visible and the menu
                        // bar is on screen; while a junction is shown, the menu stays up instead.
                        if (state == 1 && menuVisible == false) {
	                        menuVisible = true;
							AyatUtils.showSideBar();
							lastTapTime = System.currentTimeMillis();
                        } else if (state == 0 && menuVisible == true && QuranMajeed.menuBar.isShown()) {
	                        if (AyatUtils.junctionShown) {
		                        menuVisible = true;
		                        h.postDelayed(removeJunction, 1000);
	                        } else {
		                        AyatUtils.hideMenu();
		                        menuVisible = false;
	                        }
                        }
                    }
                });
            }
        };
        h.postDelayed(showAnim,50);
	}
}
