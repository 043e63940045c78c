/*
 * Hosts the game in a FrameLayout root and builds its settings, ranking and ad managers in
 * onCreate. While the activity is resumed, a main-thread handler runs the ad step once a second.
 * onPause stops that loop, pauses the ad and saves settings and ranking, and onDestroy releases
 * the banner.
 */
package jp.belnevan.dotsniper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

public class MainActivity extends Activity{
	
	private static final int APP_NUM=1;
	private static final int STAGE_NUM=10;
	private static final int RANK_NUM=10;
	
	public SystemManager system;
	public RankingManager ranking;
	public AdManager ad;
	
	private Handler handler=new Handler();
	// AdManager.update() is its step: it loads, shows, refreshes and hides the banner.
	private final Runnable ad_update=new Runnable()
	{
		@Override
		public void run()
		{
			ad.update();
			// Reposting itself keeps the step looping every second until onPause removes it.
			handler.postDelayed(this,1000);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout layout=new FrameLayout(this);
		setContentView(layout);
		
		system=new SystemManager(this,APP_NUM);
		ranking=new RankingManager(this,STAGE_NUM,RANK_NUM);
		ad=new AdManager(this,APP_NUM,0,layout,true,false,-1);
		ad.pos=ad.AD_BOTTOM_CENTER;
		ad.state=1;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ad.app_resume();
		handler.post(ad_update);
	}
	
	@Override
	protected void onPause()
	{
		// The loop is stopped first so that no ad step runs on a paused ad.
		handler.removeCallbacks(ad_update);
		ad.app_pause();
		system.save();
		ranking.save();
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		ad.banner_release();
		super.onDestroy();
	}
	
	public void web_showRanking(int stage)
	{
		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(system.getWebRankingURL(stage))));
	}
}
