// Stand-in for the LitePal model base class: save/delete one row by its id.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.SQLException;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    /** 没有 id 时插入，有 id 时更新；未保存的关联模型先保存 */
    public boolean save() {
        try {
            ContentValues values = new ContentValues();
            for (Field f : LitePal.fields(getClass())) {
                String column = LitePal.column(f);
                Object v = f.get(this);
                if (v == null) values.putNull(column);
                else if (v instanceof LitePalSupport) {
                    LitePalSupport m = (LitePalSupport) v;
                    if (m.baseObjId <= 0 && !m.save()) return false;
                    values.put(column, m.baseObjId);
                } else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(column, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(column, ((Number) v).longValue());
                else values.put(column, v.toString());
            }
            String table = getClass().getSimpleName();
            if (baseObjId > 0) {
                return LitePal.getDatabase().update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            baseObjId = LitePal.getDatabase().insertOrThrow(table, null, values);
            return true;
        } catch (SQLException | IllegalAccessException e) {
            return false;
        }
    }

    /**
     * LitePal resets the id to 0 after deleting, but here baseObjId keeps its value, so a later
     * save() tries an update and returns false.
     */
    public int delete() {
        return LitePal.getDatabase().delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(baseObjId)});
    }
}
