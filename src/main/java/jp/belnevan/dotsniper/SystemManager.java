/*
 * Holds device facts, saved settings and a player ID for the game, and sends scores to one of two
 * online ranking sites. The constructor reads the version, locale, device model, package prefix
 * and screen size, then loads preferences and repairs the ID. The package prefix picks which site
 * the link, ranking and sending methods use. A score goes out in three steps, each passing control
 * to the next: showNameDialog stores the values, its Submit button calls send, and send calls
 * connect. Dialogs and activity launches are posted through one Handler.
 */
package jp.belnevan.dotsniper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SystemManager{
	
	//定数
	public final boolean amazon=false;
	
	/**
	 * Screen diagonal in inches, e.g. 1080x1920 pixels at 480 dpi gives 2.25 and 4.0, so
	 * sqrt(21.0625) is about 4.59.
	 */
	public final float inch;
	public final boolean lang_ja;
	public final String language_code;
	public final String country_code;
	public final boolean kindle;
	public final boolean digitalgene;
	public final boolean belnevan;
	
	/**
	 * These four fields are read by load and written by save under the same preference keys.
	 */
	public String send_name;
	public boolean mute_se;
	public boolean mute_bgm;
	public String uid;
	//UID検証用の文字 \w+-
	private static final byte UID_ENC[]=
	{
		'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z',
		'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
		'0','1','2','3','4','5','6','7','8','9',
		'-','_',
	};
	
	/**
	 * The Handler is created in the constructor, so posted work runs on the thread that built this
	 * manager.
	 */
	private Context context;
	private MainActivity activity;
	public int app_num;
	public int app_ver;
	public String app_ver_str;
	
	private Handler handler;
	
	public SystemManager(MainActivity activity,int app_num)
	{
		this.activity=activity;
		context=activity.getApplicationContext();
		handler=new Handler();
		this.app_num=app_num;
		
		PackageManager pm=context.getPackageManager();
		try
		{
			PackageInfo packageInfo=pm.getPackageInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			app_ver=packageInfo.versionCode;
			app_ver_str=packageInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// If the package lookup fails, app_ver stays 0 and app_ver_str stays null.
			;
		}
		
		country_code=Locale.getDefault().getCountry();
		language_code=Locale.getDefault().getLanguage();
		lang_ja=Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
		// Matches "Kindle" in three fixed casings within either the product or the model string.
		kindle=Build.PRODUCT.indexOf("Kindle")!=-1 || Build.PRODUCT.indexOf("kindle")!=-1 || Build.PRODUCT.indexOf("KINDLE")!=-1
		|| Build.MODEL.indexOf("Kindle")!=-1 || Build.MODEL.indexOf("kindle")!=-1 || Build.MODEL.indexOf("KINDLE")!=-1;
		
		String pkg=context.getPackageName();
		// Each flag is true only when the package name starts with that prefix, so at most one of
		// the two is set.
		digitalgene=pkg.indexOf("com.digitalgene")==0;
		belnevan=pkg.indexOf("jp.belnevan")==0;
		
		DisplayMetrics disp=new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(disp);
		float inch_w=disp.widthPixels/disp.xdpi;
		float inch_h=disp.heightPixels/disp.ydpi;
		inch=(float)Math.sqrt(inch_w*inch_w+inch_h*inch_h);
		
		// load must run before checkUID, which inspects the uid just read.
		load();
		checkUID();
	}
	
	private void load()
	{
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
		uid=pref.getString("uid",null);
		send_name=pref.getString("send_name","name");
		mute_se=pref.getBoolean("mute_se",false);
		mute_bgm=pref.getBoolean("mute_bgm",false);
	}
	
	/**
	 * The constructor does not call this, so an ID made by checkUID is stored only once save runs;
	 * commit writes synchronously.
	 */
	public void save()
	{
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString("uid",uid);
		editor.putString("send_name",send_name);
		editor.putBoolean("mute_se",mute_se);
		editor.putBoolean("mute_bgm",mute_bgm);
		editor.commit();
	}
	
	private void checkUID()
	{
		// An ID is accepted when it has exactly 10 characters, each one of the 64 in UID_ENC; the
		// last character is not recomputed here.
		boolean flag=uid==null || uid.length()!=10;
		if(!flag)
		{
			byte uid_check[]=uid.getBytes();
			for(int i=0;i<10;i++)
			{
				int j=0;
				while(j<UID_ENC.length && uid_check[i]!=UID_ENC[j])
					j++;
				if(j>=UID_ENC.length)
				{
					flag=true;
					break;
				}
			}
		}
		if(flag)
		{
			//生成には英数字62文字のみ使用
			byte uid_gen[]=new byte[10];
			int check=0;
			SecureRandom random=new SecureRandom();
			// Nine random indices from 0 to 61 are summed, and the tenth character is
			// UID_ENC[sum%62], e.g. a sum of 300 gives index 52, which is '0'.
			for(int i=0;i<9;i++)
			{
				int n=random.nextInt(62);
				check+=n;
				uid_gen[i]=UID_ENC[n];
			}
			uid_gen[9]=UID_ENC[check%62];
			uid=new String(uid_gen);
		}
	}

	/**
	 * Picks the site by package flag and the page by language.
	 */
	public void web()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent=null;
				if(digitalgene)
				{
					intent=new Intent(Intent.ACTION_VIEW,
					Uri.parse(lang_ja?
					"http://studio-a.example/app.php?lang=jp&p=google":
					"http://studio-a.example/app.php?lang=en&p=google"));
				}
				else
				if(belnevan)
				{
					intent=new Intent(Intent.ACTION_VIEW,
					Uri.parse(lang_ja?
					"http://studio-b.example/m/":
					"http://studio-b.example/en/m/"));
				}
				activity.startActivity(intent);
			}
		});
	}
	
	public void showReview()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				String appPackage=activity.getPackageName();
				Intent intent=new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id="+appPackage));
				activity.startActivity(intent);
			}
		});
	}
		
	//Web版のランキングURLを取得
	public String getWebRankingURL(int stage)
	{
		// Stages are offset by 128 here and in send, e.g. stage 3 becomes 131; the first site
		// zero-pads app_num to three digits in the page name.
		int s=stage+128;
		return
		digitalgene?
		String.format(
		"http://studio-a.example/r/rank%03d.php?g=%d&s=%d&u=%s&l=%d&t=1",
		app_num,app_num,s,uid,
		lang_ja?1:0):
		belnevan?
		(lang_ja?
		"http://studio-b.example/m/ranking.php?a="+app_num+"&b="+uid+app_ver+country_code+"&c="+s+"&d=0":
		"http://studio-b.example/en/m/ranking.php?a="+app_num+"&b="+uid+app_ver+country_code+"&c="+s+"&d=0"):
		"";
	}

	//入力待ち用
	private EditText edtInput;
	/**
	 * send_state is 0 after the dialog opens, 1 while a request is under way or after it succeeds,
	 * and -1 after it fails.
	 */
	public int send_state=0;
	private int send_stage;
	private int send_v0;
	private int send_v1;
	private int send_v2;
	private int send_v3;
	private String show_msg;
	
	public void showNameDialog(int stage,int v0,int v1,int v2,int v3,String msg)
	{
		// The values are kept in fields because send runs later from the button callback and reads
		// them there.
		send_state=0;
		send_stage=stage;
		send_v0=v0;
		send_v1=v1;
		send_v2=v2;
		send_v3=v3;
		show_msg=msg;
		
        handler.post(new Runnable()
        {
			public void run()
			{
		    	edtInput=new EditText(context);
		    	edtInput.setInputType(InputType.TYPE_CLASS_TEXT);
		    	edtInput.setText(send_name,TextView.BufferType.NORMAL);
		    	edtInput.setHint(lang_ja?"名前をいれてください":"Your name here.");
		    	InputFilter[] filters=new InputFilter[1];
		    	filters[0]=new InputFilter.LengthFilter(20);
		    	edtInput.setFilters(filters);
		    	AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
		    	alertDialogBuilder.setTitle(lang_ja?"グローバルランキング":"Global Ranking");
		    	alertDialogBuilder.setMessage(show_msg);
		    	alertDialogBuilder.setView(edtInput);
		    	alertDialogBuilder.setPositiveButton(lang_ja?"送信":"Submit",
		    	new DialogInterface.OnClickListener()
		    	{
		    		@Override
		    		public void onClick(DialogInterface dialog,int which)
		    		{
		    			try
		    			{
		    				// Empty input is replaced by "name" before the name is saved in
		    				// send_name.
		    				if(edtInput.getText().toString().equals(""))
		    					edtInput.setText("name");
							// Commas become dots, percent signs become slashes and tabs become
							// spaces; the length was already limited to 20 characters by the
							// filter.
							send_name=new String(edtInput.getText().toString().getBytes("UTF-8")).replace(',','.').replace('%','/').replace('\t',' ');
		    			}
		    			catch(UnsupportedEncodingException e)
		    			{
		    				;
		    			}
		    			send();
		    		}
		    	});
		    	alertDialogBuilder.setNegativeButton(lang_ja?"キャンセル":"Cancel",
		    	new DialogInterface.OnClickListener()
		    	{
		    		@Override
		    		public void onClick(DialogInterface dialog,int which){;}
		    	});

		    	AlertDialog alertDialog=alertDialogBuilder.create();
		    	alertDialog.show();
			}
        });
	}
	
	private void send()
	{
		// n is a random value from 0 to 255, and both the starting sum and every field below feed
		// into c.
		int stage=send_stage+128;
		int n=(int)(Math.random()*256.0);
		int c=0;
		if(digitalgene)
		{
			// The two sites differ only in the constant added, 9 or 13; with neither flag set, c
			// starts at 0 and nothing is sent.
			c=app_num*13+9+stage*11+send_v0+send_v1*3+send_v2*7+send_v3*8+n;
		}
		else if(belnevan)
		{
			c=app_num*13+13+stage*11+send_v0+send_v1*3+send_v2*7+send_v3*8+n;
		}
		// Each round uses the low four bits of c to pick one bit, XORs that bit into c, shifts
		// right by two and adds one field, e.g. c=20 gives 20^16=4, so c grows by 1 plus app_num.
		c+=((c^(1<<(c&0x0f)))>>2)+app_num;
		c+=((c^(1<<(c&0x0f)))>>2)+stage;
		c+=((c^(1<<(c&0x0f)))>>2)+send_v0;
		c+=((c^(1<<(c&0x0f)))>>2)+send_v1;
		c+=((c^(1<<(c&0x0f)))>>2)+send_v2;
		c+=((c^(1<<(c&0x0f)))>>2)+send_v3;
		String name=null;
		try
		{
			// If encoding fails, name stays null and is sent as the text "null".
			name=URLEncoder.encode(send_name,"UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			;
		}
		
		if(digitalgene)
		{
			connect("http://studio-a.example/r/send_week.php?a="+n+"&b="+c+"&c="+uid+"&d="+name+"&e="+app_num+"&f="+stage+"&g="+send_v0+"&h="+send_v1+"&i="+send_v2+"&j="+send_v3);
		}
		else if(belnevan)
		{
			connect("http://studio-b.example/score/mobile_rank2.php?a="+app_num+"&b="+uid+app_ver+country_code+"&c="+name+"&d="+stage+"&e="+send_v0+"&f="+send_v1+
			"&g="+send_v2+"&h="+send_v3+"&i="+c+"&j="+n);
		}
	}
	
	private void connect(final String url_string)
	{
		// The state is set to 1 before the task starts, so callers can see that a request is under
		// way.
		send_state=1;
		AsyncTask<String,Void,String> task=new AsyncTask<String,Void,String>(){
		@Override
		protected String doInBackground(String... urls)
		{
			String result=null;
			HttpClient httpclient=new DefaultHttpClient();
			try
			{
				HttpGet httpget=new HttpGet(urls[0]);
				HttpResponse httpResponse=httpclient.execute(httpget);
				// Any status other than 200, like any exception, leaves result null, which
				// onPostExecute treats as a failure.
				if(httpResponse.getStatusLine().getStatusCode()!=200)
					throw new Exception("");
				result=EntityUtils.toString(httpResponse.getEntity());
			}
			catch(Exception e)
			{
				;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			send_state=result==null?-1:1;
			handler.post(new Runnable()
			{
				public void run()
				{
					if(send_state==1)
					{
						new AlertDialog.Builder(activity).
						setTitle(lang_ja?"送信しました":"Submitted").
						setMessage(lang_ja?"ランキングを表示しますか？":"View the ranking?").
						setNegativeButton(lang_ja?"キャンセル":"Cancel",null).
						setPositiveButton(lang_ja?"表示":"View",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int which)
							{
								// This passes the stored stage without the 128 offset.
								activity.web_showRanking(send_stage);
							}
						}).show();
					}
					else
					{
						new AlertDialog.Builder(activity).
						setTitle(lang_ja?"グローバルランキング":"Global Ranking").
						setMessage(lang_ja?"通信エラー":"Submit failed").
						setPositiveButton(lang_ja?"閉じる":"Close",null).
						show();
					}
				}
			});
		}
		};
		task.execute(url_string);
	}
}
