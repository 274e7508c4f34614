// Stand-in for the org.aiven framework: small reflection ORM over SQLite (afinal-style FinalDb).
package org.aiven.framework.controller.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.aiven.framework.controller.database.annotation.sqlite.Table;
import org.aiven.framework.controller.database.sqlite.DbModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entity table: @Table(name) or the class name with '.' replaced by '_'. Columns: the entity's
 * String / int / long / short / boolean / float / double (and boxed) fields, named as the fields,
 * with INTEGER, REAL or TEXT affinity; plus "id" INTEGER PRIMARY KEY AUTOINCREMENT, mapped to an
 * "id" field when there is one. Every entity method creates its table on first use. A raw query on
 * a table that does not exist yet gives no rows.
 */
public class FinalDb {
    private static final String TAG = "FinalDb";
    private static final String ID = "id";
    private static final Map<String, FinalDb> INSTANCES = new HashMap<>();

    private final SQLiteOpenHelper helper;
    private final boolean debug;
    private final Set<String> checkedTables = new HashSet<>();

    private FinalDb(Context context, String dbName, boolean debug) {
        this.debug = debug;
        Context app = context.getApplicationContext();
        this.helper = new SQLiteOpenHelper(app != null ? app : context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static FinalDb create(Context context, String dbName, boolean isDebug) {
        synchronized (INSTANCES) {
            String path = context.getDatabasePath(dbName).getPath();
            FinalDb db = INSTANCES.get(path);
            if (db == null) {
                db = new FinalDb(context, dbName, isDebug);
                INSTANCES.put(path, db);
            }
            return db;
        }
    }

    /** Creates the entity's table when missing; returns whether it already existed. */
    public synchronized boolean checkTableExist(Class<?> clazz) {
        String table = tableName(clazz);
        if (checkedTables.contains(table)) {
            return true;
        }
        SQLiteDatabase db = db();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table});
        boolean exists;
        try {
            exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
        if (!exists) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                    .append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(clazz)) {
                sql.append(", \"").append(field.getName()).append("\" ").append(affinity(field.getType()));
            }
            sql.append(')');
            exec(sql.toString(), new Object[0]);
        }
        checkedTables.add(table);
        return exists;
    }

    public synchronized void save(Object entity) {
        checkTableExist(entity.getClass());
        List<Field> fields = columns(entity.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append('"').append(fields.get(i).getName()).append('"');
            marks.append('?');
            args[i] = read(fields.get(i), entity);
        }
        String sql = fields.isEmpty()
                ? "INSERT INTO \"" + tableName(entity.getClass()) + "\" DEFAULT VALUES"
                : "INSERT INTO \"" + tableName(entity.getClass()) + "\" (" + names + ") VALUES (" + marks + ")";
        log(sql);
        SQLiteStatement statement = db().compileStatement(sql);
        try {
            bind(statement, args);
            long rowId = statement.executeInsert();
            Field idField = idField(entity.getClass());
            if (idField != null && rowId != -1) {
                write(idField, entity, rowId);
            }
        } finally {
            statement.close();
        }
    }

    /** Sets every non-null field (the id excepted) on the rows matching where, its ?s bound to whereArgs. */
    public synchronized void update(Object entity, String where, Object... whereArgs) {
        checkTableExist(entity.getClass());
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Field field : columns(entity.getClass())) {
            Object value = read(field, entity);
            if (value == null) {
                continue;
            }
            if (sets.length() > 0) {
                sets.append(", ");
            }
            sets.append('"').append(field.getName()).append("\"=?");
            args.add(value);
        }
        if (sets.length() == 0) {
            return;
        }
        String sql = "UPDATE \"" + tableName(entity.getClass()) + "\" SET " + sets
                + (isEmpty(where) ? "" : " WHERE " + where);
        args.addAll(Arrays.asList(whereArgs));
        exec(sql, args.toArray());
    }

    public synchronized void deleteById(Class<?> clazz, Object id) {
        checkTableExist(clazz);
        exec("DELETE FROM \"" + tableName(clazz) + "\" WHERE \"" + ID + "\"=?", new Object[]{id});
    }

    public synchronized void deleteByWhere(Class<?> clazz, String where) {
        checkTableExist(clazz);
        exec("DELETE FROM \"" + tableName(clazz) + "\"" + (isEmpty(where) ? "" : " WHERE " + where),
                new Object[0]);
    }

    public synchronized <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null);
    }

    /** Rows matching where (used verbatim, may carry order by / group by); never null. */
    public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        checkTableExist(clazz);
        String sql = "SELECT * FROM \"" + tableName(clazz) + "\"" + (isEmpty(where) ? "" : " WHERE " + where);
        log(sql);
        List<T> result = new ArrayList<>();
        List<Field> fields = columns(clazz);
        Field idField = idField(clazz);
        Cursor cursor = db().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                T entity = newInstance(clazz);
                for (Field field : fields) {
                    fill(cursor, field, entity);
                }
                if (idField != null) {
                    fill(cursor, idField, entity);
                }
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** One DbModel per row; empty when none. */
    public synchronized List<DbModel> findDbModelListBySQL(String sql) {
        List<DbModel> result = new ArrayList<>();
        Cursor cursor = query(sql);
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                result.add(toDbModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The first row, or null when there is none. */
    public synchronized DbModel findDbModelBySQL(String sql) {
        Cursor cursor = query(sql);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? toDbModel(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private Cursor query(String sql) {
        log(sql);
        try {
            return db().rawQuery(sql, null);
        } catch (SQLiteException e) {
            String message = String.valueOf(e.getMessage());
            if (message.contains("no such table")) {
                Log.w(TAG, message);
                return null;
            }
            throw e;
        }
    }

    private static DbModel toDbModel(Cursor cursor) {
        DbModel model = new DbModel();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            model.set(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
        }
        return model;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private void exec(String sql, Object[] args) {
        log(sql);
        SQLiteStatement statement = db().compileStatement(sql);
        try {
            bind(statement, args);
            statement.execute();
        } finally {
            statement.close();
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private static void bind(SQLiteStatement statement, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            if (value == null) {
                statement.bindNull(i + 1);
            } else if (value instanceof Boolean) {
                statement.bindLong(i + 1, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                statement.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(i + 1, ((Number) value).longValue());
            } else {
                statement.bindString(i + 1, value.toString());
            }
        }
    }

    private static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getName().replace('.', '_');
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Mapped fields of clazz and its superclasses, the id field excepted. */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || affinity(field.getType()) == null || ID.equals(field.getName())
                        || !names.add(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    private static Field idField(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (ID.equals(field.getName()) && !Modifier.isStatic(field.getModifiers())
                        && "INTEGER".equals(affinity(field.getType()))) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static String affinity(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object entity, long value) {
        Class<?> type = field.getType();
        try {
            if (type == int.class || type == Integer.class) {
                field.set(entity, (int) value);
            } else if (type == long.class || type == Long.class) {
                field.set(entity, value);
            } else if (type == short.class || type == Short.class) {
                field.set(entity, (short) value);
            } else if (type == byte.class || type == Byte.class) {
                field.set(entity, (byte) value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fill(Cursor cursor, Field field, Object entity) {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        try {
            if (type == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (type == boolean.class || type == Boolean.class) {
                String text = cursor.getString(index);
                field.set(entity, "1".equals(text) || "true".equalsIgnoreCase(text));
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else {
                write(field, entity, cursor.getLong(index));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }
}
