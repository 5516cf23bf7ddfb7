/*
 * Checks the goods listing and search endpoints against the fixed catalogue of the backend
 * replacement, through the app's ApiService. Each test calls ApiTestServer.get() before ApiClient
 * so the service targets that server.
 */
package com.priratec.hundredmetres.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.priratec.hundredmetres.model.GoodsByCategoryEntity;
import com.priratec.hundredmetres.model.HttpResult;
import com.priratec.hundredmetres.model.MultiPageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeApiTest {

    @Test
    public void categoryListHoldsItsSubCategoriesGoodsInTheAskedOrder() throws Exception {
        ApiTestServer.get();
        ApiService api = ApiClient.Companion.getService();

        // Parent category "6" with 2 as the second argument; the loop below expects prices that
        // never decrease from one item to the next.
        List<GoodsByCategoryEntity> food = api.getSearchGoodsByCategory("6", 2, 1, 10).blockingFirst().getData().getList();
        List<String> ids = new ArrayList<>();
        for (GoodsByCategoryEntity goods : food) ids.add(goods.getGoods_id());
        // The parent category's list also holds goods from its sub-categories, so all three ids
        // must appear.
        assertTrue(ids.contains("tb1001") && ids.contains("tb2001") && ids.contains("tb2002"));
        for (int i = 1; i < food.size(); i++) {
            assertTrue(Double.parseDouble(food.get(i - 1).getGoods_price()) <= Double.parseDouble(food.get(i).getGoods_price()));
        }
        // Sub-category "601" narrows the same query down to its single item.
        List<GoodsByCategoryEntity> nuts = api.getSearchGoodsByCategory("601", 1, 1, 10).blockingFirst().getData().getList();
        assertEquals(1, nuts.size());
        assertEquals("tb2001", nuts.get(0).getGoods_id());

        List<GoodsByCategoryEntity> suning = api.getEachMallGoods(5, 5, 1, 10).blockingFirst().getData().getList();
        assertEquals(3, suning.size());
        // Every result must carry type 5, the value passed, and the list must start with sn6002.
        for (GoodsByCategoryEntity goods : suning) assertEquals(5, goods.getType());
        assertEquals("sn6002", suning.get(0).getGoods_id());
    }

    @Test
    public void searchNeedsAKeywordAndMatchesOnlyItsPlatform() throws Exception {
        ApiTestServer.get();
        ApiService api = ApiClient.Companion.getService();

        HttpResult<MultiPageEntity<GoodsByCategoryEntity>> blank = api.getTBSearchList(1, " ", 1, 10).blockingFirst();
        // A keyword of one space is refused with a non-zero code rather than matching everything.
        assertNotEquals(0, blank.getCode());

        List<GoodsByCategoryEntity> pdd = api.getPDDSearchList("女", 1, 10).blockingFirst().getData().getList();
        // Exactly one match comes back from this platform's search, and it is pdd4004.
        assertEquals(1, pdd.size());
        assertEquals("pdd4004", pdd.get(0).getGoods_id());
        // The prompt for a partial keyword must return the full goods name first.
        assertEquals("冰丝阔腿裤 女", api.getSearchPrompting("阔腿").blockingFirst().getData().get(0).getName());
    }
}
