/*
 * Checks that loadWithCache, keyed on one request string, first emits the result stored for that
 * key and then the network result, and that it stores only results with code 0. Each load feeds
 * one network result and collects every emission as "code:data". The four calls run in order
 * against the same key, so each expectation depends on what the earlier calls stored.
 */
package com.priratec.hundredmetres.cache;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.priratec.hundredmetres.model.HttpResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCacheTest {

    /**
     * The TypeToken subclass captures the full generic type HttpResult<String>, so Gson can
     * rebuild a stored value together with its type argument.
     */
    private static final Type TYPE = new TypeToken<HttpResult<String>>() {}.getType();

    private static List<String> load(HttpResult<String> network) {
        List<String> seen = new ArrayList<>();
        // blockingIterable waits until the stream completes, so seen holds every emission in
        // order. The two true flags and the null are passed through as they are.
        for (HttpResult<String> result : ResultCache.Companion.loadWithCache("getNotice?id=1", TYPE,
                Observable.just(network), true, true, null).blockingIterable()) {
            seen.add(result.getCode() + ":" + result.getData());
        }
        return seen;
    }

    @Test
    public void cachedResultComesFirstThenNetworkAndOnlySuccessIsStored() {
        // Nothing is cached yet, so only the network result appears, and because its code is 0 it
        // is stored.
        assertEquals(Arrays.asList("0:first"), load(new HttpResult<>("ok", 0, "first")));
        assertEquals(Arrays.asList("0:first", "0:second"), load(new HttpResult<>("ok", 0, "second")));
        // The code-1 result is emitted after the cached "second" but is not stored, so the fourth
        // load still starts from "second".
        assertEquals(Arrays.asList("0:second", "1:null"), load(new HttpResult<>("busy", 1, null)));
        assertEquals(Arrays.asList("0:second", "0:third"), load(new HttpResult<>("ok", 0, "third")));
    }
}
