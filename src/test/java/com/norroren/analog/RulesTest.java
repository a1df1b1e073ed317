/*
 * Checks two rules directly, without any screen: the watch DAO's ordering and lookup on an
 * in-memory database, and the GMT offset text for zones east and west of GMT.
 */
package com.norroren.analog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.arch.persistence.room.Room;

import com.norroren.analog.room.WatchDB;
import com.norroren.analog.room.Watches;
import com.norroren.analog.room.WatchesDao;
import com.norroren.analog.utils.TimeZoneUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void daoOrdersFileIdsAsNumbersAndFindsAPurchaseId() {
        WatchDB db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), WatchDB.class)
                .allowMainThreadQueries().build();
        WatchesDao dao = db.watchesDao();
        // Inserted out of order; a text sort would give 10, 2, 9.
        for (String id : new String[]{"10", "9", "2"}) {
            dao.insert(new Watches("Watch " + id, "", id, false, false, "", "", "com.norroren.analog.watch" + id));
        }
        List<String> order = new ArrayList<>();
        for (Watches watch : dao.getUnOwnedWatches()) {
            order.add(watch.mFileID);
        }
        // Numeric order puts 2 before 9 and 9 before 10.
        assertEquals(Arrays.asList("2", "9", "10"), order);
        assertEquals("Watch 9", dao.getWatchByIapId("com.norroren.analog.watch9").mWatchName);
        // An id with no row gives null rather than throwing.
        assertNull(dao.getWatchByIapId("com.norroren.analog.watch3"));
        db.close();
    }

    @Test
    public void offsetTextEastAndWestOfGmt() {
        // Both zones have half-hour offsets and no daylight saving, so the minutes and the sign
        // are checked whatever the date.
        assertEquals("GMT +05:30", TimeZoneUtils.getCurrentTimezoneOffset("Asia/Kolkata"));
        assertEquals("GMT -09:30", TimeZoneUtils.getCurrentTimezoneOffset("Pacific/Marquesas"));
    }
}
