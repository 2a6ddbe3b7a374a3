/*
 * Routes string-tagged messages between the native game engine and the Android layer. Game-to-Java
 * events arrive in recv, which picks a branch by the event-type string and passes the data to
 * login, payment, analytics, local-storage or input-whitelist handling. Synchronous queries arrive
 * in returnResultToCPP, which answers with a string. Outgoing messages go through send, or through
 * helpers that pack a JSON string under a fixed event name. A single shared instance from
 * getInstance keeps the player identity, and a static counter tracks login-screen openings between
 * calls.
 */
package proj.unions.cppmanager;

import android.app.Activity;
import android.util.Log;

import com.adjust.AdjustUtils;
import com.helpshift.showFAQs;
import com.calrivik.AfAnalytics;
import com.calrivik.util.SavaData;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.game.MainActivity;
import proj.unions.game.ThirdLogin;
import proj.unions.game.ThirdPay;
import proj.unions.general.L;
import com.calrivik.util.Text.PropertiesData;
import proj.unions.general.SuperTools;

/**
 * 
 * 此类用于游戏与java层的通信
 *
 */
public class CPPManager {
	private static CPPManager mCPPManager = null;
	/**
	 * Counts OpenLoginUI requests for the process lifetime. The first request sees 0 and asks for
	 * the first-open behaviour; every later one sees a positive count.
	 */
	private static int loginCount = 0;
	public final String Third_Install_Apk_Zip_Dir_C2J = "Third_Install_Apk_Zip_Dir_C2J";
    public final String Third_Install_Apk_Zip_Filter_C2J = "Third_Install_Apk_Zip_Filter_C2J";
    public final String Third_Test = "Third_Test";
    public final String Third_ThirdPlatformManager_Has_Created_C2J = "Third_ThirdPlatformManager_Has_Created_C2J";
    public final String Third_Log_Debug_C2J = "Third_Log_Debug_C2J";
    public final String Third_RoleInfo_Has_Finished_C2J = "Third_RoleInfo_Has_Finished_C2J";
    public final String Third_Login_UserName_C2J = "Third_Login_UserName_C2J";
    public final String Third_Login_UserPassword_C2J = "Third_Login_UserPassword_C2J";
    public final String Third_Login_IP_C2J = "Third_Login_IP_C2J";
    public final String Third_Login_Port_C2J = "Third_Login_Port_C2J";
    public final String Third_Login_UniondId_C2J = "Third_Login_UniondId_C2J";
    public final String Third_GameRes_Path_C2J = "Third_GameRes_Path_C2J";
    public final String Third_Show_Login_C2J = "Third_Show_Login_C2J";
    public final String Third_Show_Payment_C2J = "Third_Show_Payment_C2J";
    public final String Third_Mobile_Model_C2J = "Third_Mobile_Model_C2J";
    public final String Third_Local_Service_C2J = "Third_Local_Service_C2J";
    
    public final String Third_CPPPlarformManager_Has_Created_J2C = "Third_CPPPlarformManager_Has_Created_J2C";
    public final String Third_Enter_Second_J2C = "Third_Enter_Second_J2C";
    public final String Third_Exit_Game_J2C = "Third_Exit_Game_J2C";
    
    //录音播音
    public final String Third_Sound_StartRecord = "Third_Sound_StartRecord";
    public final String Third_Sound_StopRecord = "Third_Sound_StopRecord";
    public final String Third_Sound_PlayRecord = "Third_Sound_PlayRecord";
    public final String Third_Sound_URL_TEXT = "Third_Sound_URL_TEXT";
    
    public final String Third_RoleInfo_Sound_C2J = "Third_RoleInfo_Sound_C2J";
    public final String Third_Set_BackSound_C2J = "Third_Set_BackSound_C2J";
    
    //充值
    public final String Third_Recharge_C2J = "Third_Recharge_C2J";
    public final String Third_Recharge_J2C = "Third_Recharge_J2C";
    
    public final String Third_SetLoginServiceAddress_J2C = "Third_SetLoginServiceAddress_J2C";
    public final String Third_SavePhoneInfo_J2C = "Third_SavePhoneInfo_J2C";
    
