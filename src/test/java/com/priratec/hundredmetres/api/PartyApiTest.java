/*
 * Checks the flash-sale and ranking endpoints against the shared test server, with no login. The
 * flash-sale test reads the slot list, counts the slots whose status is 1, and finds the slot
 * whose label marks tomorrow. It then fetches that slot's goods by its kind string. The ranking
 * test checks that one category's page stays within that category, is ordered by descending sales,
 * and that a bad ranking type is refused.
 */
package com.priratec.hundredmetres.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priratec.hundredmetres.model.GoodsByCategoryEntity;
import com.priratec.hundredmetres.model.HttpResult;
import com.priratec.hundredmetres.model.MultiPageEntity;
import com.priratec.hundredmetres.model.TbPanicBuyingEntity;
import com.priratec.hundredmetres.model.TbPanicPlayEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartyApiTest {

    @Test
    public void flashSaleSlotsTellWhichSellNowAndEachListsItsOwnGoods() throws Exception {
        ApiTestServer.get();
        ApiService api = ApiClient.Companion.getService();

        // With an empty kind, the response lists the slots in getPlay. The loop requires exactly
        // one slot with status 1 and keeps the last slot whose label has the tomorrow prefix.
        TbPanicBuyingEntity now = api.getTbPanicBuying("").blockingFirst().getData();
        int selling = 0;
        TbPanicPlayEntity tomorrow = null;
        for (TbPanicPlayEntity slot : now.getPlay()) {
            if (slot.getStatus() == 1) selling++;
            if (slot.getStr().startsWith("明日")) tomorrow = slot;
        }
        assertEquals(1, selling);
        // The tomorrow slot must report status 2, and its kind string selects that slot's goods in
        // the next call.
        assertEquals(2, tomorrow.getStatus());

        List<GoodsByCategoryEntity> later = api.getTbPanicBuying(tomorrow.getKind()).blockingFirst().getData().getInfo();
        assertEquals("tb1007", later.get(0).getGoods_id());
        // A kind that names no slot is answered with the slot-not-found message.
        assertEquals("场次不存在", api.getTbPanicBuying("none").blockingFirst().getMessage());
    }

    @Test
    public void rankingsKeepToTheirCategoryBestFirst() throws Exception {
        ApiTestServer.get();
        ApiService api = ApiClient.Companion.getService();

        // The page must hold three rows, all of cid "6", whose goods_sales values, parsed as int,
        // never rise down the list. For example, 300, 300, 120 passes, but 120, 300 fails on the
        // second row.
        HttpResult<MultiPageEntity<GoodsByCategoryEntity>> food = api.getTbRankingList(2, 6, 1, 10).blockingFirst();
        List<GoodsByCategoryEntity> list = food.getData().getList();
        assertEquals(3, list.size());
        for (int i = 0; i < list.size(); i++) {
            assertEquals("6", list.get(i).getCid());
            if (i > 0) assertTrue(Integer.parseInt(list.get(i - 1).getGoods_sales()) >= Integer.parseInt(list.get(i).getGoods_sales()));
        }
        // A first argument of 9 is refused with the ranking-type-error message.
        assertEquals("榜单类型错误", api.getTbRankingList(9, 0, 1, 10).blockingFirst().getMessage());
    }
}
