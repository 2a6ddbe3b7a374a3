/*
 * Checks the Google Play path. After login, billing reports that it can pay. A recharge message
 * for item 5 then ends in a crash, kept in the crash log, whose stack names
 * GooglePlayPurchase.getItemID. The pay type is set to Google Pay and no order-id request reaches
 * the server.
 */
package proj.unions;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrivik.module.GooglePlayPurchase;
import com.calrivik.util.Constant;
import com.calrivik.util.SuperTool;
import proj.unions.cppmanager.CPPManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Alone in its JVM: the crash it causes is kept by the crash handler of this run. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayRechargeTest extends GameRun {

    @Test
    public void billingIsSetUpAndARechargeStopsAtTheHiddenItemTable() throws Exception {
        startToLogin();
        assertTrue(GooglePlayPurchase.instance().canMakePayMent());
        CPPManager.getInstance().recv("Third_Recharge_C2J", "", RechargeTest.order("5"));
        File crashes = new File(activity.getFilesDir(), "testin_crash.log");
        waitFor(() -> crashes.exists());
        assertTrue(new String(Files.readAllBytes(crashes.toPath()), "UTF-8").contains("GooglePlayPurchase.getItemID"));
        assertEquals(Constant.chargeType.GooglePay, SuperTool.getInstance().getPayType());
        assertEquals(0, requestsTo("/pay/getOrderID"));
    }
}
