/*
 * Runs the app in one activity that switches between three pages, each a Template_Page with its
 * own RelativeLayout placed under a single root layout. Any code asks for a page through
 * switchStatus, which posts a message so that setStatus runs on the handler's thread. setStatus
 * schedules the page before the current one for removal, attaches the new page's layout and
 * background, and then lets the page fill the layout. onCreate also starts the SDKs and registers
 * a listener that turns pay and login results into toasts and, after a successful login, into a
 * payload for ThirdLogin.
 */
package proj.unions.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adjust.AdjustUtils;
import com.adjust.ConstantUtils;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.testin.agent.TestinAgent;
import com.calrivik.AfAnalytics;
import com.calrivik.YZSDK;
import com.calrivik.listener.YZListener;
import com.calrivik.util.Base64;
import com.calrivik.util.Text.TextUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.GameView;
import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.OnMyClickedListener;
import proj.unions.general.SCDialog;
import proj.unions.general.SuperTools;
import proj.unions.general.Template_Page;

import wx.ylxb.com.yzsdk.R;

public class MainActivity extends Cocos2dxActivity
{
    /**
     * Set in onCreate; switchStatus, getCurPageIndex, getCurLayout and closeOverUi all dereference
     * it, so they must not be called before onCreate has run.
     */
    protected static MainActivity mActivity = null;
    /**
     * Root content view; every page layout is added to it and removed from it, so it must exist
     * before the first setStatus.
     */
    private static RelativeLayout mRelativeLayout = null;

    final public static int S_ShowPic = 1;
    final public static int S_UpdateRes = 2;
    final public static int S_Game = 3;
    public static String gAccount = "";
    public static String gPassword = "888888";

    /**
     * Stops Back from stacking exit dialogs; only the dialog's onPositive callback clears it, and
     * until then exitGame does nothing.
     */
    private static boolean isExiting = false;


    private String LOGTAG = "YYTAG";
    /**
     * Read once in onCreate; the root, every page layout and every background view are sized to
     * these values.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Both start at -1, which matches no pageIndex, so getPageData returns null for them until
     * enough switches have happened.
     */
    private int mLastPageIndex = -1;
    private int mCurPageIndex = -1;
    /**
     * Looked up by pageIndex rather than array position; an empty background name means the page
     * gets no background view.
     */
    private PageData[] mPageDatas = { //
            new PageData(S_ShowPic, new ShowPicture(), "bg.png"), //
            new PageData(S_UpdateRes, new UpdateRes(), "bg.png"), //
            new PageData(S_Game, new Game(), "") //
    };


 	/**
 	 * Created while the activity is constructed on the main thread, so its messages, and therefore
 	 * setStatus, run on that thread's looper.
 	 */
 	private Handler mHandler = new Handler()
 	{
		@Override
		public void dispatchMessage(Message msg)
		{
			switch(msg.what)
			{
				// Same code that switchStatus sends; arg1 carries the target page and any other
				// code is ignored.
				case 0x03E9:
					setStatus(msg.arg1);
					break;
			}
		};
 	};

    /**
     * Trace from -1/-1: setStatus(1) finds no page -1, so last=-1 and cur=1; setStatus(2) again
     * finds no page -1, so last=1 and cur=2; setStatus(3) schedules page 1 for removal, so last=2
     * and cur=3. The page just left therefore stays attached until the next switch.
     */
    private void setStatus(int _index)
    {
        PageData preData= getPageData(mLastPageIndex);
        if (preData!=null)
        {
            removeLastView(preData);
        }

        // An index that matches no page changes neither index and adds nothing, even though the
        // removal above has already been scheduled.
        PageData data = getPageData(_index);
        if (data != null)
        {
            mLastPageIndex = mCurPageIndex;
            mCurPageIndex = _index;
        	 // Only entering S_Game calls continuteOnCreate and adds the root layout through
        	 // addViewToFrameLayout, and it does so before the page layout is attached.
        	 if (data.pageIndex==S_Game){
        		 
        		 MainActivity.this.continuteOnCreate();
                 addViewToFrameLayout(mRelativeLayout);
            }
            // addCurView must come first because it creates and clears the layout. The background
            // is then added before the page's onCreate, so views the page adds later are drawn
            // above it.
            addCurView(data);
            addPageBG(data);
            // The callback passed here has an empty body, so anything a page reports through it is
            // dropped.
            data.pageClass.onCreate(mActivity, data.pageLayout, mOnMyCallBack);
           
        }
    }
     
    
    /**
     * Linear scan that returns the first entry with a matching pageIndex, or null if none matches.
     */
    private PageData getPageData(int index)
    {
        PageData data = null;
        for (int i = 0; i < this.mPageDatas.length; i++)
        {
            if (index == this.mPageDatas[i].pageIndex)
            {
                data = this.mPageDatas[i];
                break;
            }
        }
        return data;
    }
    
