/*
 * Follows a card recharge from the game's message to the payment form. The order is sent to the
 * server as a token request, the form is started for a result, and that result shows toasts. Order
 * fields are checked in the token request's query and inside its parameter1 value, which holds the
 * fields joined with '#' and URL-safe Base64-encoded.
 */
package proj.unions;

import android.app.Activity;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.calrivik.util.SavaData;
import proj.unions.cppmanager.CPPManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends GameRun {

    /**
     * Package-private so GooglePlayRechargeTest can reuse it. An itemPrice of 499 shows up as
     * amount=4.99 in the token request.
     */
    static JSONObject order(String itemId) throws Exception {
        return new JSONObject().put("serverId", "7").put("loginId", "L1").put("uuid", "u-9").put("roleName", "Hero")
                .put("roleLv", 12).put("itemId", itemId).put("itemName", "Gold Pack").put("itemPrice", 499)
                .put("itemNum", 1).put("extraMsg", "").put("paymentType", "card");
    }

    /**
     * tokens is the total number of token requests expected so far. The call consumes the started
     * form, so the next call sees only its own.
     */
    private ShadowActivity.IntentForResult recharge(JSONObject order, int tokens) {
        CPPManager.getInstance().recv("Third_Recharge_C2J", "", order);
        waitFor(() -> requestsTo("/pay/privonor_token/store") == tokens && shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String lastTokenRequest() {
        String last = null;
        for (String request : server.requests()) {
            if (request.startsWith("/pay/privonor_token/store")) {
                last = request;
            }
        }
        return last;
    }

    /** The order fields that ThirdPay joined with "#" and encoded into parameter1. */
    private static String[] orderFields(String tokenRequest) {
        // Everything after "parameter1=" (11 characters) is decoded, so parameter1 must be the
        // last query parameter. For example, fields "7#L1#u-9#..." come back as ["7", "L1", "u-9",
        // ...].
        String fields = tokenRequest.substring(tokenRequest.indexOf("parameter1=") + 11);
        return new String(java.util.Base64.getUrlDecoder().decode(fields), StandardCharsets.UTF_8).split("#");
    }

    @Test
    public void aPrivonorRechargeOpensTheFormAndShowsItsResult() throws Exception {
        startToLogin();
        ShadowActivity.IntentForResult form = recharge(order("101"), 1);
        String token = lastTokenRequest();
        for (String part : new String[] {"merchant_id=32165", "user_id=u-9", "name=Hero", "project_id=26114", "amount=4.99",
                "currency=EUR", "description=Gold%20Pack"}) {
            // The leading ? or & and the trailing & make this match whole parameters, not parts of
            // longer values.
            assertTrue(token, token.contains("&" + part + "&") || token.contains("?" + part + "&"));
        }
        String[] order = orderFields(token);
        // Fields 0 to 5 are serverId, loginId, uuid, 91197, itemId and itemNum. Index 7 holds the
        // raw price 499.
        assertEquals("7 L1 u-9 91197 101 1", String.join(" ", java.util.Arrays.copyOf(order, 6)));
        assertEquals("499", order[7]);
        assertEquals("499", SavaData.getInstance().readData("currentPrice", "statisticsText"));
        assertEquals("EUR", SavaData.getInstance().readData("currency", "statisticsText"));

        assertEquals(9875, form.requestCode);
        shadowOf(activity).receiveResult(form.intent, Activity.RESULT_OK, new Intent(form.intent));
        assertTrue(ShadowToast.showedToast("Purchase complete"));

        form = recharge(order("102"), 2);
        shadowOf(activity).receiveResult(form.intent, Activity.RESULT_CANCELED, new Intent(form.intent));
        assertTrue(ShadowToast.showedToast("Purchase cancelled"));
        assertTrue(ShadowToast.showedToast("Payment not completed (1)"));

        // An order without a price, and one whose level is not a number, must send no token
        // request. The next recharge is therefore the third, and the total stays at 3.
        JSONObject missing = order("103");
        missing.remove("itemPrice");
        CPPManager.getInstance().recv("Third_Recharge_C2J", "", missing);
        CPPManager.getInstance().recv("Third_Recharge_C2J", "", order("104").put("roleLv", "high"));
        recharge(order("105").put("roleName", "Red Hero & Co"), 3);
        assertEquals("105", orderFields(lastTokenRequest())[4]);
        assertTrue(lastTokenRequest(), lastTokenRequest().contains("&name=Red%20Hero%20%26%20Co&"));
        assertEquals(3, requestsTo("/pay/privonor_token/store"));
    }
}
