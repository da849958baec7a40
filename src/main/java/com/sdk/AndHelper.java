/*
 * Connects a Unity game to Android guest, Facebook and Google login, Google Play billing, rewarded
 * ads and the ELvaChatServiceSdk support chat. Unity calls the public game* methods, and results
 * come back later as "BEHAVIOR|payload" strings sent through sendMessageToUnity. onCreate must run
 * before any of those calls, since it sets mActivity and builds the Facebook callback manager, the
 * Google sign-in client and the billing processor, and it starts the first ad load. Activity
 * results are routed in onActivityResult to Facebook, billing and Google sign-in. The isbind flag,
 * shared across these callbacks, selects whether BIND or LOGIN messages are sent.
 */
package com.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AndHelper extends UnityPlayerActivity implements BillingProcessor.IBillingHandler {

    private GoogleSignInClient mGoogleSignInClient;
    private BillingProcessor bp;
    private CallbackManager callbackManager;
    private Activity mActivity;
    /**
     * Set only after gamedata parses its JSON successfully; from then on gamedata does nothing and
     * gameshowaihelp keeps the user info that was set.
     */
    private boolean once = false;
    /**
     * Nothing resets this apart from gamelogin, so after a bind every later Facebook or Google
     * callback reports BIND until gamelogin runs again.
     */
    private boolean isbind = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * True from the moment createAD starts a load until either load callback fires. gameplayads
     * uses it to tell "no ad and nothing loading" (code 1) from "still loading" (code 2).
     */
    private boolean isAdLoading =false;
    private static final String TAG = "AndHelper";
    private  static  final String GO_NAME = "UNITYGAMESDK";
    private  static  final String METHOD_NAME = "OnMessage";
    /**
     * The request code used for the Google sign-in screen; onActivityResult compares against it to
     * route the result to handleSignInResult.
     */
    private  static  final int RC_SIGN_IN = 1221;

    private RewardedAd rewardedAd;
    /**
     * adType and adKey are stored by gameplayads and echoed back in ADS_GET_REWARD; a later
     * gameplayads call overwrites them.
     */
    private int adType;
    private String adKey;

    private void log(String msg){
        Log.v(TAG,msg);
    }

    /*发送消息给unity*/
    private void sendMessageToUnity(String behaviorString,String payload){
        // The behavior and payload are joined with '|', so
        // sendMessageToUnity("GOOGLE_PURCHASE_FAILED","0") delivers "GOOGLE_PURCHASE_FAILED|0".
        UnityPlayer.UnitySendMessage(GO_NAME,METHOD_NAME,behaviorString + '|'+ payload);
    }

    //登录接口---传入登录类型
    public void gamelogin(int type) {
        isbind = false;
        log("type == "+type);
        // Any type other than 1, 2 or 3 sends nothing back, although isbind has already been
        // cleared.
        if (type == 1){
            gusetLogin();
        }else if (type ==2){
            facebookLogin();
        }else if(type == 3){
            googleLogin();
        }
    }

    public void gusetLogin() {
        log("type == "+1);
        // Guest login answers at once, on the calling thread, with the device UUID as the payload;
        // it relies on mActivity, which onCreate sets.
        String deviceId = Utils.getDeviceUUID(mActivity);
        log("deviceId == "+deviceId);
        sendMessageToUnity("GUSETID_BACK",deviceId);
    }

    public void facebookLogin() {
        log("type == "+2);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A stored token is reused only while it is present and unexpired. Otherwise the login
        // screen opens and the result arrives through the callback registered in facebookinit, by
        // way of onActivityResult.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if(isLoggedIn){
            String userId = accessToken.getUserId();
            // This branch sends LOGIN regardless of isbind, with the payload "token,userId".
            sendMessageToUnity("FACEBOOK_LOGIN_SUCCEED",accessToken.getToken() + ',' + userId);
        }else{
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }
    }

    //fb绑定接口---设置绑定标识
    public void gamefbbind(){
        //fb再次登录
        isbind = true;
        // Logging out first means facebookLogin finds no current token and opens the login screen.
        // The outcome then goes through the callback, which reads isbind = true.
        LoginManager.getInstance().logOut();
        facebookLogin();
    }

    public void googleLogin() {
        log("type == "+3);
        GoogleSignInAccount curr_account = GoogleSignIn.getLastSignedInAccount(mActivity);
        // A cached account is reported straight away as GOOGLE_LOGIN_SUCCEED with
        // "idToken,userId", and this branch does not check isbind.
        if (curr_account != null){
            String userId = curr_account.getId();
            sendMessageToUnity("GOOGLE_LOGIN_SUCCEED",curr_account.getIdToken() + ','+ userId);
        }else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The outcome returns to onActivityResult with RC_SIGN_IN.
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    //google绑定接口---设置绑定标识
    public void gamegooglebind(){
        //google再次登录
        isbind = true;
        // signOut runs asynchronously. googleLogin reaches the sign-in screen and the bind result
        // only when no last signed-in account is found, so it waits for signOut to finish.
        mGoogleSignInClient.signOut().addOnCompleteListener(task -> googleLogin());
    }

    //登出接口
    public void gamelogout(){
        // Signs out of both providers without sending any message to Unity and without touching
        // isbind.
        LoginManager.getInstance().logOut();
        mGoogleSignInClient.signOut();
    }

    public void gamepurchase(String productId){
        log("purhcase: " + productId);
        try
        {
        	// A false return is reported as GOOGLE_PURCHASE_FAILED with "0". A true return means
        	// the flow started, and the outcome later arrives in onProductPurchased or
        	// onBillingError. An exception is only logged, so Unity receives no message.
        	boolean res = bp.purchase(this,productId);
        	if (!res){
            	sendMessageToUnity("GOOGLE_PURCHASE_FAILED","0");
            }
        }
        catch (Exception e)
        {
            log("Purchase failed:" + e.getMessage());
        }
    }

    public void exit() {
        gamelogout();
    }

    public void copyText(String playerId){
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("playerId",playerId);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Reads the whole asset into memory in 1024-byte chunks; a 2500-byte asset, for example, is
     * read as 1024, 1024 and 452 bytes. Returns null if the asset cannot be opened or read, and an
     * empty array for an empty asset.
     */
    public byte[] loadAsset(String name)
    {
        log("Load Assets name: " + name);
        byte[] buffer = null;

        try(InputStream inputStream = this.mActivity.getAssets().open(name)){
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] b = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(b)) != -1)
            {
                byteArrayOutputStream.write(b, 0, bytesRead);
            }

            buffer = byteArrayOutputStream.toByteArray();
        }
        catch (Exception e)
        {
            log("Load Assets Failed:" + e.getMessage());
        }

        return buffer;
    }

    public void gameupload(String s, int a){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is assigned first because guest login, asset loading and the ad code all go
        // through it.
        mActivity = AndHelper.this;
        log("initSDK............");
        ELvaChatServiceSdk.init(mActivity,
                "YOUR_AIHELP_APP_KEY", //app key
                "YOUR_DOMAIN@aihelp.net", //domain ID
                "YOUR_AIHELP_APP_ID");//app ID
        // This must run before any Facebook login, because it creates callbackManager, which
        // onActivityResult uses.
        facebookinit();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // requestId and requestIdToken make the account carry the id and ID token that the login
        // and bind payloads include.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        bp = new BillingProcessor(this,"",this);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                log("admob init succeed...");
                rewardedAd = createAD();
            }
        });

    }

    /**
     * A single callback serves both login and bind; each outcome picks its message by reading
     * isbind when it fires.
     */
    private void facebookinit()
    {
        //创建回调管理器
        callbackManager = CallbackManager.Factory.create();

        //注册回调
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final AccessToken accessToken = loginResult.getAccessToken();
                String token = accessToken.getToken();
                String uid = accessToken.getUserId();
                // isbind decides whether the BIND or LOGIN messages are sent. It is set by
                // gamefbbind and gamegooglebind, and cleared by gamelogin.
                if (isbind == true){
                    //fb绑定成功标识
                    sendMessageToUnity("FACEBOOK_BIND_SUCCEED",token + ',' + uid);
                }else {
                    //登录成功标识
                    sendMessageToUnity("FACEBOOK_LOGIN_SUCCEED",token + ',' + uid);
                }
            }

            @Override
            public void onCancel() {
                // A cancel sends an empty payload, while onError below sends the exception
                // message.
                if (isbind == true){
                    //fb绑定失败标识
                    sendMessageToUnity("FACEBOOK_BIND_FAILED","");
                }else {
                    //登录失败标识
                    sendMessageToUnity("FACEBOOK_LOGIN_FAILED","");
                }

            }

            @Override
            public void onError(FacebookException exception) {
                if (isbind == true){
                    //fb绑定失败标识
                    sendMessageToUnity("FACEBOOK_BIND_FAILED",exception.getMessage());
                }else {
                    //登录失败标识
                    sendMessageToUnity("FACEBOOK_LOGIN_FAILED",exception.getMessage());
                }
            }
        });
    }

    //设置客服系统的用户信息，只设置一次
    public void gamedata(String data) throws JSONException {
        // The JSON needs "uid", "nickname" and "serverid" string values, for example
        // {"uid":"42","nickname":"A","serverid":"s1"}. If a key is missing, getString throws
        // JSONException before once is set, so a later call can try again.
        if (once == false)
        {
            JSONObject jo = new JSONObject(data);
            String serverid = jo.getString("serverid");
            String nickname = jo.getString("nickname");
            ELvaChatServiceSdk.setUserId(jo.getString("uid"));
            ELvaChatServiceSdk.setUserName(nickname);
            ELvaChatServiceSdk.setServerId(serverid);
            once = true;
        }

    }

    public void gameshowaihelp(){
        if (once == false)
        {
            // Until gamedata has succeeded, the user name and id are blanked before the FAQ screen
            // opens.
            ELvaChatServiceSdk.setUserName("");
            ELvaChatServiceSdk.setUserId("");
        }
        HashMap tags = new HashMap();
        tags.put("showContactButtonFlag", "1");
        tags.put("directConversation","1");
        ELvaChatServiceSdk.showFAQs(tags);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to both the Facebook callback manager and the billing processor,
        // whatever its request code; only RC_SIGN_IN goes on to the Google handling.
        callbackManager.onActivityResult(requestCode, resultCode, data);//facebook回调管理器

        log("onActivityResult.........requestCode=="+requestCode);
        log("onActivityResult............resultCode==" + resultCode);
        bp.handleActivityResult(requestCode,resultCode,data);//内购处理活动结果
        if (requestCode == RC_SIGN_IN) {
            handleSignInResult(data);//google登录处理
        }

    }

    private void handleSignInResult(Intent data){
        try {
            // getResult throws ApiException when sign-in fails or is cancelled; that case sends a
            // FAILED message with an empty payload, and the status code is only logged.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            String userId = account.getId();
            String idToken = account.getIdToken();
            log("handleSignInResult.........userid=="+userId);
            log("handleSignInResult............token received");

            if (isbind == true){
                sendMessageToUnity("GOOGLE_BIND_SUCCEED",idToken + ',' + userId);
            }else {
                sendMessageToUnity("GOOGLE_LOGIN_SUCCEED",idToken + ',' + userId);
            }

        } catch (ApiException e) {
            Log.w(TAG,"signInResult:failed code=" + e.getStatusCode());
            if (isbind == true){
                sendMessageToUnity("GOOGLE_BIND_FAILED","");
            }else {
                sendMessageToUnity("GOOGLE_LOGIN_FAILED","");
            }
        }
    }

    @Override
    public void onBillingInitialized() {
        log("In app billing init succeed!");
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        log("Purchase succeed: " + productId);
        //订单消费
        bp.consumePurchase(productId);

        PurchaseInfo purchaseInfo = details.purchaseInfo;

        // For product "gem_100", response data R and signature S, Unity receives "gem_100#R#S".
        String signedData = purchaseInfo.responseData + '#' +purchaseInfo.signature;
        sendMessageToUnity("GOOGLE_PURCHASE_SUCCEED",productId + '#' + signedData);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        log("Purchase failed: " + errorCode);
        // The billing error code is sent as a decimal string; the "0" from gamepurchase is sent
        // separately, when purchase returns false.
        sendMessageToUnity("GOOGLE_PURCHASE_FAILED",Integer.toString(errorCode));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // bp is null if onCreate never created it; it is released before super.onDestroy.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    public void gameplayads(int type,String key){
        adType = type;
        adKey = key;
        // adType and adKey are set on the calling thread, while the check and the show run on the
        // UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There are three outcomes: show a loaded ad; start a new load if none is loading
                // and reply "1"; or reply "2" while a load is still running.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // MUTE on open and RESTORE on close bracket the ad's playback for the
                            // game's audio.
                            sendMessageToUnity("ADS_MUSIC_MUTE","");
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            //广告播放结束后必须创建一个新的广告
                            rewardedAd = createAD();
                            sendMessageToUnity("ADS_MUSIC_RESTORE","");
                        }

                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem reward) {
                            // For a type of 3 and a key of "daily", the payload is "3,daily".
                            sendMessageToUnity("ADS_GET_REWARD",adType + ","+ adKey);
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // A show failure is only logged, so Unity gets neither a failure
                            // message nor MUSIC_RESTORE from this path.
                            log("AD failed to show...");
                        }
                    };
                    rewardedAd.show(mActivity, adCallback);
                } else if(isAdLoading == false){
                    // createAD sets isAdLoading, so calls that arrive before the load callback
                    // fires take the "2" branch.
                    rewardedAd = createAD();
                    sendMessageToUnity("ADS_PLAY_FAILED","1");
                }else {
                    log("The rewarded ad wasn't loaded yet.");
                    sendMessageToUnity("ADS_PLAY_FAILED","2");
                }
            }
        });

    }

    /**
     * Returns an ad at once, before it has loaded. The caller stores it in rewardedAd, and
     * gameplayads checks it with isLoaded; both load callbacks clear isAdLoading, whether the load
     * succeeds or fails.
     */
    private RewardedAd createAD(){
        RewardedAd rad = new RewardedAd(this,
                "ca-app-pub-0000000000000000/0000000000");

        //设置回调
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                log("Ad loaded..");
                isAdLoading = false;
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                log("Ad failed to load..");
                isAdLoading = false;
            }
        };
        // The flag is set before loadAd starts, so it is already true when a gameplayads call
        // checks it.
        isAdLoading = true;
        //调用加载广告
        rad.loadAd(new AdRequest.Builder().build(),adLoadCallback);
        return rad;
    }
}