    public final String Third_GetPhoneNetworkType_C2J = "Third_GetPhoneNetworkType_C2J";
    public final String Third_GetPhoneNetworkIsConn_C2J = "Third_GetPhoneNetworkIsConn_C2J";
    public final String Third_UnionId_J2C = "Third_UnionId_J2C";
    
    public final String Third_PopAd_C2J = "Third_PopAd_C2J";
    public final String Third_NoticeBackBtnEvent_C2J = "Third_NoticeBackBtnEvent_C2J";
    
    public final String Third_APK_Account_C2J = "Third_APK_Account_C2J";
    public final String Third_APK_Password_C2J = "Third_APK_Password_C2J";
    public final String Third_NoticeReLogin_C2J = "Third_NoticeReLogin_C2J";
    
    //SDK的游戏内登录相关消息
    //1.重新登陆
    public final String Third_NoticeReLogin_J2C = "Third_NoticeReLogin_J2C";
    //2.登陆成功
    public final String Third_NoticeLogin_J2C = "Third_NoticeLogin_J2C";
    //3.操作游戏登录按钮
    public final String Third_OperateLoginBtn_J2C = "Third_OperateLoginBtn_J2C";
    //4.通知游戏状态
    public final String Third_NoticeGameStatus_C2J = "Third_NoticeGameStatus_C2J";
    public final String Third_PlayerStatus_C2J = "Third_PlayerStatus_C2J";
    
    public final String Third_UseAndroidHttp_C2J = "Third_UseAndroidHttp_C2J";
    
    public final String Third_InputWhiteList_C2J = "Third_InputWhiteList_C2J";

    
    
    public final String Third_NoticeLogin2_J2C = "Third_NoticeLogin2_J2C";
	/**
	 * Filled from a Third_RoleInfo_Sound_C2J event and returned by getUuid and getName. Both stay
	 * empty strings until that event arrives.
	 */
	private String playerUuid = "";
	private String playerName = "";
    /**
     * Set once the game reports that its platform manager exists.
     */
    private boolean isInitCPPManager = false;
    /**
     * Taken from the last game-status event; null until the first one is parsed.
     */
    public String mUUID = null;
    

