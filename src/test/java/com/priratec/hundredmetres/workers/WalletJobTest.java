/*
 * Walks a worker's wallet from the main screen. The shown balance must equal the server's
 * withdraw_money formatted with two decimals. The withdraw form must refuse an empty amount and an
 * amount above the balance. A withdrawal of 1 must lower the shown balance by 1 and add a -1 entry
 * that the bill page lists as 余额提现. The balance is read through the app's own API, so the expected
 * text follows whatever the server holds.
 */
package com.priratec.hundredmetres.workers;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.toast;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.wallet.WalletBillFragment;
import com.priratec.hundredmetres.ui.wallet.WithdrawFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J53 the worker's wallet: balance, bills, a withdrawal and the amounts the form refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WalletJobTest {

    @Test
    public void aWithdrawalWithinTheBalanceIsAcceptedAndListedAmongTheBills() throws Exception {
        Workspace w = Workspace.open("13800000002");
        click(w.top().getView().findViewById(R.id.btn_container_wallet));
        View wallet = w.top().getView();
        // blockingFirst waits for the call's first emission, so the balance is known before any
        // screen text is compared.
        double balance = AppDriver.api().getWalletInfo().blockingFirst().getData().getWithdraw_money();
        // The balance must exceed 1 so that the withdrawal of 1 below stays within it.
        assertTrue(balance > 1);
        assertEquals(String.format("%.2f", balance), text(wallet, R.id.tv_withdraw_money));
        assertNotNull(withText(wallet, "代拿订单"));
        // 余额提现 must be absent before the withdrawal, so finding it on the bill page at the end
        // shows that this test's withdrawal added it.
        assertNull(withText(wallet, "余额提现"));

        click(wallet.findViewById(R.id.btn_wallet_withdraw));
        View form = w.top().getView();
        assertTrue(w.top() instanceof WithdrawFragment);
        click(form.findViewById(R.id.btn_submit));
        assertEquals("请输入提现金额", toast());
        ((EditText) form.findViewById(R.id.et_withdraw_money)).setText(String.valueOf(balance + 1));
        click(form.findViewById(R.id.btn_submit));
        assertEquals("请输入正确提现金额", toast());
        ((EditText) form.findViewById(R.id.et_withdraw_money)).setText("1");
        click(form.findViewById(R.id.btn_submit));
        assertEquals("提现提交成功", toast());

        // The wallet view kept from before the form is read again after the submit; for example, a
        // balance of 12.50 must now read 11.50.
        assertEquals(String.format("%.2f", balance - 1), text(wallet, R.id.tv_withdraw_money));
        assertNotNull(withText(wallet, "-1"));
        click(wallet.findViewById(R.id.btn_wallet_bill));
        assertTrue(w.top() instanceof WalletBillFragment);
        assertNotNull(withText(w.top().getView(), "余额提现"));
    }

    /**
     * Returns the text of the TextView with that id under root; a missing id or a view that is not
     * a TextView makes the test throw.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
