/*
 * Room database over the watches table, built once and shared as a double-checked singleton.
 * Opening it fires the onOpen callback, which starts a background task that seeds ten watch rows,
 * only while the FIRST_TIME preference is still true. Watch 01 is the only seeded row marked
 * default. Callers reach rows through watchesDao.
 */
package com.norroren.analog.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.norroren.analog.utils.Preferences;

@Database(entities = {Watches.class}, version = 1)
public abstract class WatchDB extends RoomDatabase {

    public abstract WatchesDao watchesDao();

    // volatile so a thread that skips the lock never sees a partly built instance.
    private static volatile WatchDB INSTANCE;

    // Returns the single shared database. It is built from the application context so the
    // singleton never holds an activity. It is opened here, so the seeding that onOpen queues
    // comes before any write a caller queues afterwards.
    static WatchDB getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (WatchDB.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            WatchDB.class, "watches_database").addCallback(sRoomDatabaseCallback).build();
                    // INSTANCE is assigned on the line above before this open, because onOpen
                    // passes INSTANCE to the seeding task; opening first would hand that task
                    // null.
                    INSTANCE.getOpenHelper().getWritableDatabase();
                }
            }
        }
        return INSTANCE;
    }

    private static Callback sRoomDatabaseCallback =
            new Callback() {
                @Override
                public void onOpen(@NonNull SupportSQLiteDatabase db) {
                    super.onOpen(db);
                    // Runs on each open, not only on creation, so the seeding task decides for
                    // itself whether rows are already there.
                    new PopulateDbAsync(INSTANCE).execute();
                }
            };

    /**
     * Populate the database in the background.
     */
    private static class PopulateDbAsync extends AsyncTask<Void, Void, Void> {

        private final WatchesDao mDao;

        PopulateDbAsync(WatchDB db) {
            mDao = db.watchesDao();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // A missing preference reads as true, so a fresh install seeds. The flag, not the key,
            // stops reseeding: each new Watches has uid 0, Room assigns a fresh id on insert, so
            // REPLACE never meets a conflict and a second pass would add ten more rows.
            boolean isFirstTime = Preferences.getBoolean(Preferences.FIRST_TIME,true);
            if (isFirstTime) {
                // file_id holds the numeric strings 1 to 10, which the DAO orders by value; the
                // last argument is what getWatchByIapId later matches.
                Watches inserted = new Watches("Watch 01","", "1",true,false,"","","com.norroren.analog.watch1");
                mDao.insert(inserted);
                 inserted = new Watches("Watch 02","", "2",false,false,"","","com.norroren.analog.watch2");
                mDao.insert(inserted);
                inserted = new Watches("Watch 03","", "3",false,false,"","","com.norroren.analog.watch3");
                mDao.insert(inserted);
                inserted = new Watches("Watch 04","", "4",false,false,"","","com.norroren.analog.watch4");
                mDao.insert(inserted);
                inserted = new Watches("Watch 05","", "5",false,false,"","","com.norroren.analog.watch5");
                mDao.insert(inserted);
                inserted = new Watches("Watch 06","", "6",false,false,"","","com.norroren.analog.watch6");
                mDao.insert(inserted);
                inserted = new Watches("Watch 07","", "7",false,false,"","","com.norroren.analog.watch7");
                mDao.insert(inserted);
                inserted = new Watches("Watch 08","", "8",false,false,"","","com.norroren.analog.watch8");
                mDao.insert(inserted);
                inserted = new Watches("Watch 09","", "9",false,false,"","","com.norroren.analog.watch9");
                mDao.insert(inserted);
                inserted = new Watches("Watch 10","", "10",false,false,"","","com.norroren.analog.watch10");
                mDao.insert(inserted);
                // Written only after all ten inserts, so if the process stops part way the next
                // open inserts the whole set again beside the rows already written.
                Preferences.saveValue(Preferences.FIRST_TIME,false);
            }
            return null;
        }

    }

}
