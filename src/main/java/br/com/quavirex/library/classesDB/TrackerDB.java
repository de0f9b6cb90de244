/*
 * Static data-access helpers for the SQLite TRACKER table, where each row holds one value per
 * user, type code and day, with DATE kept as a "yyyy-MM-dd" string. Most methods get a handle from
 * BancoLocal.getInstance().db(), run one query or write, turn rows into Tracker, TrackerDay,
 * TrackerReport or TrackerConfig objects, and close the handle before returning. Writes call
 * BancoLocal.setChanged() after they commit. trackValue does one upsert and trackValues batches
 * several inside a transaction. lastTracker and storeTrackerType can work on a caller's open
 * handle and then leave it open. Errors are mostly logged and swallowed, so callers get empty
 * lists, null, 0 or false instead of exceptions.
 */
package br.com.quavirex.library.classesDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import br.com.quavirex.library.R;
import br.com.quavirex.library.classes.Label;
import br.com.quavirex.library.classes.Tracker;
import br.com.quavirex.library.classes.TrackerConfig;
import br.com.quavirex.library.classes.TrackerDay;
import br.com.quavirex.library.classes.TrackerListArray;
import br.com.quavirex.library.classes.TrackerListDay;
import br.com.quavirex.library.classes.TrackerReport;
import br.com.quavirex.library.classes.UNITS;
import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Log;
import br.com.zenlalor.edutils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Has no fields. Every method reads the TRACKER table's columns ID, USERID, DATE, VALUE, TYPE,
 * LABELID and TRACKER_TYPE by name.
 */
public class TrackerDB {

