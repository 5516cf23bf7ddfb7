/*
 * Maps model classes to SQLite tables through reflection. tableName and createTableSql build the
 * schema that LiteDao runs. columns chooses which fields become columns, and saveOrUpdate and
 * findLast write and read those same fields through LiteDao.getDatabase. Every table also gets an
 * autoincrement id column that has no field, and findLast orders by it.
 */
package com.renvafen.litedao.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvafen.litedao.LiteDao;
import com.renvafen.litedao.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stored models: each field of the subclass is a column of its table, apart from
 * static, transient and {@code @Column(ignore = true)} fields.
 */
public abstract class DataSupport {

    public static String tableName(Class<?> modelClass) {
        // The lowercased simple class name, so a class UserInfo is stored in table userinfo.
        return modelClass.getSimpleName().toLowerCase();
    }

    static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields covers only fields declared in this class, not fields of its
        // superclasses.
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            Column column = field.getAnnotation(Column.class);
            // Fields whose type sqlType cannot map are skipped here too, so the schema, the writes
            // and the reads all use the same set of fields.
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                    || (column != null && column.ignore()) || sqlType(field.getType()) == null) {
                continue;
            }
            // Lets private fields be read and set later.
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        // The only mapped types; for example a byte field, or a boxed Short, gets null and no
        // column.
        if (type == String.class) return "TEXT";
        if (type == int.class || type == long.class || type == boolean.class || type == short.class
                || type == Integer.class || type == Long.class || type == Boolean.class) return "INTEGER";
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) return "REAL";
        return null;
    }

    public static String createTableSql(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(modelClass)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    /**
     * Updates the rows matching {@code conditions} (a where clause, then its arguments) with this
     * object's values, or inserts it when none match. True when a row was written.
     */
    public boolean saveOrUpdate(String... conditions) {
        SQLiteDatabase db = LiteDao.getDatabase();
        ContentValues values = new ContentValues();
        try {
            // Null becomes SQL NULL and a boolean becomes 1 or 0; other values are written as
            // their toString text, which SQLite stores as a number in INTEGER and REAL columns.
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = tableName(getClass());
        // conditions[0] is the where clause and the rest are its arguments, so ("name = ?", "Tom")
        // updates where name = 'Tom'. When no row matches, or no conditions are given, the row is
        // inserted instead.
        if (conditions != null && conditions.length > 0) {
            String[] args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
            if (db.update(table, values, conditions[0], args) > 0) return true;
        }
        // insert returns -1 when it fails.
        return db.insert(table, null, values) != -1;
    }

    /** The row inserted last, or null when the table is empty. */
    public static <T> T findLast(Class<T> modelClass) {
        // Newest id first, limited to one row.
        Cursor cursor = LiteDao.getDatabase().query(tableName(modelClass), null, null, null,
                null, null, "id DESC", "1");
        try {
            if (!cursor.moveToFirst()) return null;
            T model = newInstance(modelClass);
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                // A missing column or a NULL value leaves the field as the no-argument constructor
                // set it.
                if (index < 0 || cursor.isNull(index)) continue;
                // The final else takes double and Double, the only remaining types columns lets
                // through.
                Class<?> type = field.getType();
                if (type == String.class) field.set(model, cursor.getString(index));
                else if (type == int.class || type == Integer.class) field.set(model, cursor.getInt(index));
                else if (type == long.class || type == Long.class) field.set(model, cursor.getLong(index));
                else if (type == short.class) field.set(model, cursor.getShort(index));
                else if (type == boolean.class || type == Boolean.class) field.set(model, cursor.getInt(index) != 0);
                else if (type == float.class || type == Float.class) field.set(model, cursor.getFloat(index));
                else field.set(model, cursor.getDouble(index));
            }
            return model;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            // Runs on every path, including the early return for an empty table.
            cursor.close();
        }
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            // Lets a private no-argument constructor be used.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass + " needs a no-argument constructor", e);
        }
    }
}
