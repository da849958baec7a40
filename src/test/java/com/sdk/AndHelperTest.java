/*
 * Checks AndHelper in Robolectric against the stub SDKs: each test calls its public methods as the
 * game would and reads the replies that the UnityPlayer stub logs under the tag "Unity". Screens
 * started for a result are answered by hand with the extras the stubs read. Work that the stubs
 * post to the main looper runs only where a test idles it.
 */
package com.sdk;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AndHelperTest {

    private ActivityController<AndHelper> controller;
    private AndHelper activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AndHelper.class).setup();
        activity = controller.get();
        activity.gamelogout(); // sign-ins outlive the activity, as on a device
        // Runs anything still posted to the main looper, such as the Google sign-out that logout
        // queues through the stubs, so each test starts with it done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
    }

    private static List<String> messages() {
        // The UnityPlayer stub logs object.method: message, so dropping this prefix leaves the
        // bare text sent to UNITYGAMESDK.OnMessage.
        return logs("Unity").stream().map(m -> m.replace("UNITYGAMESDK.OnMessage: ", "")).toList();
    }

    private static String lastMessage() {
        List<String> messages = messages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Answers the screen that the last call started for a result. */
    private void answer(int resultCode, Intent data) {
        // The shadow hands each started screen out once; with none pending this throws
        // NullPointerException, which is how the tests prove a call opened a screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    private static Intent facebookResult(String token, String userId) {
        return new Intent().putExtra("token", token).putExtra("user_id", userId);
    }

    private static Intent googleResult(String idToken, String id) {
        return new Intent().putExtra("id_token", idToken).putExtra("id", id);
    }

    private void assertAnsweredWithoutScreen(String message) {
        assertEquals(message, lastMessage());
        // Null means the call opened no screen, so its reply came from a cached sign-in or an
        // early failure.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void startInitsBillingAndAdsAndLoadsTheFirstAd() {
        assertTrue(logs("AndHelper").containsAll(List.of("In app billing init succeed!", "admob init succeed...", "Ad loaded..")));
    }

    @Test
    public void guestLoginGivesTheSameDeviceIdEveryTimeAndAfterRestart() {
        activity.gamelogin(1);
        String first = lastMessage();
        // UUID.fromString throws unless the text after the prefix is a well-formed UUID; that is
        // the check.
        UUID.fromString(first.replace("GUSETID_BACK|", ""));
        activity.gamelogin(1);
        assertEquals(first, lastMessage());
        Robolectric.buildActivity(AndHelper.class).setup().get().gamelogin(1);
        assertEquals(first, lastMessage());
    }

    @Test
    public void copyTextPutsThePlayerIdOnTheClipboard() {
        activity.copyText("P-7");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("P-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void loadAssetReadsTheWholeAssetOrGivesNull() throws Exception {
        byte[] expected = Files.readAllBytes(Paths.get("src/test/assets/level1.txt"));
        assertTrue(expected.length > 1024);
        assertArrayEquals(expected, activity.loadAsset("level1.txt"));
        assertNull(activity.loadAsset("nothing.bin"));
    }

    @Test
    public void gamedataTakesTheFirstCompleteUserOnly() throws Exception {
        assertThrows(JSONException.class, () -> activity.gamedata("{\"serverid\":\"s1\",\"nickname\":\"Ann\"}"));
        activity.gamedata("{\"serverid\":\"s1\",\"nickname\":\"Ann\",\"uid\":\"u1\"}");
        // A second complete user must change nothing: the FAQ below still carries u1, Ann and s1.
        activity.gamedata("{\"serverid\":\"s2\",\"nickname\":\"Bob\",\"uid\":\"u2\"}");
        activity.gameshowaihelp();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(List.of("u1", "Ann", "s1"), List.of(faq.getStringExtra("userId"),
                faq.getStringExtra("userName"), faq.getStringExtra("serverId")));
    }

    @Test
    public void faqScreenCarriesTheTagsAndAnEmptyUserBeforeGamedata() {
        activity.gameshowaihelp();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        // Joining the extras also catches null: two nulls would give "nullnull", so "" proves both
        // are empty strings.
        assertEquals("", faq.getStringExtra("userId") + faq.getStringExtra("userName"));
        assertEquals(Map.of("showContactButtonFlag", "1", "directConversation", "1"), faq.getSerializableExtra("tags"));
    }

    @Test
    public void destroyReleasesBilling() {
        // The billing stub, once released, returns false from purchase without starting a screen;
        // the reply is expected to carry 0.
        controller.pause().stop().destroy();
        activity.gamepurchase("gold");
        assertAnsweredWithoutScreen("GOOGLE_PURCHASE_FAILED|0");
    }

    @Test
    public void facebookLoginUsesTheScreenThenTheCachedToken() {
        activity.gamelogin(2);
        answer(RESULT_OK, facebookResult("fbtoken", "fb1"));
        assertEquals("FACEBOOK_LOGIN_SUCCEED|fbtoken,fb1", lastMessage());
        // Clearing the log means lastMessage sees only the second call; otherwise the identical
        // first reply would pass even if nothing were sent.
        ShadowLog.clear();
        activity.gamelogin(2);
        assertAnsweredWithoutScreen("FACEBOOK_LOGIN_SUCCEED|fbtoken,fb1");
    }

    @Test
    public void facebookLoginExpiredTokenCancelAndError() {
        activity.gamelogin(2);
        // An expires_in of 0 makes the token expire at once (isExpired compares with >=), so the
        // next login must open the screen, or answer would throw.
        answer(RESULT_OK, facebookResult("old", "fb1").putExtra("expires_in", 0L));
        activity.gamelogin(2);
        answer(RESULT_CANCELED, null);
        assertEquals("FACEBOOK_LOGIN_FAILED|", lastMessage());
        activity.gamelogin(2);
        // An error extra makes the stub call onError, and its message becomes the failure text.
        answer(RESULT_OK, new Intent().putExtra("error", "network down"));
        assertEquals("FACEBOOK_LOGIN_FAILED|network down", lastMessage());
    }

    @Test
    public void facebookBindLogsOutAndReportsBindThenLoginIsLoginAgain() {
        activity.gamelogin(2);
        answer(RESULT_OK, facebookResult("t1", "fb1"));
        // Bind opens a screen even though fb1 is signed in, and replies under BIND rather than
        // LOGIN.
        activity.gamefbbind();
        answer(RESULT_OK, facebookResult("t2", "fb2"));
        assertEquals("FACEBOOK_BIND_SUCCEED|t2,fb2", lastMessage());
        activity.gamefbbind();
        answer(RESULT_CANCELED, null);
        assertEquals("FACEBOOK_BIND_FAILED|", lastMessage());
        activity.gamelogin(2);
        answer(RESULT_OK, facebookResult("t3", "fb3"));
        assertEquals("FACEBOOK_LOGIN_SUCCEED|t3,fb3", lastMessage());
    }

    @Test
    public void googleLoginUsesTheScreenThenTheCachedAccount() {
        activity.gamelogin(3);
        answer(RESULT_OK, googleResult("gtoken", "g1"));
        assertEquals("GOOGLE_LOGIN_SUCCEED|gtoken,g1", lastMessage());
        ShadowLog.clear();
        activity.gamelogin(3);
        assertAnsweredWithoutScreen("GOOGLE_LOGIN_SUCCEED|gtoken,g1");
    }

    @Test
    public void googleBindSignsOutAndReportsBindThenFailuresAndLogin() {
        activity.gamelogin(3);
        answer(RESULT_OK, googleResult("t1", "g1"));
        activity.gamegooglebind();
        // Bind signs out first, and the stubs finish the sign-out, and any task listener, only by
        // posts to the main looper, so the looper is idled before the screen is answered.
        shadowOf(Looper.getMainLooper()).idle();
        answer(RESULT_OK, googleResult("t2", "g2"));
        assertEquals("GOOGLE_BIND_SUCCEED|t2,g2", lastMessage());
        activity.gamegooglebind();
        shadowOf(Looper.getMainLooper()).idle();
        answer(RESULT_CANCELED, null);
        assertEquals("GOOGLE_BIND_FAILED|", lastMessage());
        activity.gamelogin(3);
        // Lacking id and id_token, the stub fails with ApiException status 7, yet the reply
        // carries only empty text.
        answer(RESULT_OK, new Intent().putExtra("status", 7));
        assertEquals("GOOGLE_LOGIN_FAILED|", lastMessage());
    }

    @Test
    public void logoutAndExitDropBothSignIns() {
        // The same round runs for gamelogout and for exit; cancels that find a started screen show
        // that neither sign-in was reused.
        for (Runnable signOut : List.<Runnable>of(activity::gamelogout, activity::exit)) {
            activity.gamelogin(2);
            answer(RESULT_OK, facebookResult("t", "fb"));
            activity.gamelogin(3);
            answer(RESULT_OK, googleResult("t", "g"));
            signOut.run();
            shadowOf(Looper.getMainLooper()).idle();
            activity.gamelogin(2);
            answer(RESULT_CANCELED, null);
            assertEquals("FACEBOOK_LOGIN_FAILED|", lastMessage());
            activity.gamelogin(3);
            answer(RESULT_CANCELED, null);
            assertEquals("GOOGLE_LOGIN_FAILED|", lastMessage());
        }
    }

    @Test
    public void paidPurchaseIsReportedWithItsSignedData() {
        activity.gamepurchase("gold");
        // RESPONSE_CODE 0 with purchase data and a signature is the only result the billing stub
        // counts as paid; it takes productId from the data.
        answer(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gold\"}").putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        assertEquals("GOOGLE_PURCHASE_SUCCEED|gold#{\"productId\":\"gold\"}#c2ln", lastMessage());
    }

    @Test
    public void cancelledPurchaseReportsTheBillingErrorCode() {
        activity.gamepurchase("gold");
        // With no data the billing stub falls back to RESPONSE_CODE 1 and passes it to
        // onBillingError.
        answer(RESULT_CANCELED, null);
        assertEquals("GOOGLE_PURCHASE_FAILED|1", lastMessage());
    }

    @Test
    public void loadedAdPlaysAndTheNextOneIsLoading() {
        activity.gameplayads(2, "gold");
        // The ad loaded during start, and the stub's show runs open, reward and close in one go,
        // so all three replies come from this call.
        assertEquals(List.of("ADS_MUSIC_MUTE|", "ADS_GET_REWARD|2,gold", "ADS_MUSIC_RESTORE|"), messages());
        activity.gameplayads(2, "gold");
        // The stub's show cleared its loaded flag and nothing has idled the looper since, so the
        // second play finds no ad.
        assertEquals("ADS_PLAY_FAILED|2", lastMessage());
    }

    @Test
    public void adBeforeTheAdsSdkIsReadyFails() {
        // Only create() runs, not setup(), and the test expects the ads to be unready then, so the
        // play fails echoing its first argument.
        Robolectric.buildActivity(AndHelper.class).create().get().gameplayads(1, "k");
        assertEquals("ADS_PLAY_FAILED|1", lastMessage());
    }
}
