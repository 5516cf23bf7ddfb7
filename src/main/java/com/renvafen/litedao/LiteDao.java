/*
 * Holds one SQLiteOpenHelper built from a LiteDaoModule, keeping the context and module in
 * statics. initialize must run before getDatabase. refreshLiteDao closes the current helper and
 * builds a new one from the same module, reading its name and version again. Tables come from
 * DataSupport's SQL when the database is created. On a version change every listed table is
 * dropped and rebuilt, so its rows are lost.
 */
package com.renvafen.litedao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvafen.litedao.crud.DataSupport;
import com.renvafen.litedao.parser.LiteDaoModule;

import java.util.List;

/** Opens the database a LiteDaoModule describes, with one table per model class. */
public final class LiteDao {
    private static Context appContext;
    private static LiteDaoModule module;
    private static SQLiteOpenHelper helper;

    private LiteDao() {
    }

    public static void initialize(Context context, LiteDaoModule liteDaoModule) {
        // The application context keeps the helper from holding on to a shorter-lived context.
        appContext = context.getApplicationContext();
        module = liteDaoModule;
        // Only builds the helper; SQLiteOpenHelper opens the file, and runs onCreate or onUpgrade,
        // on the first getWritableDatabase.
        open();
    }

    /** Opens the database again, for a module whose name has changed (e.g. another user). */
    public static void refreshLiteDao() {
        if (helper != null) helper.close();
        open();
    }

    public static SQLiteDatabase getDatabase() {
        if (helper == null) throw new IllegalStateException("LiteDao.initialize was not called");
        return helper.getWritableDatabase();
    }

    private static void open() {
        helper = new SQLiteOpenHelper(appContext, module.getDbName(), null, module.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                List<Class<?>> classes = module.getClassList();
                // A null class list creates no tables.
                if (classes == null) return;
                for (Class<?> modelClass : classes) {
                    db.execSQL(DataSupport.createTableSql(modelClass));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                List<Class<?>> classes = module.getClassList();
                if (classes == null) return;
                for (Class<?> modelClass : classes) {
                    db.execSQL("DROP TABLE IF EXISTS " + DataSupport.tableName(modelClass));
                }
                // Rebuilds the dropped tables with the same statements used on first creation.
                onCreate(db);
            }
        };
    }
}
