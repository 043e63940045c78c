/*
 * Runs a single rotating banner ad inside a host FrameLayout, choosing which ad network to load by
 * weighted random draws from per-network counters. The constructor sizes the device class and
 * calls reload(), which fills those counters. After that the host sets pos, state and padding and
 * calls update() repeatedly. Each update_async() pass steps a banner_state machine: banner_new()
 * requests an ad, the ad callbacks route to ad_recieve() or ad_error(), and the view is attached,
 * faded in, hidden and released. update() and show_fullscreen() post their work to the Handler
 * created in the constructor, so all state changes run on that thread.
 */
package jp.belnevan.dotsniper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AdManager {
	/**
	 * Banner network names; an entry's index is the slot it uses in the ad_* arrays below, and
	 * index 0 is the only one banner_new() can load.
	 */
	private final String[] ad_name = {"admob", "nend", "appc", "dgad" };
	/**
	 * Full-screen network names, indexing the ad_*2 arrays used by show_fullscreen_async().
	 */
	private final String[] ad_name2 = { "gamefeat2", "appc2" };

	/**
	 * Position bit fields for pos: the low nibble is vertical (0 top, 1 bottom) and the high
	 * nibble is horizontal (0 center, 1 left, 2 right).
	 */
	public final int AD_TOP    = (0 << 0);
	public final int AD_BOTTOM = (1 << 0);
	public final int AD_CENTER = (0 << 4);
	public final int AD_LEFT   = (1 << 4);
	public final int AD_RIGHT  = (2 << 4);

	public final int AD_TOP_LEFT      = (AD_TOP    | AD_LEFT);
	public final int AD_TOP_CENTER    = (AD_TOP    | AD_CENTER);
	public final int AD_TOP_RIGHT     = (AD_TOP    | AD_RIGHT);
	public final int AD_BOTTOM_LEFT   = (AD_BOTTOM | AD_LEFT);
	public final int AD_BOTTOM_CENTER = (AD_BOTTOM | AD_CENTER);
	public final int AD_BOTTOM_RIGHT  = (AD_BOTTOM | AD_RIGHT);

	private final int AD_NUM  = ad_name.length;
	private final int AD_NUM2 = ad_name2.length;

	/**
	 * Per-network weights: ad_setting is the configured weight, ad_normal counts down from it on
	 * each normal pick, ad_special holds priority picks that are used first, and ad_timer is the
	 * display time in seconds.
	 */
	private int[] ad_setting  = new int[AD_NUM];
	private int[] ad_special  = new int[AD_NUM];
	private int[] ad_normal   = new int[AD_NUM];
	private int[] ad_timer    = new int[AD_NUM];
	private int[] ad_setting2 = new int[AD_NUM2];
	private int[] ad_special2 = new int[AD_NUM2];
	private int[] ad_normal2  = new int[AD_NUM2];

	public Activity activity;
	public Handler handler;
	private int app      = 0;
	private int ch       = 0;
	private String lang  = "";
	private int dev      = 1;
    private int dev_type = 0;

	private long setting_date;
    private boolean load_special;

    private boolean init_completed;
	private boolean landscape;

	/* 広告パラメータ */
	private FrameLayout layout;
	private RelativeLayout view;
	private int pad_t, pad_b;
	private int pad_l, pad_r;
	/**
	 * Requested horizontal/vertical placement, built from the AD_* bit constants.
	 */
	public int pos;
	/**
	 * Set by the host: 1 asks for a banner to be shown, 0 asks for it to be hidden.
	 */
	public int state;

	private long banner_date;
    private int banner_state;
    private int banner_state_old;
    /**
     * Set when the current banner should be replaced, for example after its timer runs out or
     * after a load error while a view exists.
     */
    public boolean refresh;

    private int ad_recieve;

    /* 広告タイプ別パラメータ */
    private int ad_num;
    /**
     * Child index at which the banner is inserted into layout; -1 appends it after the existing
     * children.
     */
    private int index = -1;
    private AdView admob = null;
    private DummyAd dummy = null;
    /**
     * When false, the fallback case parks in banner_state 6 instead of showing the bundled image.
     */
    private boolean dummy_visible;

	/* ダミーバナー */
	private final class DummyAd extends ImageView {
		private Activity act = null;
		/**
		 * Fallback banner built from a bundled asset image and scaled to the full display width.
		 * If the asset cannot be opened, the constructor returns early, leaving no image and no
		 * layout params.
		 */
		public DummyAd(Activity act_, String file)
		{
			super(act_.getApplicationContext());
			act = act_;
			
			Bitmap bitmap = null;
			try {
				AssetManager assets = getResources().getAssets();
				InputStream in = assets.open(file);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				return;
			}
			this.setImageBitmap(bitmap);

			DisplayMetrics disp = new DisplayMetrics();
			act_.getWindowManager().getDefaultDisplay().getMetrics(disp);

			// In landscape the height is taken as the width, following the orientation handling
			// used in the AdManager constructor.
			int display_width;
			if (landscape)
				display_width = disp.heightPixels; /* heightは縦を指す */
			else
	            display_width = disp.widthPixels;
            // The aspect ratio keeps the image proportions. For example, a 320x50 image on a
            // 1080-pixel display gives a height of (int)(1080 * 0.15625) = 168.
            float r = (float)bitmap.getHeight() / bitmap.getWidth();

            int width  = display_width;
            int height = (int)(width * r);

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
			this.setLayoutParams(param);

			// Pressing multiplies the image by grey to darken it, and lifting or cancelling clears
			// that filter. Returning false lets the click listener still fire.
			this.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch(event.getAction())
					{
					   case MotionEvent.ACTION_DOWN:
						   ((ImageView)v).setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
						   break;
	                   case MotionEvent.ACTION_UP:
	                   case MotionEvent.ACTION_CANCEL:
                       case MotionEvent.ACTION_OUTSIDE:
                    	   ((ImageView)v).clearColorFilter();
                    	   break;
					}
					return false;
				}
			});
			this.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					// The page opened in the browser depends on whether the default locale
					// language is Japanese.
					boolean lang_ja = Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
					Intent bi = new Intent(Intent.ACTION_VIEW, Uri.parse(lang_ja ? "http://games-portal.example/m/" : "http://games-portal.example/en/m/"));
					act.startActivity(bi);
				}
			});
		}
	}

	/**
	 * The constructor must run on a thread with a Looper, because new Handler() binds to the
	 * current thread. It ends by calling reload(), so init_completed is true before the first
	 * update.
	 */
	public AdManager(Activity activity_, int app_, int ch_, FrameLayout layout_, boolean dummy_, boolean landscape_, int index_)
	{
		activity = activity_;
		handler  = new Handler();

	    layout = layout_;
	    dummy_visible = dummy_;
	    landscape = landscape_;
	    index = index_;
	    init_completed = false;
	    setting_date = 0;
	    load_special = false;

		/* アプリごとに決まった値 */
		app = app_;
		ch = ch_;

		DisplayMetrics disp = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(disp);

		int display_width;
		if (landscape)
			display_width = disp.heightPixels; /* heightは縦を指す */
		else
            display_width = disp.widthPixels;
		// Device class comes from the display width in dp, checked against the leaderboard (728)
		// and IAB banner (468) widths. For example, 1080 px at density 3 is 360 dp, which gives
		// dev_type 0.
		if (display_width >= 728 * disp.density)
 			dev_type = 2;
		else if (display_width >= 468 * disp.density)
			dev_type = 1;
		else
			dev_type = 0;

        // dev becomes 4 when the product or model name contains the checked string in any of the
        // three casings. Otherwise dev is 3 for the wider classes and 2 for phones.
        if ((Build.PRODUCT.indexOf("Kindle") != -1) || (Build.PRODUCT.indexOf("kindle") != -1) || (Build.PRODUCT.indexOf("KINDLE") != -1)
        ||  (Build.MODEL.indexOf("Kindle") != -1) || (Build.MODEL.indexOf("kindle") != -1) || (Build.MODEL.indexOf("KINDLE") != -1)) {
        	dev = 4;
        } else if ((dev_type == 1) || (dev_type == 2)){
			/* タブレット */
 			dev = 3;
		} else {
			/* スマートフォン */
	 		dev = 2;
		}

		/* 言語 */
		lang = Locale.getDefault().getLanguage();

		/* 広告パラメータ */
		pad_r = pad_b = pad_t = pad_l = 0;
		state = 0;
		pos = 0;
		refresh = false;
		state_date = 0;
		banner_date = 0;
		banner_state_old = banner_state = 0;

		ad_num = 0;

		/* 広告設定 */
		for (int i = 0; i < AD_NUM; i++) {
			// These defaults are overwritten at once by reload(), which runs at the end of the
			// constructor.
			ad_setting[i] = 1;
			ad_special[i] = 0;
			ad_normal[i] = 0;
			ad_timer[i] = 30;
        }
		for (int i = 0; i < AD_NUM2; i++) {
			ad_setting2[i] = 1;
			ad_special2[i] = 0;
			ad_normal2[i] = 0;
        }

		reload();
	}

	public void setPadding(int l, int t, int r, int b)
	{
		pad_l = l;
		pad_t = t;
		pad_r = r;
		pad_b = b;
	}

	public void app_pause()
	{
	}

	public void app_resume()
	{
	}

    /**
     * Parses a configuration string of "/"-separated entries, each written as
     * "name,weight,special,timer". Every counter is zeroed first, so networks missing from the
     * string stay disabled.
     */
    public void reload()
    {
        /* クエリ取得 */
        String str = "admob,1,0,90";
        // The fixed string yields one entry, admob with weight 1, 0 special picks and a 90-second
        // timer.
        String[] queries = str.split("/");

        /* 広告設定 */
        for (int i = 0; i < AD_NUM; i++) {
            ad_setting[i] = 0;
            ad_special[i] = 0;
            ad_timer[i] = 0;
        }
        for (int i = 0; i < AD_NUM2; i++) {
            ad_setting2[i] = 0;
            ad_special2[i] = 0;
        }

        /* クエリ分広告を有効化 */
        for (String query : queries) {
        	String[] query_data = query.split(",");
        	// Entries with fewer than four comma fields are skipped. Names not found in either
        	// name table change nothing.
        	if (query_data.length >= 4) {
	            for (int i = 0; i < AD_NUM; i++) {
	            	if (query_data[0].equals(ad_name[i])) {
	            		ad_setting[i] = Integer.parseInt(query_data[1]);
	            		ad_normal[i] = ad_setting[i];
	            		ad_special[i] = Integer.parseInt(query_data[2]);
	            		ad_timer[i] = Integer.parseInt(query_data[3]);
		        	}
                }
	            for (int i = 0; i < AD_NUM2; i++) {
	            	if (query_data[0].equals(ad_name2[i])) {
	            		ad_setting2[i] = Integer.parseInt(query_data[1]);
	            		ad_normal2[i] = ad_setting2[i];
	            		ad_special2[i] = Integer.parseInt(query_data[2]);
		        	}
                }
        	}
        }

        setting_date = System.currentTimeMillis();
        init_completed = true;
    }

    /**
     * Queues the full-screen selection on the handler thread.
     */
    public void show_fullscreen() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				show_fullscreen_async();
			}
		});
    }

    /**
     * Sums the positive special and normal weights of the full-screen networks. When the normal
     * weights are used up, they are refilled from ad_setting2 before drawing.
     */
    public void show_fullscreen_async()
    {
        int special_count = 0;
        for (int i = 0; i < AD_NUM2; i++) {
        	if (ad_special2[i] > 0)
        		special_count += ad_special2[i];
        }

        int normal_count = 0;
        for (int i = 0; i < AD_NUM2; i++) {
        	if (ad_normal2[i] > 0)
        		normal_count += ad_normal2[i];
        }
        if (normal_count <= 0) {
            for (int i = 0; i < AD_NUM2; i++) {
            	ad_normal2[i] = ad_setting2[i];
            	normal_count += ad_normal2[i];
            }
        }

        int ad = -1;
        int count_ = 0;
        // Weighted draw: r_ falls in [0, count), and the first index whose running sum exceeds r_
        // wins and spends one unit. For example, with weights {2,1}, r_ = 2 lands on index 1.
        if (special_count > 0) {
        	int r_ = (int)(Math.random() * special_count);
			for (int i = 0; i < AD_NUM2; i++) {
				count_ += ad_special2[i];
		        if (r_ < count_) {
		        	ad = i;
		        	ad_special2[i]--;
		        	break;
		        }
			}
        } else {
        	int r_ = (int)(Math.random() * normal_count);
			for (int i = 0; i < AD_NUM2; i++) {
				count_ += ad_normal2[i];
		        if (r_ < count_) {
		        	ad = i;
		        	ad_normal2[i]--;
		        	break;
		        }
			}
        }
        // If no index was picked, for instance when all weights are zero, a uniform random index
        // is used instead.
        if ((ad < 0) || (ad >= AD_NUM2))
        	ad = (int)(Math.random() * AD_NUM2);

		switch(ad) {
        }
		return;
	}


	/**
	 * Time at which banner_state last changed, used by update_async() for the 10 s and 5 s
	 * timeouts.
	 */
	private long state_date;

	//管理
	private void ad_recieve(RelativeLayout view_)
	{
	    // Counts successful receipts since the last weight refill. banner_new() uses this count to
	    // decide whether to fall back to the bundled image.
	    ad_recieve++;
		view = view_;
        refresh = false;
		// A receipt only moves the machine to 2 from states 0 to 2. A late callback while the
		// banner is shown or fading does not change the state.
		if ((banner_state == 0) || (banner_state == 1) || (banner_state == 2)) {
			banner_state = 2;
            Log.d("Ad", "banner_state:" + banner_state);
		}
	}

	/**
	 * Once a view exists, a failure only requests a refresh. Without a view, the network loses its
	 * remaining picks for this round and the machine returns to the off state.
	 */
	private void ad_error()
	{
		if (view != null) {
			refresh = true;
		} else {
            if (load_special)
                ad_special[ad_num] = 0;
            else
                ad_normal[ad_num] = 0;
			banner_state = 0;
            Log.d("Ad", "banner_state:" + banner_state);
		}
	}

    /**
     * Chooses the next banner source and starts loading it, with the same weighted draw as
     * show_fullscreen_async(). ad_num 99 stands for the bundled-image fallback.
     */
    public void banner_new()
    {
        int special_count = 0;
        for (int i = 0; i < AD_NUM; i++) {
        	if (ad_special[i] > 0)
        		special_count += ad_special[i];
        }

        int normal_count = 0;
        for (int i = 0; i < AD_NUM; i++) {
        	if (ad_normal[i] > 0)
        		normal_count += ad_normal[i];
        }
        boolean dummy_ad = false;
        // The fallback is considered only when a round of normal picks is used up and not one ad
        // was received during it. Otherwise the weights are refilled and a real network is drawn.
        if (normal_count <= 0) {
            for (int i = 0; i < AD_NUM; i++) {
            	ad_normal[i] = ad_setting[i];
            	normal_count += ad_normal[i];
            }
            /* normal_countが0の時のみダミーバナーの判定 */
            dummy_ad = (ad_recieve <= 0);
            ad_recieve = 0;
        }

        // load_special records which counter ad_error() must zero if this load fails.
        load_special = false;
        if (dummy_ad) {
            ad_num = 99;
			banner_date = System.currentTimeMillis() + 10000;
        } else {
            int count_ = 0;
            if (special_count > 0) {
            	int r_ = (int)(Math.random() * special_count);
	    		for (int i = 0; i < AD_NUM; i++) {
	    			count_ += ad_special[i];
			        if (r_ < count_) {
			        	ad_num = i;
			        	ad_special[i]--;
			        	load_special = true;
			        	break;
			        }
				}
            } else {
            	int r_ = (int)(Math.random() * normal_count);
	    		for (int i = 0; i < AD_NUM; i++) {
	    			count_ += ad_normal[i];
			        if (r_ < count_) {
			        	ad_num = i;
			        	ad_normal[i]--;
			        	break;
			        }
				}
            }
			// Sets the replacement deadline. For example, the admob timer of 90 gives now + 90000
			// ms, while the fallback gets a fixed 10 s.
			banner_date = System.currentTimeMillis() + ad_timer[ad_num] * 1000;
        }

		switch(ad_num) {
		case 0: /* AdMob */
			AdSize size;
	 		// The ad size follows the device class computed in the constructor.
	 		if (dev_type == 2) {
	 			size = AdSize.IAB_LEADERBOARD;
			} else if (dev_type == 1) {
	  			size = AdSize.IAB_BANNER;
			} else {
	    		size = AdSize.BANNER;
			}
			ApplicationInfo appliInfo = null;
	        try {
	        	appliInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
	        } catch (PackageManager.NameNotFoundException e) {
	        }

	        // The ad unit ids come from the manifest meta-data, with one key for phones and one
	        // for tablet-class displays.
	        final String ADMOB_PHONE = appliInfo.metaData.getString("admob_phone");
	        final String ADMOB_TABLET = appliInfo.metaData.getString("admob_tablet");
	 		admob = new AdView(activity, size,
				  (dev_type == 1 || dev_type == 2) ? ADMOB_TABLET : ADMOB_PHONE);

	 		// Only a received ad and a failed load affect the state machine. The other callbacks
	 		// are empty.
	 		admob.setAdListener(new AdListener() {
				@Override
				public void onDismissScreen(Ad ad) {
					/* Banner Dialog Close. */
				}
				@Override
				public void onLeaveApplication(Ad ad) {
					/* Other Application Starting. */
				}
				@Override
				public void onPresentScreen(Ad ad) {
					/* Banner Dialog Starting. */
				}
				@Override
				public void onReceiveAd(Ad ad) {
		            ad_recieve(admob);
				}

                @Override
                public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                    ad_error();
                }
			});
			admob.loadAd(new AdRequest());
			break;
		// When the fallback is visible, it is wrapped in a RelativeLayout and treated as a
		// received ad. Otherwise the machine parks in state 6 until the next refresh.
		case 99: /* ダミー広告 */
            if (dummy_visible) {
                dummy = new DummyAd(activity, "belnevan.png");
                RelativeLayout layout_ = new RelativeLayout(activity.getApplicationContext());
                layout_.addView(dummy);
                ad_recieve(layout_);
            } else {
    			banner_state = 6;
                refresh = false;
            }
            ad_recieve = 0;
			break;
		}
    }

    /**
     * Detaches the current view from layout, if it is attached, and destroys any AdView, so a
     * fresh banner_new() starts clean.
     */
    public void banner_release()
    {
        if (view != null) {
            if (view.getParent() != null)
                layout.removeView(view);
        	view = null;
        }
        if (admob != null) {
            admob.destroy();
            admob = null;
        }
        if (dummy != null) {
            dummy = null;
        }
    }

	/* 更新処理 */
	/* 広告の表示・非表示もカバーする */
    public void update() {
		// Must be called repeatedly; each call drives one state-machine step on the handler
		// thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				update_async();
			}
		});
    }

	private void update_async() {
		long now = System.currentTimeMillis();
        // state_date is reset only when the state actually changes, so the timeouts measure time
        // spent in the current state.
        if (banner_state != banner_state_old) {
            state_date = now;
            Log.d("Ad", "banner_state:" + banner_state);
        }
        banner_state_old = banner_state;
		// A deadline more than 10 minutes in the future, such as after a clock change, also forces
		// a refresh.
		if ((now > banner_date) || (banner_date > now + 10 * 60 * 1000)) {
            refresh = true;
		}

        // States: 0 off, 1 loading, 2 ready but hidden, 3 fading in, 4 shown, 5 hiding, 6 fallback
        // hidden. -1 waits for banner_date.
        switch(banner_state) {
		/* 広告ロード中 */
        case -1:
            if ((state == 1) && (now > banner_date))
                banner_state = 0;
        	break;
		/* 広告OFF状態 */
		case 0:
			// A new banner starts only after reload() has set init_completed and the host has
			// asked for ads.
			if ((state == 1) && init_completed) {
                banner_release();
                banner_state = 1;
				banner_new();
			}
			break;
		/* 読み込み中 */
		case 1:
			// A load without a callback for 10 s is released. ad_error() then runs with a null
			// view, so it drops that network's picks and returns the state to 0.
			if (now > state_date + 10000) {
                banner_release();
                ad_error();
                if (refresh)
                    banner_state = 0;
			}
			break;
		// With refresh set, or with ads wanted but no view, the banner is dropped and reloaded
		// from state 0. With state 0 and no refresh, the ready view just waits hidden.
		case 2:
			/* 無効化で読み込み完了時は破棄 */
            if (refresh || ((state == 1) && (view == null))) {
                banner_release();
                banner_state = 0;
            } else if ((state == 1) && (view != null)) {
				/* パディング設定 */
				view.setPadding(pad_l, pad_t, pad_r, pad_b);

				/* 有効化 */
				int gravity = 0;
                // Example: pos = AD_BOTTOM_RIGHT (0x21) gives BOTTOM from the low nibble 1 and
                // RIGHT from the high nibble 0x20.
                gravity |= ((pos & 0xf) == 0) ? Gravity.TOP : Gravity.BOTTOM;
                gravity |= ((pos & 0xf0) != 0) ? ((pos & 0xf0) == AD_LEFT) ? Gravity.LEFT : Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;

				// The view is added only once. Later passes just replace its layout params so that
				// pos changes apply.
				if (view.getParent() == null) {
		            layout.addView(
		                view,
						(index != -1) ? index : layout.getChildCount(),
		                new FrameLayout.LayoutParams(
		                		FrameLayout.LayoutParams.WRAP_CONTENT,
		                		FrameLayout.LayoutParams.WRAP_CONTENT,
		                		gravity
		                )
		            );
				} else {
					view.setLayoutParams(
		            	new FrameLayout.LayoutParams(
		                    FrameLayout.LayoutParams.WRAP_CONTENT,
		                    FrameLayout.LayoutParams.WRAP_CONTENT,
		                    gravity
		            	)
					);
				}
	            view.setVisibility(View.VISIBLE);
				// State 3 lasts until the 500 ms fade ends and the listener sets 4. State 3 also
				// has a 5 s timeout in case that never happens.
				banner_state = 3;

				final long DURATION = 500;
	            final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
	            animation.setDuration(DURATION);
	            animation.setAnimationListener(new Animation.AnimationListener() {
	                @Override
	                public void onAnimationStart(Animation animation) {
	                }
	                @Override
	                public void onAnimationRepeat(Animation animation) {
	                }

	                @Override
	                public void onAnimationEnd(Animation animation) {
						banner_state = 4; /* アニメーション完了・表示状態 */
	                }
	            });
	            view.startAnimation(animation);
			}
			break;
		case 3:
			// ad_error() runs before the release, while view is still set, so it sets refresh
			// instead of zeroing weights. State 2 then sees refresh and reloads.
			if (now > state_date + 5000) {
                ad_error();
				banner_release();
				if (refresh)
                    banner_state = 2;
			}
			break;
		/* 有効状態 */
		case 4:
			// A shown banner is hidden when the host turns ads off or when its display time runs
			// out.
			if ((state == 0) || refresh)
				banner_state = 5;
			break;
		/* 無効化 */
		case 5:
            // Hiding goes through state 2, which either reloads on refresh or keeps the view
            // detached-in-place until it is wanted again.
            if (view != null)
                view.setVisibility(View.GONE);
			banner_state = 2;
			break;
		/* 広告OFF状態 */
		case 6: /* ダミー画像表示状態 */
			// The fallback slot is left only when its 10-second deadline sets refresh.
			if (refresh)
				banner_state = 2;
			break;
		}
	}
}
