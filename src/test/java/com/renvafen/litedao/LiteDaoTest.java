/*
 * Checks LiteDao's saveOrUpdate on UserInfoEntity. After LiteDao is set up with the app's config
 * on an empty table, two entities are saved with the same user_id condition. One row must remain,
 * carrying the second nickname, and msg_status must read back as 0 although both objects set it to
 * 3.
 */
package com.renvafen.litedao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.priratec.hundredmetres.LiteDaoConfig;
import com.priratec.hundredmetres.model.UserInfoEntity;
import com.renvafen.litedao.crud.DataSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiteDaoTest {

    /**
     * Sets user_id and msg_status by reflection on the declared fields; a missing or inaccessible
     * field fails the test with an AssertionError.
     */
    private static UserInfoEntity user(String id, String nickname, int status) {
        UserInfoEntity user = new UserInfoEntity();
        user.setNickname(nickname);
        try {
            java.lang.reflect.Field field = UserInfoEntity.class.getDeclaredField("user_id");
            field.setAccessible(true);
            field.set(user, id);
            field = UserInfoEntity.class.getDeclaredField("msg_status");
            field.setAccessible(true);
            field.set(user, status);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return user;
    }

    @Test
    public void saveOrUpdateUpdatesTheMatchingRowAndSkipsIgnoredColumns() {
        LiteDao.initialize(RuntimeEnvironment.getApplication(), new LiteDaoConfig());
        assertNull(DataSupport.findLast(UserInfoEntity.class));

        user("7", "first", 3).saveOrUpdate("user_id = ?", "7");
        // This call uses the same condition and the value 7, so it must update the row saved just
        // above rather than add another.
        user("7", "renamed", 3).saveOrUpdate("user_id = ?", "7");

        UserInfoEntity found = DataSupport.findLast(UserInfoEntity.class);
        assertEquals("renamed", found.getNickname());
        assertEquals("7", found.getUser_id());
        // msg_status comes back 0, not the 3 that was set, so saveOrUpdate does not store that
        // column.
        assertEquals(0, found.getMsg_status());
    }
}