    /**
     * Returns the user's tracks grouped into one TrackerDay per calendar date, newest day first.
     * Rows arrive sorted by DATE descending, so all rows for one day are adjacent, and a new group
     * starts whenever a row's date differs from the previous row's. Given three matching rows, two
     * on one day and one on an earlier day, the result holds two TrackerDay entries of sizes 2 and
     * 1. On any exception the groups built so far are returned.
     */
    public static TrackerListDay List(int userid, int userunit, int tracker_type) {

        //Obter a lista de tracks
        TrackerDay trackerDay = null;
        TrackerListDay flista = new TrackerListDay();
        Calendar lastday = Calendar.getInstance();
        SQLiteDatabase db = BancoLocal.getInstance().db();
        Log.d(BancoLocal.context(), "TrackerListDay.List()", "tracker_type = " + String.valueOf(tracker_type));
        try {

            String sql;
            Cursor c;
            // Tracker.Tracker_All means no filter; any other value is matched against the stored
            // TRACKER_TYPE column.
            if (tracker_type != Tracker.Tracker_All) {
                sql = "Select *  from TRACKER where USERID =? and TRACKER_TYPE =? order by DATE desc";
                c = db.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(tracker_type)});
            } else {
                sql = "Select *  from TRACKER where USERID =? order by DATE desc";
                c = db.rawQuery(sql, new String[]{String.valueOf(userid)});

            }
            // The loop steps through exactly getCount() rows from the first one, so every path
            // through the body, including a skipped row, must call moveToNext to keep the cursor
            // in step with i.
            if (c != null) {
                c.moveToFirst();
                int count = c.getCount();

                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        // The config is rebuilt from the TYPE code and the user's unit for each
                        // row, and its _trackerID is checked again below. A row whose stored
                        // TRACKER_TYPE matched the SQL filter is still skipped if the config now
                        // maps its TYPE to another tracker id.
                        TrackerConfig tConfig =
                                TrackerConfig.get_trackerconfig(BancoLocal.context(),
                                        c.getString(c.getColumnIndex("TYPE")),
                                        userunit);
                        if (tracker_type != Tracker.Tracker_All) {
                            if (tConfig._trackerID != tracker_type) {
                                c.moveToNext();
                                continue;
                            }
                        }
                        // The first row that passes the filter opens the first group and seeds
                        // lastday with that row's date, so the comparison below puts the row in
                        // that group.
                        if (trackerDay == null) {
                            trackerDay = new TrackerDay();
                            flista.add(trackerDay);
                            lastday = Calendar.getInstance();
                            // DATE is parsed by position: for YYYY-MM-DD, characters 0-4 give the
                            // year, 5-7 the month and 8-10 the day. The month is reduced by one
                            // because Calendar months count from 0, so "03" becomes 2.
                            lastday.set(
                                    Integer.valueOf(c.getString(c.getColumnIndex("DATE"))
                                            .substring(0, 4)),
                                    Integer.valueOf(c.getString(c.getColumnIndex("DATE"))
                                            .substring(5, 7)) - 1,
                                    Integer.valueOf(c.getString(c.getColumnIndex("DATE"))
                                            .substring(8, 10)),
                                    0,
                                    0,
                                    0);
                        }
                        Tracker tracker = new Tracker();
                        tracker._id = c.getInt(c.getColumnIndex("ID"));
                        tracker._userid = c.getInt(c.getColumnIndex("USERID"));
                        Calendar dt = Calendar.getInstance();
                        dt.set(
                                Integer.valueOf(
                                        c.getString(c.getColumnIndex("DATE")).substring(0, 4)
                                )
                                , Integer.valueOf(
                                        c.getString(c.getColumnIndex("DATE"))
                                                .substring(5, 7)) - 1
                                ,
                                Integer.valueOf(c.getString(c.getColumnIndex("DATE"))
                                        .substring(8, 10)), 0, 0, 0);
                        // Clearing milliseconds, after the hour, minute and second were set to
                        // zero, makes _date exactly midnight local time, so trackers from the same
                        // stored day have equal Date values.
                        dt.set(Calendar.MILLISECOND, 0);
                        tracker._date = dt.getTime();
                        tracker._value = c.getDouble(c.getColumnIndex("VALUE"));
                        tracker._type = c.getString(c.getColumnIndex("TYPE"));
                        tracker._config = TrackerConfig.get_trackerconfig(BancoLocal.context(), tracker._type, userunit);
                        // A NULL LABELID leaves the Tracker's default _labelid untouched.
                        // trackValue stores 0, not NULL, when no label is given.
                        if (!c.isNull(c.getColumnIndex("LABELID")))
                            tracker._labelid = c.getInt(c.getColumnIndex("LABELID"));
                        // Only the day, month and year fields are compared. Time fields play no
                        // part, so the unreset milliseconds on the seeded lastday do not matter.
                        if (lastday.get(Calendar.DAY_OF_MONTH) == dt.get(Calendar.DAY_OF_MONTH) &&
                                (lastday.get(Calendar.MONTH) == dt.get(Calendar.MONTH)) &&
                                (lastday.get(Calendar.YEAR) == dt.get(Calendar.YEAR))) {
                            trackerDay.add(tracker);
                        } else {
                            trackerDay = new TrackerDay();
                            trackerDay.add(tracker);
                            flista.add(trackerDay);
                        }
                        // The current row's date becomes the reference for the next row. Because
                        // of the descending sort, a change of date always means a new, older
                        // group.
                        lastday = dt;
                        c.moveToNext();
                    }
                }

                c.close();
                // The handle is closed only on this path. Callers get a fresh handle from
                // BancoLocal on each call.
                db.close();
            }
        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao obter a lista de trackers:");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        Log.d(BancoLocal.context(), "TrackerListDay.List()", "tracker_type = " + String.valueOf(tracker_type) + " Count = " + String.valueOf(flista.size()));
        return flista;
    }

    /**
     * Removes the single row whose ID equals tracker._id. No other field of the Tracker is used.
     */
    public static void Delete(Tracker tracker) {
        try {

            SQLiteDatabase db = BancoLocal.getInstance().db();
            db.beginTransaction();
            try {
                db.execSQL("Delete from TRACKER where ID = " + String.valueOf(tracker._id));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
            // setChanged is reached only when the delete and its transaction finish without a
            // SQLException.
            BancoLocal.setChanged();
        } catch (SQLException ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao excluir o track:");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Removes the row for one user, one TYPE and one day.
     */
    public static void Delete(int userid, String type, Date date) {
        try {

            SQLiteDatabase db = BancoLocal.getInstance().db();
            db.beginTransaction();
            try {
                // The Date is formatted as yyyy-MM-dd to match the stored string exactly, so any
                // time of day in the argument is ignored.
                db.execSQL("Delete from TRACKER where USERID =" + String.valueOf(userid)
                        + " and DATE = '" + DateFormat.format("yyyy-MM-dd", date).toString() + "'"
                        + " and TYPE = ?", new Object[]{type});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
            BancoLocal.setChanged();
        } catch (SQLException ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao excluir o track:");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Upserts one value, keyed on user, TYPE and day, by trying an UPDATE first and inserting only
     * when no row matched. This keeps at most one row per key written by this method. Unlike most
     * methods here, a SQLException is logged and then rethrown to the caller.
     */
    public static void trackValue(int userid, String type, Date date, Double value, Label label) {
        try {
            SQLiteDatabase db = BancoLocal.getInstance().db();
            Log.d(BancoLocal.context(), "DB", "trackValue " + type + "...");
            int rowsaffected;
            ContentValues values = new ContentValues();
            values.put("DATE", DateFormat.format("yyyy-MM-dd", date).toString());
            values.put("USERID", userid);
            values.put("VALUE", value);
            values.put("TYPE", type);
            // With no label, LABELID is written as 0 rather than NULL. Readers that only check
            // isNull will then see a label id of 0.
            if (label != null)
                values.put("LABELID", label._id);
            else
                values.put("LABELID", 0);
            // Passing unit -1 fetches the config only to read its tracker id, which is stored with
            // the row so that TRACKER_TYPE filters in List and TrackerList can run in SQL.
            values.put("TRACKER_TYPE", TrackerConfig.get_trackerconfig(BancoLocal.context(), type, -1)._trackerID);
            // The WHERE clause uses the same formatted date string as the DATE value, so an
            // existing row for that day is overwritten with the new value, label and TRACKER_TYPE.
            rowsaffected = db.update("TRACKER",
                    values,
                    "DATE =? and TYPE=? and USERID=?",
                    new String[]{DateFormat.format("yyyy-MM-dd", date).toString(), type, String.valueOf(userid)});

            // insertOrThrow raises a SQLException on failure instead of returning -1, so an insert
            // error reaches the catch and is rethrown.
            if (rowsaffected == 0) {
                db.insertOrThrow("TRACKER", null, values);
            }
            // Inside trackValues' transaction the database stays open until that transaction ends.
            if (!db.inTransaction())
                db.close();
            BancoLocal.setChanged();
            Log.d(BancoLocal.context(), "DB", "trackValue " + type + "...Ok!");
        } catch (SQLException ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao trackValue " + type + ":");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }

    }

    /**
     * Returns the VALUE of the given TYPE only when that type has a row on the user's latest DATE
     * across all types. If the user's most recent day has no row of this type, or there are no
     * rows, the result is 0.0.
     */
    public static Double lastValue(int userid, String type) {
        Double last = 0.0;
        try {

            SQLiteDatabase db = BancoLocal.getInstance().db();

            // The subquery filters only by USERID, not TYPE, so it picks the user's overall latest
            // day. lastTracker filters its subquery by TYPE as well.
            String sql = "Select VALUE from TRACKER where DATE =(Select Max(DATE) DATE from TRACKER where USERID =?) and USERID =? and TYPE =? ";
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(userid), type});

            if (c != null) {

                c.moveToFirst();
                if (c.getCount() > 0) {
                    last = c.getDouble(c.getColumnIndex("VALUE"));
                }
            }
            c.close();
            db.close();

        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao obter o lastValue " + type + ":");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        return last;
    }

    /**
     * Returns the latest row of one TYPE for a user as a full Tracker, or null when there is none
     * or on error. The dbp argument may be null, in which case a handle is opened and closed here.
     * A non-null handle belongs to the caller and is left open.
     */
    public static Tracker lastTracker(SQLiteDatabase dbp, int userid, String type, int userunit) {
        Tracker last = null;
        SQLiteDatabase db = dbp;
        boolean instancedb = false;
        try {
            if (db == null) {
                db = BancoLocal.getInstance().db();
                instancedb = true;
            }
            // The subquery finds the latest DATE for this user and type, and the outer query
            // fetches that row. With several rows on that day, the first row returned is used.
            String sql = "Select * from TRACKER where DATE =(Select Max(DATE) DATE from TRACKER where USERID =? and TYPE =?) and USERID =? and TYPE =? ";
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userid), type, String.valueOf(userid), type});

            if (c != null) {

                c.moveToFirst();
                if (c.getCount() > 0) {
                    last = new Tracker();
                    last._id = c.getInt(c.getColumnIndex("ID"));
                    last._userid = c.getInt(c.getColumnIndex("USERID"));
                    Calendar dt = Calendar.getInstance();
                    dt.set(Integer.valueOf(c.getString(c.getColumnIndex("DATE")).substring(0, 4)),
                            Integer.valueOf(c.getString(c.getColumnIndex("DATE")).substring(5, 7)) - 1,
                            Integer.valueOf(c.getString(c.getColumnIndex("DATE")).substring(8, 10)),
                            0,
                            0,
                            0);
                    dt.set(Calendar.MILLISECOND, 0);
                    last._date = dt.getTime();
                    last._value = c.getDouble(c.getColumnIndex("VALUE"));
                    last._type = c.getString(c.getColumnIndex("TYPE"));
                    if (!c.isNull(c.getColumnIndex("LABELID")))
                        last._labelid = c.getInt(c.getColumnIndex("LABELID"));
                    last._config = TrackerConfig.get_trackerconfig(BancoLocal.context()
                            , c.getString(c.getColumnIndex("TYPE")),
                            userunit);
                }
            }
            c.close();
            // Closing a caller's handle here would invalidate the cursor TrackerRepostList is
            // still iterating on that same handle.
            if (instancedb) {
                db.close();
            }

        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao obter o lastTracker " + type + ":");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        return last;
    }
    /**
     * Deletes every TYPE the user tracked on one day. The date is formatted the same way as in
     * Delete(int, String, Date).
     */
    public static void DeleteAllEntries(int userid, Date date) {
        try {

            SQLiteDatabase db = BancoLocal.getInstance().db();
            db.beginTransaction();
            try {
                db.execSQL("Delete from TRACKER where USERID =" + String.valueOf(userid)
                        + " and DATE = '" + DateFormat.format("yyyy-MM-dd", date).toString() + "'");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
            BancoLocal.setChanged();
        } catch (SQLException ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao excluir todos os tracks do dia:");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
    }


    /**
     * Saves every tracker of a day by calling trackValue once per tracker inside one transaction.
     * The selectedlabel is applied to all of them, replacing any label each Tracker carries.
     * trackValue keeps its handle open while a transaction is active, and this method closes it
     * after endTransaction.
     */
    public static void trackValues(int userid, TrackerDay trackerDay, Label selectedlabel) {
        //salva os trackValue
        try {
            SQLiteDatabase db = BancoLocal.getInstance().db();

            db.beginTransaction();
            try {
                // If trackValue rethrows, the loop stops, setTransactionSuccessful is skipped, and
                // endTransaction then ends the transaction as a rollback. The exception is logged
                // by the catch below.
                for (Tracker tracker :
                        trackerDay) {

                    trackValue(userid, tracker._type, tracker._date, tracker._value, selectedlabel);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
            BancoLocal.setChanged();

        } catch (SQLException ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao salvar todos os tracks do dia:");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
    }


    /**
     * Rescales every stored weight (TYPE "W") of a user in place when the unit system changes. The
     * unit argument is the target system: METRIC divides by 2.2 (110 becomes 50) and IMPERIAL
     * multiplies by 2.2 (50 becomes 110).
     */
    public static void convertWeighttracks(int userid, int unit) {

        try {

            String formula = null;
            SQLiteDatabase db = BancoLocal.getInstance().db();
            db.beginTransaction();
            try {
                switch (unit) {
                    case UNITS.METRIC_UNITS:
                        formula = "VALUE = VALUE / 2.2";
                        break;
                    case UNITS.IMPERIAL_UNITS:
                        formula = "VALUE = VALUE * 2.2";
                        break;
                }
                // The factor is exactly 2.2, so repeated switches between systems can drift in the
                // last decimals, since VALUE is stored as a double.
                db.execSQL("Update TRACKER set " + formula + " where USERID =" + String.valueOf(userid) + " and TYPE =?", new String[]{"W"});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
            BancoLocal.setChanged();
        } catch (SQLException ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao converter weight:");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Reports whether the user has any row of the given TYPE.
     */
    public static boolean hastrackvalue(int userid, String type) {

        boolean has = false;
        try {


            String sql = "Select Count(*) Total  from TRACKER where USERID =? and TYPE =? ";
            SQLiteDatabase db = BancoLocal.getInstance().db();
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userid), type});

            if (c != null) {

                // COUNT(*) always yields one row, even for zero matches, so moveToFirst positions
                // on a valid row here.
                c.moveToFirst();
                if (c.getInt(c.getColumnIndex("Total")) > 0)
                    has = true;
                else
                    has = false;

            }
            c.close();
            db.close();

        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao hastrackvalue " + type + ":");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        return has;

    }

    /**
     * Counts the rows of every user in TRACKER. It returns 0 on error as well as for an empty
     * table.
     */
    public static int recordcount() {

        int records = 0;
        try {


            String sql = "Select Count(*) Total  from TRACKER ";
            SQLiteDatabase db = BancoLocal.getInstance().db();
            Cursor c = db.rawQuery(sql, null);

            if (c != null) {

                c.moveToFirst();

                records = c.getInt(c.getColumnIndex("Total"));


            }
            c.close();
            db.close();

            Log.d(BancoLocal.context(), "DB", "RecordCount: " + String.valueOf(records));

        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao recordcount");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        return records;

    }

    /**
     * Deletes all rows of a user across every date and type in one transaction.
     */
    public static void DeleteAllEntries(int userid) {
        try {

            SQLiteDatabase db = BancoLocal.getInstance().db();
            db.beginTransaction();
            try {
                db.execSQL("Delete from TRACKER where USERID =" + String.valueOf(userid));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }


            BancoLocal.setChanged();
        } catch (SQLException ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao excluir todos os tracks do usuario:");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Same count as recordcount but limited to one user. Here userid is concatenated into the SQL
     * instead of bound.
     */
    public static int recordcountbyuser(int userid) {

        int records = 0;
        try {


            String sql = "Select Count(*) Total  from TRACKER where USERID =" + String.valueOf(userid);
            SQLiteDatabase db = BancoLocal.getInstance().db();
            Cursor c = db.rawQuery(sql, null);

            if (c != null) {

                c.moveToFirst();

                records = c.getInt(c.getColumnIndex("Total"));


            }
            c.close();
            db.close();

            Log.e(BancoLocal.context(), "DB", "RecordCount: " + String.valueOf(records));

        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao recordcountbyuser");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        return records;

    }

    /**
     * Builds the same rows and filters as List, as one flat list in descending DATE order without
     * grouping by day. The TrackerConfig computed for filtering is also stored in _config.
     */
    public static TrackerListArray TrackerList(int userid, int userunit, int tracker_type) {

        //Obter a lista de tracks
        TrackerListArray flista = new TrackerListArray();
        Log.d(BancoLocal.context(), "TrackerList()", "tracker_type = " + String.valueOf(tracker_type));
        try {
            SQLiteDatabase db = BancoLocal.getInstance().db();
            String sql;
            Cursor c;
            if (tracker_type != Tracker.Tracker_All) {
                sql = "Select *  from TRACKER where USERID =? and TRACKER_TYPE =? order by DATE desc";
                c = db.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(tracker_type)});
            } else {
                sql = "Select *  from TRACKER where USERID =? order by DATE desc";
                c = db.rawQuery(sql, new String[]{String.valueOf(userid)});

            }
            if (c != null) {

                c.moveToFirst();
                int count = c.getCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        TrackerConfig tConfig =
                                TrackerConfig.get_trackerconfig(BancoLocal.context(),
                                        c.getString(c.getColumnIndex("TYPE")),
                                        userunit);
                        // Second filter on the freshly computed tracker id. A skipped row must
                        // still advance the cursor so the count loop stays aligned.
                        if (tracker_type != Tracker.Tracker_All)
                            if (tConfig._trackerID != tracker_type) {
                                c.moveToNext();
                                continue;
                            }

                        Tracker tracker = new Tracker();
                        tracker._id = c.getInt(c.getColumnIndex("ID"));
                        tracker._userid = c.getInt(c.getColumnIndex("USERID"));
                        Calendar dt = Calendar.getInstance();
                        dt.set(Integer.valueOf(c.getString(c.getColumnIndex("DATE")).substring(0, 4)),
                                Integer.valueOf(c.getString(c.getColumnIndex("DATE")).substring(5, 7)) - 1,
                                Integer.valueOf(c.getString(c.getColumnIndex("DATE")).substring(8, 10)),
                                0,
                                0,
                                0);
                        dt.set(Calendar.MILLISECOND, 0);
                        tracker._date = dt.getTime();
                        tracker._value = c.getDouble(c.getColumnIndex("VALUE"));
                        tracker._type = c.getString(c.getColumnIndex("TYPE"));
                        tracker._config = tConfig;
                        if (!c.isNull(c.getColumnIndex("LABELID")))
                            tracker._labelid = c.getInt(c.getColumnIndex("LABELID"));
                        flista.add(tracker);
                        c.moveToNext();
                    }
                }

                c.close();
                db.close();
            }
        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao obter a lista de trackers (TrackerList):");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        Log.d(BancoLocal.context(), "TrackerListt()", "tracker_type = " + String.valueOf(tracker_type) + " Count = " + String.valueOf(flista.size()));
        return flista;
    }

    /**
     * Returns one type's rows from lastdate's day onward, oldest first. Ascending order is used
     * here where List and TrackerList sort newest first.
     */
    public static TrackerListArray TrackerListbyTime(int userid, int userunit, String type, Calendar lastdate) {

        //Obter a lista de tracks
        TrackerListArray flista = new TrackerListArray();
        try {

            SQLiteDatabase db = BancoLocal.getInstance().db();

            String sql;
            Cursor c;
            // The code "Wd" selects rows of both "W" and "BF" types together. Any other type is
            // matched exactly.
            if (TextUtils.equals(type, "Wd")) {
                // lastdate is cut to its yyyy-MM-dd text and compared as a string. This matches
                // chronological order because the format is fixed-width and zero-padded, and >=
                // includes lastdate's own day.
                sql = "Select *  from TRACKER where USERID =?  and ( TYPE =? or TYPE =? ) and DATE >= '" + DateFormat.format("yyyy-MM-dd", lastdate.getTime()).toString() + "' order by DATE";
                c = db.rawQuery(sql, new String[]{String.valueOf(userid), "W","BF"});
            } else {
                sql = "Select *  from TRACKER where USERID =?  and TYPE =? and DATE >= '" + DateFormat.format("yyyy-MM-dd", lastdate.getTime()).toString() + "' order by DATE";
                c = db.rawQuery(sql, new String[]{String.valueOf(userid), type});
            }


            if (c != null) {

                c.moveToFirst();
                int count = c.getCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        TrackerConfig tConfig =
                                TrackerConfig.get_trackerconfig(BancoLocal.context(),
                                        c.getString(c.getColumnIndex("TYPE")),
                                        userunit);
                        Tracker tracker = new Tracker();
                        tracker._id = c.getInt(c.getColumnIndex("ID"));
                        tracker._userid = c.getInt(c.getColumnIndex("USERID"));
                        Calendar dt = Calendar.getInstance();
                        dt.set(
                                Integer.valueOf(
                                        c.getString(c.getColumnIndex("DATE")).substring(0, 4)
                                )
                                , Integer.valueOf(
                                        c.getString(c.getColumnIndex("DATE"))
                                                .substring(5, 7)) - 1
                                ,
                                Integer.valueOf(c.getString(c.getColumnIndex("DATE"))
                                        .substring(8, 10)), 0, 0, 0);
                        dt.set(Calendar.MILLISECOND, 0);
                        tracker._date = dt.getTime();
                        tracker._value = c.getDouble(c.getColumnIndex("VALUE"));
                        tracker._type = c.getString(c.getColumnIndex("TYPE"));
                        tracker._config = tConfig;
                        if (!c.isNull(c.getColumnIndex("LABELID")))
                            tracker._labelid = c.getInt(c.getColumnIndex("LABELID"));
                        flista.add(tracker);
                        c.moveToNext();
                    }
                }

                c.close();
                db.close();
            }
        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao obter a lista de trackers (TrackerListbyTime):");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        return flista;
    }

    /**
     * Returns one TrackerConfig per TYPE the user has tracked, most-used type first by row count.
     * Types with equal counts come in no fixed order.
     */
    public static ArrayList<TrackerConfig> TrackerConfigListbyUse(int userid, int userunit) {

        //Obter as configs dos trackers, ordenadas por uso
        ArrayList<TrackerConfig> flista = new ArrayList<>();
        try {
            SQLiteDatabase db = BancoLocal.getInstance().db();
            // Column 0 of each result row is the TYPE code and column 1 the count. The loop reads
            // only column 0.
            String sql = "Select Tracker.[TYPE] , Count(*) Total  from TRACKER where USERID =?  group by TRACKER.[TYPE] order by Total desc";
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userid)});

            if (c != null) {

                c.moveToFirst();
                int count = c.getCount();
                Log.d(BancoLocal.context(), "DB", "TrackerConfigListbyUse: " + String.valueOf(count));
                if (count > 0) {
                    // Runs from 1 to count, so it makes exactly count passes, one per grouped
                    // type.
                    for (int i = 1; i <= count; i++) {
                        Log.d(BancoLocal.context(), "DB", "TrackerConfigListbyUse: " + c.getString(0));
                        TrackerConfig tConfig =
                                TrackerConfig.get_trackerconfig(BancoLocal.context(),
                                        c.getString(0),
                                        userunit);
                        flista.add(tConfig);
                        c.moveToNext();
                    }
                }

                c.close();
                db.close();
            }
        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao obter a lista de trackersConfigs (TrackerConfigListbyUse):");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        return flista;
    }

    /**
     * Loads one row by primary key, or returns null when no row has that ID or on error.
     */
    public static Tracker getTrackerbyID(int trackerid, int userunit) {

        Tracker tracker = null;
        try {


            String sql = "Select * from TRACKER where ID =?";
            SQLiteDatabase db = BancoLocal.getInstance().db();
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(trackerid)});

            if (c != null) {

                c.moveToFirst();
                if (c.getCount() > 0) {
                    tracker = new Tracker();

                    tracker._id = c.getInt(c.getColumnIndex("ID"));
                    tracker._userid = c.getInt(c.getColumnIndex("USERID"));
                    Calendar dt = Calendar.getInstance();
                    dt.set(Integer.valueOf(c.getString(c.getColumnIndex("DATE")).substring(0, 4)),
                            Integer.valueOf(c.getString(c.getColumnIndex("DATE")).substring(5, 7)) - 1,
                            Integer.valueOf(c.getString(c.getColumnIndex("DATE")).substring(8, 10)),
                            0,
                            0,
                            0);
                    dt.set(Calendar.MILLISECOND, 0);
                    tracker._date = dt.getTime();
                    tracker._value = c.getDouble(c.getColumnIndex("VALUE"));
                    tracker._type = c.getString(c.getColumnIndex("TYPE"));
                    if (!c.isNull(c.getColumnIndex("LABELID")))
                        tracker._labelid = c.getInt(c.getColumnIndex("LABELID"));
                    tracker._config = TrackerConfig.get_trackerconfig(BancoLocal.context()
                            , c.getString(c.getColumnIndex("TYPE")),
                            userunit);

                }
            }
            c.close();
            db.close();

        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao obter o Tracker");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        return tracker;
    }

    /**
     * Builds one TrackerReport per TYPE the user tracked, with its row count and latest Tracker,
     * ordered by count descending.
     */
    public static ArrayList<TrackerReport> TrackerRepostList(int userid, int user_userunit) {

        //Obter a lista de trackers
        ArrayList<TrackerReport> flista = new ArrayList<>();
        try {
            SQLiteDatabase db = BancoLocal.getInstance().db();
            String sql = "Select Tracker.[TYPE] , Count(*) Total  from TRACKER where USERID =?  group by TRACKER.[TYPE] order by Total desc";
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userid)});

            if (c != null) {

                c.moveToFirst();
                int count = c.getCount();

                Log.d(BancoLocal.context(), "DB", "TrackerRepostList: " + String.valueOf(count));
                if (count > 0) {
                    for (int i = 1; i <= count; i++) {
                        Log.d(BancoLocal.context(), "DB", "TrackerRepostList: " + c.getString(0) + " Total: " + c.getString(1));
                        TrackerReport report = new TrackerReport();
                        report._type = c.getString(0);
                        report._config = TrackerConfig.get_trackerconfig(
                                BancoLocal.context(), c.getString(0), user_userunit);
                        report._count = c.getInt(1);

                        // The open handle is passed down so that lastTracker runs on it and does
                        // not close it while this cursor is still being read.
                        report._lasttracker = lastTracker(db, userid,
                                c.getString(0), user_userunit);

                        flista.add(report);
                        c.moveToNext();


                    }
                }

                c.close();
                // The shared handle is closed only after every report, including each lastTracker
                // query, is done.
                db.close();
            }
        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao obter a lista de TrackerReport (TrackerRepostList):");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }

        return flista;
    }

    /**
     * Writes all of a user's rows, newest first, to a semicolon-separated file and returns true
     * only when the whole write finished without an exception.
     */
    public static boolean exportAllDatatoCSV(int userid) {

        boolean exportOK = false;
        Log.d(BancoLocal.context(), "exportAllDatatoCSV()", "userid = " + String.valueOf(userid));

        try {
            // The file goes to a folder named after the app under the external storage root, and
            // any earlier export of the same name is deleted first so the file starts empty.
            File myFile = new File(Environment.getExternalStorageDirectory() + "/"
                    + Util.getAppName(BancoLocal.context()) + "/BHF_TRACKER.csv");
            if (myFile.exists())
                myFile.delete();
            myFile.getParentFile().mkdirs();
            myFile.createNewFile();

            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);


            // The header uses localized column titles, and the first one is marked with the
            // (YYYY-MM-DD) pattern that the raw DATE strings below follow.
            myOutWriter.append(BancoLocal.context().getString(R.string.Date) + "(YYYY-MM-DD)"
                    + ";" + BancoLocal.context().getString(R.string.Type) + ";" +
                    BancoLocal.context().getString(R.string.Item) + ";" +
                    BancoLocal.context().getString(R.string.Value) + ";" +
                    BancoLocal.context().getString(R.string.Label));
            myOutWriter.append("\n");
            SQLiteDatabase db = BancoLocal.getInstance().db();
            String sql = "Select *  from TRACKER where USERID =? order by DATE desc";
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userid)});
            if (c != null) {
                c.moveToFirst();
                int count = c.getCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        String date = c.getString(c.getColumnIndex("DATE"));
                        // User.get_userunit is called again for every row to build the title and
                        // unit text for that row's TYPE.
                        TrackerConfig tConfig = TrackerConfig.get_trackerconfig(
                                BancoLocal.context(),
                                c.getString(c.getColumnIndex("TYPE")),
                                User.get_userunit(userid));

                        String type = c.getString(c.getColumnIndex("TYPE"));
                        String item = tConfig._title + " (" + tConfig._unit + ")";
                        String value = c.getString(c.getColumnIndex("VALUE"));
                        String label = "";
                        // Only NULL LABELID gives an empty label column. Other ids, including the
                        // 0 that trackValue writes when no label is given, are looked up through
                        // Label.getDescription.
                        if (!c.isNull(c.getColumnIndex("LABELID"))) {
                            label = Label.getDescription(c.getInt(c.getColumnIndex("LABELID")));
                        }

                        myOutWriter.append(date
                                + ";" + type + ";" + item + ";" +
                                value + ";" +
                                label);
                        myOutWriter.append("\n");
                        c.moveToNext();
                    }
                }
                c.close();
                db.close();
                Log.d(BancoLocal.context(), "exportAllDatatoCSV()", "userid = " + String.valueOf(userid) + " Count = " + String.valueOf(count));
            }

            myOutWriter.close();
            fOut.close();
            // Reached even when the query returned no rows, so an export with only the header line
            // still counts as success.
            exportOK = true;
        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao exportar dados do usuario (exportAllDatatoCSV):");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }


        return exportOK;
    }

    /**
     * Fills TRACKER_TYPE for every row of every user from each TYPE's config tracker id. It works
     * on the caller's handle and leaves it open.
     */
    public static void storeTrackerType(SQLiteDatabase db) {
        Log.d(BancoLocal.context(), "storeTrackerType()", "starting...");
        try {
            // Grouping by TYPE gives one pass per distinct type code, so each update touches all
            // rows of one type at once.
            String sql = "Select Tracker.[TYPE] , Count(*) Total  from TRACKER  group by TRACKER.[TYPE] ";
            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                c.moveToFirst();
                int count = c.getCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        // Unit -1 matches what trackValue uses, so the backfilled TRACKER_TYPE
                        // agrees with the values it writes.
                        TrackerConfig tConfig = TrackerConfig.get_trackerconfig(BancoLocal.context(),
                                c.getString(c.getColumnIndex("TYPE")), -1);
                        // Each type's update commits in its own transaction while the grouping
                        // cursor stays open on the same handle. An exception stops the loop, but
                        // types already done stay committed.
                        db.beginTransaction();
                        try {
                            ContentValues values = new ContentValues();
                            values.put("TRACKER_TYPE", tConfig._trackerID);
                            db.update("TRACKER", values, "TYPE =?", new String[]{c.getString(c.getColumnIndex("TYPE"))});
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        c.moveToNext();
                    }
                }
                // Only the cursor is closed, because the handle belongs to the caller.
                c.close();
            }
        } catch (Exception ex) {
            Log.e(BancoLocal.context(), "DB", "Erro ao executar storeTrackerType:");
            Log.e(BancoLocal.context(), "DB", ex.getMessage());
            ex.printStackTrace();
        }
        Log.d(BancoLocal.context(), "storeTrackerType()", "finished...");
    }
}
