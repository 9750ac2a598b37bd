// Stand-in for LitePal (not served by any registry): stores models in the app's SQLite database
// "litepal.db", one table per model class (its simple name), one column per non-static,
// non-transient field declared by the class; rows are read back in insertion order.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static SQLiteDatabase db;

    /**
     * The database name is fixed in this stub, while LitePal takes the name and version from
     * assets/litepal.xml.
     */
    public static void initialize(Context context) {
        db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        List<Field> fields = table(modelClass);
        List<T> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + modelClass.getSimpleName() + "\" ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int i = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    if (type == int.class) field.setInt(row, cursor.getInt(i));
                    else if (type == long.class) field.setLong(row, cursor.getLong(i));
                    else if (type == boolean.class) field.setBoolean(row, cursor.getInt(i) != 0);
                    else if (type == double.class) field.setDouble(row, cursor.getDouble(i));
                    else if (type == float.class) field.setFloat(row, cursor.getFloat(i));
                    else field.set(row, cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public static int deleteAll(Class<?> modelClass) {
        table(modelClass);
        return db.delete("\"" + modelClass.getSimpleName() + "\"", "1", null);
    }

    /** Inserts the model as a new row (LitePalSupport.save()). */
    public static boolean insert(LitePalSupport model) {
        List<Field> fields = table(model.getClass());
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field field : fields) {
            columns.append(columns.length() == 0 ? "\"" : ",\"").append(field.getName()).append('"');
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        SQLiteStatement statement = db.compileStatement("INSERT INTO \"" + model.getClass().getSimpleName()
                + "\" (" + columns + ") VALUES (" + marks + ")");
        try {
            for (int i = 0; i < fields.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, fields.get(i).get(model));
            }
            return statement.executeInsert() != -1;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            statement.close();
        }
    }

    /** The model's column fields; creates its table when missing. */
    private static List<Field> table(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        StringBuilder columns = new StringBuilder();
        for (Field field : modelClass.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                field.setAccessible(true);
                fields.add(field);
                columns.append(columns.length() == 0 ? "\"" : ",\"").append(field.getName()).append('"');
            }
        }
        // The table made here has no id column and is never altered when the model's fields
        // change, unlike LitePal, which adds an id primary key and upgrades tables when the
        // configured version goes up.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + modelClass.getSimpleName() + "\" (" + columns + ")");
        return fields;
    }
}
