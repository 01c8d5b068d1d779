// Stand-in for the LitePal ORM entry point: opens the database named in assets/litepal.xml and runs queries.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePal {
    private static SQLiteDatabase db;

    /**
     * LitePal itself only keeps the context and opens the database lazily on first use, but this
     * opens it and creates every mapped table at once, closing any database left by an earlier
     * call.
     */
    public static void initialize(Context context) {
        if (db != null) {
            db.close();
            db = null;
        }
        String name = null;
        List<String> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("dbname".equals(p.getName())) name = p.getAttributeValue(null, "value");
                else if ("mapping".equals(p.getName())) mappings.add(p.getAttributeValue(null, "class"));
            }
            // The version element of litepal.xml is never read and no upgrade runs, so CREATE
            // TABLE IF NOT EXISTS leaves an existing table as it is, whereas LitePal alters tables
            // to match the models when the version rises.
            SQLiteDatabase database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            for (String mapping : mappings) {
                Class<?> type = Class.forName(mapping);
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName())
                        .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : fields(type)) {
                    Class<?> t = f.getType();
                    sql.append(", ").append(column(f)).append(t == String.class || t == char.class || t == Character.class ? " TEXT"
                            : t == float.class || t == double.class || t == Float.class || t == Double.class ? " REAL" : " INTEGER");
                    Column c = f.getAnnotation(Column.class);
                    // Only the unique flag of @Column is applied here, while LitePal also honors
                    // its nullable, defaultValue and ignore settings.
                    if (c != null && c.unique()) sql.append(" UNIQUE");
                }
                database.execSQL(sql.append(')').toString());
            }
            db = database;
        } catch (Exception e) {
            throw new IllegalStateException("LitePal 初始化失败", e);
        }
    }

    public static SQLiteDatabase getDatabase() {
        if (db == null) throw new IllegalStateException("LitePal 未初始化");
        return db;
    }

    /** 存成列的字段：基本类型、包装类、String 和关联模型（List 等不存） */
    public static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (f.isSynthetic() || Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Character.class
                        || t == String.class || LitePalSupport.class.isAssignableFrom(t)) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** 关联模型存为 "<类名小写>_id"，其余用字段名 */
    public static String column(Field f) {
        return LitePalSupport.class.isAssignableFrom(f.getType()) ? f.getType().getSimpleName().toLowerCase() + "_id" : f.getName();
    }

    /** 第一个条件是 WHERE 子句，其余是它的参数 */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static class Query {
        private final String[] conditions;
        private String order;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public Query order(String order) {
            this.order = order;
            return this;
        }

        public <T> List<T> find(Class<T> type) {
            String where = conditions.length > 0 ? conditions[0] : null;
            String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
            List<T> list = new ArrayList<>();
            try (Cursor c = getDatabase().query(type.getSimpleName(), null, where, args, null, null, order)) {
                List<Field> fields = fields(type);
                Field idField = LitePalSupport.class.getDeclaredField("baseObjId");
                idField.setAccessible(true);
                java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                while (c.moveToNext()) {
                    T item = ctor.newInstance();
                    for (Field f : fields) {
                        int i = c.getColumnIndex(f.getName());
                        if (i >= 0 && !c.isNull(i)) f.set(item, read(c, i, f.getType()));
                    }
                    idField.setLong(item, c.getLong(c.getColumnIndex("id")));
                    list.add(item);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        private static Object read(Cursor c, int i, Class<?> t) {
            if (t == String.class) return c.getString(i);
            if (t == int.class || t == Integer.class) return c.getInt(i);
            if (t == long.class || t == Long.class) return c.getLong(i);
            if (t == short.class || t == Short.class) return c.getShort(i);
            if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
            if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
            if (t == float.class || t == Float.class) return c.getFloat(i);
            if (t == double.class || t == Double.class) return c.getDouble(i);
            return c.getString(i).charAt(0);
        }
    }
}