    public final String finishNewGuide = "finishNewGuide";
    public final String showKefu = "showKefu";
    public final String openAppInAppstore = "openAppInAppstore";
    public final String getGiftComplete = "getGiftComplete";
	/**
	 * Lazily creates the shared instance on first call and returns the same object afterwards.
	 */
	public static CPPManager getInstance() {
		if (mCPPManager == null) {
			mCPPManager = new CPPManager();
		}
		return mCPPManager;
	}
	public CPPManager() {
		
	}
	//该接口用于java向游戏发送消息
	public void send(String eventType, String eventParam, String eventJson) {
		// Forwards the three strings unchanged to the native side, so eventJson must already be
		// serialized JSON text.
		Cocos2dxHelper.sendMsgToCPlusPlus(eventType, eventParam, eventJson);
	}
	
	
	/**
	 * Dispatches on eventType through a chain of equals checks. The first match wins, and unknown
	 * types are ignored. eventType and, for the branches that read it, eventParam must be
	 * non-null. Branches that read eventJson need it non-null as well.
	 */
	public void recv(String eventType, String eventParam, JSONObject eventJson) {
		if (eventType.equals(Third_ThirdPlatformManager_Has_Created_C2J)) {
			isInitCPPManager = true;
			// Acknowledges creation to the game before anything else. The login address and phone
			// info are sent only now, because the game's manager must exist to receive them.
			Cocos2dxHelper.sendMsgToCPlusPlus(Third_CPPPlarformManager_Has_Created_J2C, "2", new JSONObject().toString());
			//当cpp的平台管理者创建成功之后，再发送登录服ip及端口，手机信息
			sendLoginAddress();
			sendPhoneInfo();
		} else if (eventType.equals(Third_RoleInfo_Has_Finished_C2J)) {
			L.d("role data:" + eventParam);
		} else if (eventType.equals(Third_Log_Debug_C2J)) {
			L.d("debug:" + eventParam);
		} else if (eventType.equals(Third_Sound_StartRecord) ||
				eventType.equals(Third_Sound_StopRecord) || 
				eventType.equals(Third_Sound_PlayRecord)) {
			
		} else if(eventType.equals(Third_RoleInfo_Sound_C2J)){
			L.d("debug:" + eventParam);
			JSONObject roleInfo;
			try {
				// eventParam is itself a JSON string here. If "name" is missing, playerUuid has
				// already been replaced while playerName keeps its old value.
				roleInfo = new JSONObject(eventParam);
				playerUuid = roleInfo.getString("uuid");
				playerName = roleInfo.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (eventType.equals(Third_Recharge_C2J)) {
			recharge(eventParam, eventJson);
		}else if (eventType.equals(Third_PopAd_C2J)) {
			
		} else if (eventType.equals(Third_NoticeBackBtnEvent_C2J)) {
			MainActivity.exitGame();
		} else if(eventType.equals(Third_NoticeReLogin_C2J)){
			L.d("===from login eventParam:" + eventParam);
			// Each login-flow phrase maps to one ThirdLogin call; any other phrase is ignored.
			if(eventParam.equals("OpenLoginUI")){
				//打开登录
				if(loginCount > 0)
					ThirdLogin.fromOpenLoginUI(false);
				else
					ThirdLogin.fromOpenLoginUI(true);
				// Incremented after the call, so the first open passes true and every later open
				// passes false.
				loginCount++;
			} else if(eventParam.equals("CloseLoginUI")){
				//关闭登录
				ThirdLogin.fromCloseLoginUI();
			} else if(eventParam.equals("ClickLoginBtn")){
				//点击登录
				ThirdLogin.fromClickLoginBtn();
			} else if(eventParam.equals("LoginSuccess")){
				//登录成功
				ThirdLogin.fromLoginStatus(true);
			} else if(eventParam.equals("LoginFailed")){
				//登录失败
				ThirdLogin.fromLoginStatus(false);
			}
		} else if(eventType.equals(Third_NoticeGameStatus_C2J)) {
			//1、“entryGame”  进入游戏
			//2、“showLoadResBg” 加载资源界面
			//游戏状态发生变化时通知
			L.d("==================GameStatus:" + eventParam);
			try {
				// Every field is required. A missing key throws before any write below, so nothing
				// from that event is stored.
				int serverId = eventJson.getInt("serverId");
				String serverName = eventJson.getString("serverName");
				String loginId = eventJson.getString("loginId");
				String uuid = eventJson.getString("uuid");
				String roleName = eventJson.getString("roleName");
				int roleLv = eventJson.getInt("roleLv");
				int roleVipLv = eventJson.getInt("roleVipLv");
				mUUID = uuid;

				// Role details are saved as strings in the "count" store. For example, serverId 12
				// becomes "12" and roleLv 30 becomes "30".
				SavaData.getInstance().writeData("serverId", String.valueOf(serverId), "count");
				SavaData.getInstance().writeData("serverName", serverName, "count");
				SavaData.getInstance().writeData("loginId", loginId, "count");
				SavaData.getInstance().writeData("uuid", uuid, "count");
				SavaData.getInstance().writeData("roleName", roleName, "count");
				SavaData.getInstance().writeData("roleLv", String.valueOf(roleLv), "count");
				SavaData.getInstance().writeData("roleVipLv", String.valueOf(roleVipLv), "count");
				// The state-specific action runs only after the save; only showLoadResBg closes
				// the native login overlay.
				if(eventParam.equals("entryGame")) {
					
				} else if(eventParam.equals("showLoadResBg")){
					//关闭原生登录UI界面
					MainActivity.closeOverUi();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(eventType.equals(Third_PlayerStatus_C2J)){
			//角色状态发生变化时通知
			//1、“upgradeRoleLv” 升级  
			//2、“createName” 创建角色名
			L.d("==================GPlayerStatus:" + eventParam);
			try {
				// All seven fields must be present even though only roleLv is used below. A
				// missing key skips the analytics calls entirely.
				int serverId = eventJson.getInt("serverId");
				String serverName = eventJson.getString("serverName");
				String loginId = eventJson.getString("loginId");
				String uuid = eventJson.getString("uuid");
				String roleName = eventJson.getString("roleName");
				int roleLv = eventJson.getInt("roleLv");
				int roleVipLv = eventJson.getInt("roleVipLv");
				if(eventParam.equals("upgradeRoleLv")){
					//升级
					Log.e("YYTAG","角色升级");
					AfAnalytics.getInstance().upgradeRoleLv(roleLv);
					// Fires only when the reported level is exactly 5. The "CompleteCourse" flag
					// in the "Setting" store makes it run once. On the first pass the read is
					// empty, so "2" is written and the event fires; a later pass reads "2" and
					// skips.
					if (roleLv == 5) {
						Log.e("YYTAG","新手引导完成5级");
						String CompleteCourse =SavaData.getInstance().readData("CompleteCourse","Setting");
						if (isEmptyString(CompleteCourse) || !CompleteCourse.equals("2")) {
							SavaData.getInstance().writeData("CompleteCourse","2","Setting");
							AdjustUtils.getInstance().CompleteCourse();
						}
					}
				}else if(eventParam.equals("createName")){
					//创建角色名
					
					String isFirstCreateName = SavaData.getInstance().readData("isFistCreateName","Setting");
					// Same once-only guard as the level-5 event, keyed "isFistCreateName". A
					// repeated createName event after the flag is "2" sends nothing.
					if (isEmptyString(isFirstCreateName) || !isFirstCreateName.equals("2")) {
						SavaData.getInstance().writeData("isFistCreateName","2","Setting");
						AdjustUtils.getInstance().registeredEvent();
						AfAnalytics.getInstance().createRole("");
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(eventType.equals(Third_InputWhiteList_C2J)) {
			// The flag and list are reset first so a previous whitelist never survives a new one.
			// "All" sets the flag and leaves the list empty.
			Cocos2dxGLSurfaceView.isAllUse = false;
			Cocos2dxGLSurfaceView.mLocalWhiteList.clear();
			if(eventParam.equals("All")){
				Cocos2dxGLSurfaceView.isAllUse = true;
			} else {
				// Entries are separated by '#'. For example, "a#b" adds "a" and "b", while a
				// trailing "#" adds no empty entry because split drops trailing empties.
				String argList[] = eventParam.split("#");
				for(int i = 0; i < argList.length; i++){
					Cocos2dxGLSurfaceView.mLocalWhiteList.add(argList[i]);
				}
			}
			try {
				// Both timings are optional; an absent key keeps the value already held by the
				// view class.
				if(eventJson.has("hideGameUITime")){
					Cocos2dxGLSurfaceView.hideGameUITime = eventJson.getInt("hideGameUITime");
				}
				if(eventJson.has("showGameUITime")){
					Cocos2dxGLSurfaceView.showGameUITime = eventJson.getInt("showGameUITime");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if (eventType.equals(finishNewGuide)){
			//完成新手引导
			Log.e("YYTAG", "跑完新手引导");
		} else if (eventType.equals(showKefu)){
			//客服
			Log.e("YYTAG", "客服");
			showFAQs.getInstance().showHelpFAQS2();
		} else if (eventType.equals(openAppInAppstore)){
			//去商店 商店地址
			try {
				// A missing "url" throws, so nothing is opened.
				String url = eventJson.getString("url");
				//跳转去商店地址
				ThirdPay.create().openUrl(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (eventType.equals(getGiftComplete)){
			//兑换成功
			try {
				String uuid = eventJson.getString("uuid");
				String payGiftID = eventJson.getString("payGiftID"); //礼包ID
				String price = eventJson.getString("price");	//商品价格
				Log.e("yytag","uuid=" + uuid);
				Log.e("yytag","payGiftID=" + payGiftID);
				Log.e("yytag","price=" + price);
				// The price is passed as received, with the currency fixed to "EUR".
				AdjustUtils.getInstance().purchaseEvent(price,"EUR",uuid,payGiftID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//该接口用于java向游戏发送消息，获取返回值
	public String getResultFromCPP(String eventType, String eventParam, String eventJson) {
		// Synchronous counterpart of send; the native side's reply string is returned directly.
		return Cocos2dxHelper.getResultFromCPP(eventType, eventParam, eventJson);
	}
	
	//该接口用于游戏向java发送消息，获取同步返回值
	public String returnResultToCPP(String eventType, String eventParam, String eventJson) {
		// data defaults to "", so any unhandled type answers an empty string. The first chain
		// either fills data or returns early; the second chain covers the remaining types.
		String data = "";
    	if (eventType.equals(Third_Test)) {
    		
    	} else if(eventType.equals(Third_Login_UserName_C2J)) {
    		// Read from the private "login_data" preferences; an absent key yields "".
    		data = SuperTools.getInstance().getCurActivity()
					.getSharedPreferences("login_data", Activity.MODE_PRIVATE)
					.getString("name", "");
    	} else if(eventType.equals(Third_Login_UserPassword_C2J)) {
    		data = SuperTools.getInstance().getCurActivity()
					.getSharedPreferences("login_data", Activity.MODE_PRIVATE)
					.getString("pw", "");
    	} else if(eventType.equals(Third_Login_UniondId_C2J)) {
    		
    	} else if(eventType.equals(Third_GameRes_Path_C2J)) {
    		// These three types return at once and never reach the second chain.
    		return SuperTools.getInstance().getAPKPath();
    	} else if (eventType.equals(Third_GetPhoneNetworkType_C2J)) {
    		return String.valueOf(SuperTools.getInstance().getPhoneNetworkType());
    	} else if (eventType.equals(Third_GetPhoneNetworkIsConn_C2J)) {
    		return String.valueOf(SuperTools.getInstance().getPhoneIsConnected());
    	}
    	
    	if (eventType.equals(Third_Install_Apk_Zip_Dir_C2J)) {
    		data = SuperTools.getInstance().getCurActivity().getApplicationInfo().sourceDir;
    	} else if(eventType.equals(Third_Install_Apk_Zip_Filter_C2J)) {
    		// Fixed filter string handed back to the game.
    		data = "pkm";
    	} else if(eventType.equals(Third_APK_Account_C2J)) {
    		data = MainActivity.gAccount;
    		L.d("==========_APK_Account_C2J");
    	} else if(eventType.equals(Third_APK_Password_C2J)) {
    		data = MainActivity.gPassword;
    		
    	}
    	return data;
	}

	/**
	 * The tag, URL and text go into the JSON, and the URL is also sent as eventParam. On failure
	 * the tag doubles as the log tag.
	 */
	public void sendSoundInfoToCpp(String tag, String url, String re_text){
		///Third_Sound_URL_TEXT
		try{
			JSONObject soundInfo = new JSONObject();
			soundInfo.put("RoomExt", tag);
			soundInfo.put("voiceUrl", url);
			soundInfo.put("readText", re_text);
			
			send(Third_Sound_URL_TEXT,url,soundInfo.toString());
		} catch(Exception e){
			Log.d(tag,"send sendSoundInfoToCpp failed");
		}
	}
	
	public String getUuid() {
		return playerUuid;
	}
	
	public String getName() {
		return playerName;
	}
	
	/**
	 * Carries no parameter or JSON; the event name alone is the signal.
	 */
	public void noticeGameReLogin(){
		send(Third_NoticeReLogin_J2C, "", "");
	}
	
	/**
	 * Bad or non-JSON input is caught, so the three fields stay "" and the login message is still
	 * sent. Each key is optional through optString.
	 */
	public void noticeLoginGame(String data){
		String channelid = "";
		String appid = "";
		String uu_data  = "";
		try {
			JSONObject jsonObject = new JSONObject(data);
			channelid=jsonObject.optString("channelid","");
			appid=jsonObject.optString("appid","");
			uu_data=jsonObject.optString("uu-data","");
			Log.e("YYTAG","channelid="+channelid);
			Log.e("YYTAG","appid="+appid);
			Log.e("YYTAG","uu-data="+uu_data);

		}catch (Exception e){
			e.printStackTrace();
		}

		JSONObject eventJson = new JSONObject();
		Log.e("YYTAG", data);
		try {
			// account and psw are fixed literals; only channelid, appid and uu-data vary with the
			// input.
			eventJson.put("account", "88888");
			eventJson.put("psw", "888888");
			eventJson.put("channelid", channelid);
			eventJson.put("appid", appid);
			eventJson.put("uu-data", uu_data);
			send(Third_NoticeLogin2_J2C, "", eventJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * All eleven fields are required; one missing key aborts before ThirdPay runs, so no payment
	 * starts. The union id comes from the properties, not from the game.
	 */
	private void recharge(String eventParam, JSONObject eventJson){
		try {
			String serverId = eventJson.getString("serverId");
			String loginId = eventJson.getString("loginId");
			String uuid = eventJson.getString("uuid");
			String roleName = eventJson.getString("roleName");
			int roleLv = eventJson.getInt("roleLv");
			String itemId = eventJson.getString("itemId");
			String itemName = eventJson.getString("itemName");
			int itemPrice = eventJson.getInt("itemPrice");
			int itemNum = eventJson.getInt("itemNum");
			String extraMsg = eventJson.getString("extraMsg");
			String paymentType = eventJson.getString("paymentType");
			String unionId = PropertiesData.getInstance().getString("UNION_ID");
			
			ThirdPay.create().run(serverId, loginId, uuid, roleName, roleLv, itemId, itemName, itemPrice, itemNum, extraMsg, paymentType, unionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendRechargeResult(){
		send(Third_Recharge_J2C, "", "");
	}
	
	public void setLoginBtnStatus(boolean flag){
		// The flag travels as the text "true" or "false" in eventParam with an empty JSON.
		send(Third_OperateLoginBtn_J2C, String.valueOf(flag), "");
	}
	
	public void sendLoginAddress(){
		// Both values are read from the properties and sent as strings under "IP" and "Port".
		String ip = PropertiesData.getInstance().getString("LOGIN_SERVER_IP");
		String port = PropertiesData.getInstance().getString("LOGIN_SERVER_PORT");
		JSONObject eventJson = new JSONObject();
		try {
			eventJson.put("IP", ip);
			eventJson.put("Port", port);
			send(Third_SetLoginServiceAddress_J2C, "", eventJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendPhoneInfo(){
		JSONObject eventJson = new JSONObject();
		try {
			eventJson.put("MODEL", SuperTools.getInstance().getModel());
			eventJson.put("IMEI", SuperTools.getInstance().getIMEI());
			// UNION_ID must parse as an integer. A non-numeric value throws NumberFormatException,
			// which the JSONException handler here does not catch.
			eventJson.put("UnionId", Integer.valueOf(PropertiesData.getInstance().getString("UNION_ID")));
			eventJson.put("LibVersion", SuperTools.getInstance().readLocalFile("clientVersion_lib"));
			eventJson.put("ResVersion", SuperTools.getInstance().readLocalFile("clientVersion_res"));
			eventJson.put("APKVersionCode", SuperTools.getInstance().getVersionCode());
			eventJson.put("APKVersionName", SuperTools.getInstance().getVersionName());
			// These two flags are always sent as true and false, whatever the device.
			eventJson.put("isThirdLogin", true);
			eventJson.put("isShowUILoginBtn", false);
			L.d("=====eventJson:" + eventJson.toString());
			send(Third_SavePhoneInfo_J2C, "", eventJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the boolean to "true" or "false" and sends it as eventParam.
	 */
	public void setPlayBgSound(boolean play) {
		String isPlay = "false";
		if (play) {
			isPlay = "true";
		}
		CPPManager.getInstance().send(Third_Set_BackSound_C2J, isPlay, "");
	}
	/**
	 * True for null or a zero-length string; a string of spaces counts as non-empty.
	 */
	public boolean isEmptyString(String _str) {
		if (_str == null || _str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