    /**
     * A page's layout is created once and reused; its children are cleared so that re-entering the
     * page does not stack views, and a layout still attached is added again on top.
     */
    private void addCurView(PageData data)
    {
        if (data.pageLayout == null)
            data.pageLayout = new RelativeLayout(mActivity);
        data.pageLayout.removeAllViews();
        mRelativeLayout.removeView(data.pageLayout);
        mRelativeLayout.addView(data.pageLayout, new ViewGroup.LayoutParams(mWidth, mHeight));
     }

    /**
     * The removal is delayed by 500 ms and posted back to the UI thread, so the outgoing layout is
     * still visible while the new one is added; a page shown again by then stays.
     */
    private void removeLastView(PageData data)
    {
        if (data.pageLayout != null)
        {
            SuperTools.delayAction(500, new OnMyCallBack()
            {
                @Override
                public void onReceive(String tag, int code, JSONObject json)
                {
                    mActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (getPageData(mCurPageIndex) != data)
                                mRelativeLayout.removeView(data.pageLayout);
                        }
                    });
                }
            });
        }
    }
    
    private void addPageBG(PageData data)
    { 
        // The pageLayout check covers calls made before addCurView; the S_Game page's empty name
        // skips the background.
        if (data != null && data.pageLayout != null && !data.pageBG.equals(""))
        {
            GameView bg = new GameView(mActivity, null, new String[] { data.pageBG });
            data.pageLayout.addView(bg, new ViewGroup.LayoutParams(mWidth, mHeight));
        }
    }
     
    private OnMyCallBack mOnMyCallBack = new OnMyCallBack()
    {
        @Override
        public void onReceive(String tag, int code, JSONObject json)
        {
        }
    };

    /**
     * Unlike the other static methods, this one reads the current activity from SuperTools instead
     * of mActivity.
     */
    public static void exitGame()
    {
        if (!isExiting)
        {
            isExiting = true;
            Activity activity = SuperTools.getInstance().getCurActivity();
            String title = activity.getResources().getString(R.string.app_name);
            SCDialog.create(activity, title, TextUtil.getKey("Local_AskExitGame"), TextUtil.getKey("Local_Exit"), TextUtil.getKey("Local_Cancel"), new OnMyClickedListener()
            {
                // Releases the game resources through SuperTools and leaves isExiting set, so Back
                // cannot reopen the dialog afterwards.
                public void onNegative(JSONObject data)
                {
                    SuperTools.getInstance().releaseGameRes();
                }

                public void onPositive(JSONObject data)
                {
                    isExiting = false;
                }
            }).show();
        }
    }

    // 外部调用切换方法
 	public static void switchStatus(int status)
 	{
         // Posting the message instead of calling setStatus directly lets callers on any thread
         // switch pages; the -1 in arg2 is never read.
         mActivity.mHandler.obtainMessage(0x03E9, status, -1).sendToTarget();
 	}
 	public static int getCurPageIndex()
    {
        return mActivity.mCurPageIndex;
    }
 	/**
 	 * Returns null when the current index matches no page, including before the first successful
 	 * switch.
 	 */
 	public static RelativeLayout getCurLayout(){
 		PageData  data = mActivity.getPageData(mActivity.mCurPageIndex);
	    RelativeLayout layout = null;
	    if(data!=null){
	    	layout = data.pageLayout;
	    }
	    return layout;
	}
   
    public static void closeOverUi()
    {
    	mActivity.closeOverUI();
    }


	 @Override

	 public void onCreate(Bundle savedInstanceState)
	 {
	 
	  super.onCreate(savedInstanceState);
	  // Must be assigned before setStatus below, which builds layouts with mActivity and passes it
	  // to the page.
	  mActivity = this;
	  mWidth = SuperTools.getInstance().getWidth();
      mHeight = SuperTools.getInstance().getHeight();
      mRelativeLayout = new RelativeLayout(mActivity);
      mActivity.setContentView(mRelativeLayout, new ViewGroup.LayoutParams(mWidth, mHeight));
      
      // The first page is shown before any SDK is initialized.
      setStatus(S_ShowPic);
		
 	// TestIn SDK初始化
      String appkey = "";
      int channelId = 0;
      // If the package lookup fails, the key stays empty and the channel stays 0, and the SDK is
      // still initialized with those values.
      try {
          ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
          appkey = appInfo.metaData.getString("TESTIN_APPKEY");
          channelId = appInfo.metaData.getInt("TESTIN_CHANNEL");
      } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }
      TestinAgent.init(this, appkey, channelId + "");
      TestinAgent.setLocalDebug(true);// 开启测试反馈工具模块的LogCat日志 	
      Adjust.onCreate(new AdjustConfig(this, ConstantUtils.appToken, AdjustConfig.ENVIRONMENT_PRODUCTION));

      // Set before init and onCreate are called on the SDK. Every branch shows its toast through
      // runOnUiThread, so it works from whichever thread delivers the result.
      YZSDK.getInstance().setYZListener(new YZListener() {
			
			@Override
			public void onPay(String payData) {
				try {
					JSONObject jsonObject = new JSONObject(payData);
					String payResult = jsonObject.optString("payResult",	"");
					// Matching is exact and case-sensitive; any other value, or unparsable JSON,
					// does nothing beyond printing the stack trace.
					if (payResult.equals("Success")) {
						// 支付成功  
						// 用于统计实际支付成功的数据
						AfAnalytics.getInstance().AfPaySuccess();
						// optString returns "" when "data" is absent, which gives an empty toast.
						final String dataObject = jsonObject.optString("data");
						MainActivity.this.runOnUiThread(new Runnable() {
							//代码需要放在UI线程中
							@Override
							public void run() {
								Toast.makeText(MainActivity.this,dataObject,Toast.LENGTH_SHORT).show();
							}
						});
						
					} else if (payResult.equals("handling")) {
						// A pending payment posts an empty runnable, so nothing visible happens.
						MainActivity.this.runOnUiThread(new Runnable() {
							//代码需要放在UI线程中
							
							@Override
							public void run() {
								
							}
						});
						//  支付处理中
						
					} else if (payResult.equals("failed")) {
						// 支付失败
						final String dataObject = jsonObject.optString("data");
						MainActivity.this.runOnUiThread(new Runnable() {
							//代码需要放在UI线程中
							
							@Override
							public void run() {
								Toast.makeText(MainActivity.this,dataObject,Toast.LENGTH_SHORT).show();
							}
						});
						
					} else if (payResult.equals("error")) {
						// 支付错误
						
						MainActivity.this.runOnUiThread(new Runnable() {
						//代码需要放在UI线程中
							
							@Override
							public void run() {
								Toast.makeText(MainActivity.this,TextUtil.getKey("PURCHASE_FAILURE"),Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLogin(String loginData) {
				
				try {
					JSONObject jsonObject = new JSONObject(loginData);
					String loginResult = jsonObject.optString("loginResult", "");
					Log.e(LOGTAG, "loginResult="+loginResult);
					
					if (loginResult.equals("Success")) {
						
						// 用于统计实际活跃用户数据
						AfAnalytics.getInstance().loginSuccess();
						
						// The "data" object is serialized to JSON, turned into UTF-8 bytes and
						// Base64-encoded before it is placed in the game payload.
						JSONObject dataObject = jsonObject.optJSONObject("data");
  	                  Log.e("YYTAG", "dataObject.length=" + dataObject.toString().length());
  							String encodeData = "";
  							 // data数据，加密传给客户端
  							Log.e("YYTAG", "加密前 length=" + dataObject.toString().length());
  							try {
  								// If encoding throws, encodeData stays "" and the payload still
  								// goes to ThirdLogin with an empty "uu-data".
  								encodeData = Base64.encode(dataObject.toString().getBytes("UTF-8")); 

  							} catch (Exception e) { 
  								e.printStackTrace();
  							}
  							Log.e("YYTAG", "加密后 length=" + encodeData.length());
						
						MainActivity.this.runOnUiThread(new Runnable() {
							//代码需要放在UI线程中
							
							@Override
							public void run() {
								Toast.makeText(MainActivity.this,TextUtil.getKey("LOGIN_SUCCESS"),Toast.LENGTH_SHORT).show();
							}
						});
						// The payload has three fixed keys, and ThirdLogin.entryGame receives it
						// as a JSON string; this happens only on "Success".
						JSONObject jsData = new JSONObject();
						jsData.put("channelid", "91197");
	           		    jsData.put("appid", "5");  // 游戏ID
			            jsData.put("uu-data", encodeData);// data数据	
						Log.e("YYTAG", "jsData.length="+jsData.toString().length());

						 //进入游戏				     
						ThirdLogin.entryGame(jsData.toString());
					} else if (loginResult.equals("Error")) {
						MainActivity.this.runOnUiThread(new Runnable() {
							//代码需要放在UI线程中
							
							@Override
							public void run() {
								Toast.makeText(MainActivity.this,TextUtil.getKey("LOGIN_ERROR"),Toast.LENGTH_SHORT).show();
							}
						});

					} else if (loginResult.equals("Cancel")) {
						MainActivity.this.runOnUiThread(new Runnable() {
							//代码需要放在UI线程中
							
							@Override
							public void run() {
								Toast.makeText(MainActivity.this,TextUtil.getKey("LOGIN_CANCEL"),Toast.LENGTH_SHORT).show();
							}
						});
					}else if (loginResult.equals("registerSuccess")) {
						MainActivity.this.runOnUiThread(new Runnable() {
							//代码需要放在UI线程中
							
							@Override
							public void run() {
								Toast.makeText(MainActivity.this,TextUtil.getKey("REGISTER_SUCCESS"),Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onInit() {
				
			}
		});
      // The listener has to be in place before these two calls, which start the SDK.
      YZSDK.getInstance().init(this);
      YZSDK.getInstance().onCreate();

      
      
 	}
 	
 	@Override
 	public void onStart()
 	{
 	    super.onStart();
 	    L.d("===========Main=onStart");
        
 	}
 	 
 	@Override
 	protected void onRestart() {
 		super.onRestart();
 		L.d("===========Main=onRestart");
 	}
 	 
 	@Override
 	public void onStop()
 	{
 	    super.onStop();
 	    L.d("===========Main=onStop");
 	}
 	 
 	@Override  
     protected void onPause() { 
 	    super.onPause();        
 	    L.d("===========Main=onPause");
       // The pause and resume callbacks are passed on so the analytics helper follows the
       // activity's lifecycle.
       AdjustUtils.getInstance().onPause();
 	}

 	@Override  
 	protected void onResume() { 
 	    super.onResume();  
 	    L.d("===========Main=onResume");
 	    AdjustUtils.getInstance().onResume();
 	}

 	@Override  
 	protected void onDestroy() { 
 	    super.onDestroy();  
 	// The SDK's teardown runs after the activity's own onDestroy.
 	YZSDK.getInstance().onDestory();
 	        L.d("===========Main=onDestroy");
 	    }
 	
 	protected void onNewIntent(Intent intent) {
 	   super.onNewIntent(intent);  

 	    L.d("===========Main=onNewIntent");  
 	}

 	public boolean onKeyDown(int keyCode, KeyEvent event)
 	{
 	    if (keyCode == KeyEvent.KEYCODE_BACK)
           {
               exitGame();
               // Back is consumed, so default handling does not finish the activity behind the exit dialog.
               return true;
           }
 	    return super.onKeyDown(keyCode, event);
 	}
 	
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
       // Results are passed to the SDK so it receives the results of activities it started.
       YZSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		L.d("===========Main=onActivityResult");
 	 }
 	 
 	// Home键或长按
 	@Override
 	protected void onReceiveHomeKeyEvent(String reason)
 	{
 		super.onReceiveHomeKeyEvent(reason);
 		if (reason != null && !reason.isEmpty() && !reason.equals(Cocos2dxActivity.SYSTEM_HOME_KEY))
 		{
 			if (reason.equals(Cocos2dxActivity.SYSTEM_HOME_KEY_LONG))
 			{
 				
 			}
 		}
 	}

 	/**
 	 * pageLayout starts null, is created on the first visit by addCurView and is reused on later
 	 * visits.
 	 */
 	private class PageData
 	{
 		int pageIndex;
 		Template_Page pageClass;
 		RelativeLayout pageLayout;
 		String pageBG;

 		PageData(int _pageIndex, Template_Page _pageClass, String _pageBG)
 		{
 			pageIndex = _pageIndex;
 			pageClass = _pageClass;
 			pageLayout = null;
 			pageBG = _pageBG;
 		}
 	};
 	 
}
