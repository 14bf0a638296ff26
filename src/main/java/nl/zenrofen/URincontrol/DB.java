/*
 * Stores the app's two SQLite tables and turns them into timings, chart rows and a text export:
 * plassen holds one timestamped row per logged event with the minutes since the previous one, and
 * oefeningen holds one feedback row per day. The database opens writable in the constructor, and
 * every method uses that one handle. savePlassen and saveQuestion both call getMinutesFromLatest,
 * and the rows savePlassen writes are what getMinimalDifferenceFor, getTijden and dumpData read
 * back. Timestamps are fixed-width "yyyy-MM-dd HH:mm:ss" text, so text ordering and BETWEEN follow
 * time order.
 */
package nl.zenrofen.URincontrol;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DB extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public DB(Context c){
        super(c, "urincontrol", null, DATABASE_VERSION);
        db = this.getWritableDatabase();
    }

    private static final int DATABASE_VERSION = 1;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE plassen (timestamp VARCHAR,diff INTEGER)");
        db.execSQL("CREATE TABLE oefeningen (datum VARCHAR PRIMARY KEY NOT NULL, p1 INTEGER, p2 INTEGER, p3 VARCHAR)");
    }

    /**
     * Covers the 24 hours up to now: a call at 10:15 compares against rows from 10:15 the day
     * before up to 10:15 now. The text comparison works only because both bounds and the stored
     * values share the same zero-padded format.
     */
    public int getMinimalDifferenceFor(String date) {
        String range = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar now = Calendar.getInstance();
        range = format.format(now.getTime());

        now.add(Calendar.HOUR, -24);

        range = format.format(now.getTime()) + "\" AND \"" + range;

        int r = 0;
        // MIN with no GROUP BY always returns exactly one row, so the loop reads a single value.
        // Rows with diff 0 are left out, such as the first row ever logged.
        String query = "SELECT MIN(diff) as sec FROM plassen WHERE diff > 0 AND timestamp BETWEEN \"" + range + "\"";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                r = cursor.getInt(cursor.getColumnIndex("sec"));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return Math.abs(r);
    }

    /**
     * Finds the newest row by text order, which matches time order for this format. With an empty
     * table it measures from now, giving 0. Example: newest 09:00:00, now 10:30:59, so 5459
     * seconds, and integer division by 60 gives 90. Math.abs turns a stored time later than the
     * current clock into a positive distance, and a parse failure returns 0.
     */
    public int getMinutesFromLatest() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        String query = "SELECT timestamp FROM plassen ORDER BY timestamp DESC LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        String date = null;
        if (cursor.moveToFirst()) {
            do {

                date = cursor.getString(cursor.getColumnIndex("timestamp"));
            } while (cursor.moveToNext());

        }
        cursor.close();

        if(date == null) {
            date = getDateTime();
        }

        try {
            long start = format.parse(date).getTime()/1000;
            long now = new Date().getTime()/ 1000;

            return  Math.abs( Math.round((now -start)/60));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int savePlassen() {
        String datum = getDateTime();
        // This is read before the insert, so the new row stores the minutes since the previous
        // event rather than 0.
        int difference = getMinutesFromLatest();

        // The number is quoted, but the INTEGER column affinity stores it as an integer.
        String query = "INSERT INTO plassen (timestamp, diff) VALUES (\"" + datum + "\", \"" + difference + "\")";
        Log.d("urii", "saveplassen " + query);
        db.execSQL(query);
        return difference;
    }

    /**
     * Builds a plain-text export: each table gets a header block between "***" lines, then one
     * comma-separated line per row. p1 and p2 are read as integers, p3 as text.
     */
    public String dumpData() {
        StringBuilder sb = new StringBuilder();
        sb.append("***\n");
        sb.append("Table: oefeningen\n");
        sb.append("Columns: Datum,feedback1,feedback2,feedback3\n");
        sb.append("***\n");

        String query = "SELECT * FROM oefeningen";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()) {
            do {
                sb.append(cursor.getString(cursor.getColumnIndex("datum")));
                sb.append(",");
                sb.append(cursor.getInt(cursor.getColumnIndex("p1")));
                sb.append(",");
                sb.append(cursor.getInt(cursor.getColumnIndex("p2")));
                sb.append(",");
                sb.append(cursor.getString(cursor.getColumnIndex("p3")));
                sb.append("\n");

            } while(cursor.moveToNext());
        }
        cursor.close();

        sb.append("***\n");
        sb.append("Table: plassen\n");
        sb.append("Columns: Timestamp,diff\n");
        sb.append("***\n");

        String query2 = "SELECT * FROM plassen";
        Cursor cursor2 = db.rawQuery(query2, null);
        if(cursor2.moveToFirst()) {
            do {
                sb.append(cursor2.getString(cursor2.getColumnIndex("timestamp")));
                sb.append(",");
                sb.append(cursor2.getInt(cursor2.getColumnIndex("diff")));
                sb.append("\n");

            } while (cursor2.moveToNext());
        }
        sb.append("***\n");

        cursor2.close();

        return sb.toString();
    }


    /**
     * The key is the day alone (yyyy-MM-dd), so REPLACE overwrites an earlier save from the same
     * day instead of adding a row. The return value is the minutes since the last plassen entry
     * and does not depend on this insert.
     */
    public int saveQuestion(int feedback1, int feedback2, String feedback3) {
        String date = getDate();

        int difference = getMinutesFromLatest();

        String query = "REPLACE INTO oefeningen (datum, p1, p2, p3) VALUES (?, ?, ?, ?)";
        db.execSQL(query, new Object[] { date, feedback1, feedback2, feedback3 });
        return difference;
    }

    /**
     * Sums p1 per week number, 16 rows at a time from the given row offset.
     */
    public List<Data> getOefensessies(int offset) {
        List<Data> data = new ArrayList<Data>();
        // strftime('%W') gives the week of the year as text; getInt reads "07" as 7. OFFSET counts
        // week rows, so offset 16 returns the second page of 16 weeks.
        String query = "SELECT SUM(p1) AS cnt,  strftime('%W', datum) AS week FROM oefeningen GROUP BY week ORDER BY datum ASC LIMIT 16 OFFSET " + offset;


        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Data d = new Data();
                d.cnt = cursor.getInt(cursor.getColumnIndex("cnt"));
                d.week = cursor.getInt(cursor.getColumnIndex("week"));
                data.add(d);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return data;
    }


    /**
     * Same paging as getOefensessies, but it takes the highest p2 in each week instead of a sum.
     */
    public List<Data> getNiveaus(int offset) {
        List<Data> data = new ArrayList<Data>();
        String query = "SELECT MAX(p2) AS cnt,  strftime('%W', datum) AS week FROM oefeningen GROUP BY week ORDER BY datum ASC LIMIT 16 OFFSET  " + offset;


        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Data d = new Data();
                d.cnt = cursor.getInt(cursor.getColumnIndex("cnt"));
                d.week = cursor.getInt(cursor.getColumnIndex("week"));

                data.add(d);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return data;
    }

    /**
     * Shortest positive gap per calendar day, 77 days (11 weeks) at a time; the offset steps 7
     * rows for each unit of the offset.
     */
    public List<Data> getTijden(int offset) {
        List<Data> data = new ArrayList<Data>();
        // Only days with at least one positive gap become rows. Example: offset 2 skips 14 such
        // days and returns the next 77.
        String query = "SELECT MIN(diff) AS cnt, strftime('%Y-%m-%d', timestamp) AS day FROM plassen WHERE diff > 0 GROUP BY day ORDER BY day ASC LIMIT 77 OFFSET  " + 7 * offset;


        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Data d = new Data();
                d.cnt = cursor.getInt(cursor.getColumnIndex("cnt"));
                d.date = cursor.getString(cursor.getColumnIndex("day"));
                // Drops any day whose minimum reads as 0 or less.
                if(d.cnt > 0)
                    data.add(d);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return data;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
    }

    /**
     * This format is the one every plassen query compares and parses against.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
    /**
     * Day-only format used as the oefeningen key; strftime can read it for the week grouping.
     */
    private String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

}
