/*
 * Static helpers that map User objects to and from the USERS table of the SQLite database returned
 * by BancoLocal.getInstance().db(). Persistir chooses insert or update by whether the user's id is
 * zero and runs the write in a transaction. Excluir removes the user row and its TRACKER rows in
 * one transaction. Both write paths call BancoLocal.setChanged() only after the transaction
 * succeeds. Read methods build values from cursor rows, parsing BIRTHDATE from the yyyy-MM-dd text
 * the writers store, and all except Count log failures and return a default instead of throwing.
 */
package br.com.quavirex.library.classesDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.Log;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds no state: every member is static and each call fetches the database handle from BancoLocal
 * again.
 */
public class UserDB
{
  /**
   * An id of 0 means the user was never stored, so it is inserted and Inserir writes the new ID
   * back into user._id; any other id updates the row with that ID. Inserir and Atualizar rethrow
   * SQLException, so the transaction is rolled back, setChanged is skipped, and the error is
   * logged here without reaching the caller.
   */
  @SuppressWarnings("ConstantConditions")
  public static void Persistir(User user)
  {
    try {
      SQLiteDatabase db = BancoLocal.getInstance().db();

      db.beginTransaction();
      try {
        if (user._id == 0)
          Inserir(user);
        else
          Atualizar(user);
        // Reached only when the write returned normally; endTransaction in the finally block then
        // commits, and without this mark it rolls back.
        db.setTransactionSuccessful();
      }
      finally {
        db.endTransaction();
      }
      BancoLocal.setChanged();
    }
    catch (android.database.SQLException e) {
      Log.e(BancoLocal.context(),"DB","Erro ao persistir o usuario:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
    }
  }
  /**
   * Rewrites every editable column of the row whose ID equals user._id, passing the id as a bound
   * argument. It uses the same column set as Inserir. It rethrows so that Persistir's transaction
   * is not marked successful.
   */
  private static void Atualizar(User user)
  {
    try {
      Log.d(BancoLocal.context(),"DB","Atualizando usu·rio...");
      ContentValues values = new ContentValues();
      // Stores the birthdate as fixed-width text, for example 5 March 1990 becomes "1990-03-05".
      // Instanciar and List slice this text by character position, so the format must stay the
      // same.
      values.put("BIRTHDATE",DateFormat.format("yyyy-MM-dd",user._birthdate).toString());
      values.put("HEIGHT",user._height);
      values.put("NAME",user._name);
      values.put("USERUNIT",user._userunit);
      values.put("SEX",user._sex);
      values.put("GOAL_WEIGHT",user._goalweight);
      values.put("GOAL_BODYFAT",user._goalbodyfatperc);
      String[] args = new String[1];
      args[0] = String.valueOf(user._id);
      BancoLocal.getInstance().db().update("USERS",values,"ID =? ",args);
      Log.d(BancoLocal.context(),"DB","Atualizando usu·rio...Ok!");
    }
    catch (android.database.SQLException e) {
      Log.e(BancoLocal.context(),"DB","Erro ao atualizar o usu·rio:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
      throw e;
    }
  }
  /**
   * insertOrThrow returns the new rowid or throws on failure. The row is read back by RowID to
   * copy its ID column into user._id, so the next Persistir on this object updates the row instead
   * of inserting it again.
   */
  private static void Inserir(User user)
  {
    try {
      Log.d(BancoLocal.context(),"DB","Inserindo usu·rio...");
      ContentValues values = new ContentValues();
      values.put("BIRTHDATE",DateFormat.format("yyyy-MM-dd",user._birthdate).toString());
      values.put("HEIGHT",user._height);
      values.put("NAME",user._name);
      values.put("USERUNIT",user._userunit);
      values.put("SEX",user._sex);
      values.put("GOAL_WEIGHT",user._goalweight);
      values.put("GOAL_BODYFAT",user._goalbodyfatperc);
      long rowid = BancoLocal.getInstance().db().insertOrThrow("USERS",null,values);
      String sql = "Select * from USERS where RowID = " + String.valueOf(rowid);
      Cursor c = BancoLocal.getInstance().db().rawQuery(sql,null);
      if ((c != null)) {
        // The query matches a single rowid, so moving to the last row positions the cursor on that
        // row.
        c.moveToLast();
        user._id = c.getInt(c.getColumnIndex("ID"));
      }
      c.close();
      Log.d(BancoLocal.context(),"DB","Inserindo usu·rio...Ok!");
    }
    catch (android.database.SQLException e) {
      Log.e(BancoLocal.context(),"DB","Erro ao inserir o usu·rio:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Deletes the user row and the TRACKER rows with the same USERID in one transaction, so both
   * deletions are kept or neither is. Failures are logged and not rethrown. setChanged is called
   * only after success.
   */
  @SuppressWarnings("ConstantConditions")
  public static void Excluir(User user)
  {
    try {
      BancoLocal.getInstance().db().beginTransaction();
      try {
        String sql = "Delete from USERS where ID = " + String.valueOf(user._id);
        BancoLocal.getInstance().db().execSQL(sql);
        sql = "Delete from TRACKER where USERID = " + String.valueOf(user._id);
        BancoLocal.getInstance().db().execSQL(sql);
        BancoLocal.getInstance().db().setTransactionSuccessful();
      }
      finally {
        BancoLocal.getInstance().db().endTransaction();
      }
      BancoLocal.setChanged();
    }
    catch (android.database.SQLException e) {
      Log.e(BancoLocal.context(),"DB","Erro ao excluir o usu·rio:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Returns null when no row has the given id or when reading the row fails.
   */
  @SuppressWarnings("ConstantConditions")
  public static User Instanciar(int _id)
  {
    User user = null;
    try {
      String sql = "Select * from USERS where ID =? ";
      String[] args = new String[1];
      args[0] = String.valueOf(_id);
      Cursor c = BancoLocal.getInstance().db().rawQuery(sql,args);
      if ((c != null)) {
        c.moveToFirst();
        if (c.getCount() > 0) {
          user = new User();
          user._id = c.getInt(c.getColumnIndex("ID"));
          Calendar dt = Calendar.getInstance();
          // Slices BIRTHDATE by position: "1990-03-05" gives year 1990, month 3−1=2 because
          // Calendar months start at zero (so March), and day 5. set(y,m,d) changes only the date
          // fields, so the time of day stays at the moment getInstance was called.
          dt.set(
              Integer.valueOf(c.getString(c.getColumnIndex("BIRTHDATE")).substring(0, 4)),
              Integer.valueOf(c.getString(c.getColumnIndex("BIRTHDATE")).substring(5, 7)) - 1,
              Integer.valueOf(c.getString(c.getColumnIndex("BIRTHDATE")).substring(8, 10)));
          user._birthdate = dt.getTime();
          user._height = c.getDouble(c.getColumnIndex("HEIGHT"));
          user._name = c.getString(c.getColumnIndex("NAME"));
          user._userunit = c.getInt(c.getColumnIndex("USERUNIT"));
          user._sex = c.getString(c.getColumnIndex("SEX"));
          user._goalweight = c.getDouble(c.getColumnIndex("GOAL_WEIGHT"));
          user._goalbodyfatperc = c.getDouble(c.getColumnIndex("GOAL_BODYFAT"));
        }
      }
      c.close();
    }
    catch (Exception e) {
      Log.e(BancoLocal.context(),"DB","Erro ao instanciar o usu·rio:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
    }
    return user;
  }

  // Returns the given id if such a user exists, otherwise the smallest user id.
  @SuppressWarnings("ConstantConditions")
  public static int ValidaIDOuRetornaoMenor(int _id)
  {
    // Stays 0 when either query throws.
    int userid = 0;
    try {
      String sql = "Select Count(*) Total from USERS where ID =? ";
      String[] args = new String[1];
      args[0] = String.valueOf(_id);
      Cursor c = BancoLocal.getInstance().db().rawQuery(sql,args);
      if ((c != null)) {
        c.moveToFirst();
        // A count of exactly 1 confirms the requested id. Otherwise the method falls back to the
        // smallest ID in the table. For example, with ids 3 and 7 a request for 5 returns 3.
        if (c.getInt(c.getColumnIndex("Total")) == 1)
          userid = _id;
        else {
          String sql1 = "Select Min(ID) ID from USERS";
          Cursor d = BancoLocal.getInstance().db().rawQuery(sql1,null);
          if ((d != null)) {
            d.moveToFirst();
            userid = d.getInt(d.getColumnIndex("ID"));
          }
          d.close();
        }
      }
      c.close();
    }
    catch (Exception e) {
      Log.e(BancoLocal.context(),"DB","Erro ao validar o id do usuario:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
    }
    return userid;
  }

  /**
   * Returns true when a row with a different ID already has this name, compared case-insensitively
   * by lowering both sides. Passing the user's own id excludes their row: renaming user 4 to "Ana"
   * while user 4 is already "ana" returns false.
   */
  @SuppressWarnings("ConstantConditions")
  public static boolean TestaNome(int _id, String nome)
  {
    boolean jaexiste = false;
    try {
      String sql = "Select Count(*) Total from USERS "
          + " where lower(Name) =? and ID <>? ";
      String[] args = new String[2];
      args[0] = nome.toLowerCase();
      args[1] = String.valueOf(_id);
      Cursor c = BancoLocal.getInstance().db().rawQuery(sql,args);
      if ((c != null)) {
        c.moveToFirst();
        if (c.getInt(c.getColumnIndex("Total")) > 0) {
          jaexiste = true;
        }
      }
      c.close();
    }
    catch (Exception e) {
      Log.e(BancoLocal.context(),"DB","Erro ao testar nome de usuario:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
    }
    return jaexiste;
  }

  /**
   * Reads every USERS row into a new User, using the same field mapping as Instanciar. An empty
   * table gives an empty list. If a row fails to parse, the users built before it are still
   * returned.
   */
  @SuppressWarnings("ConstantConditions")
  public static ArrayList<User> List()
  {
    ArrayList<User> flista = new ArrayList<>();
    try {
      String sql = "Select * from USERS";
      Cursor c = BancoLocal.getInstance().db().rawQuery(sql,null);
      if ((c != null)) {
        c.moveToFirst();
        // Loops getCount() times from the first row, advancing the cursor once at the end of each
        // pass so that each row is read exactly once.
        for (int i = 0; i < c.getCount(); i++) {
          User user = new User();
          user._id = c.getInt(c.getColumnIndex("ID"));
          Calendar dt = Calendar.getInstance();
          dt.set(
              Integer.valueOf(c.getString(c.getColumnIndex("BIRTHDATE")).substring(0, 4)),
              Integer.valueOf(c.getString(c.getColumnIndex("BIRTHDATE")).substring(5, 7)) - 1,
              Integer.valueOf(c.getString(c.getColumnIndex("BIRTHDATE")).substring(8, 10)));
          user._birthdate = dt.getTime();
          user._height = c.getDouble(c.getColumnIndex("HEIGHT"));
          user._name = c.getString(c.getColumnIndex("NAME"));
          user._userunit = c.getInt(c.getColumnIndex("USERUNIT"));
          user._sex = c.getString(c.getColumnIndex("SEX"));
          user._goalweight = c.getDouble(c.getColumnIndex("GOAL_WEIGHT"));
          user._goalbodyfatperc = c.getDouble(c.getColumnIndex("GOAL_BODYFAT"));
          flista.add(user);
          c.moveToNext();
        }
        c.close();
        return flista;
      }
    }
    catch (Exception e) {
      Log.e(BancoLocal.context(),"DB","Erro ao obter a lista de usu·rios:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
    }
    return flista;
  }

  /**
   * Counts USERS rows with DatabaseUtils.queryNumEntries and narrows the result to int. Unlike the
   * other reads, this method lets database exceptions propagate to the caller.
   */
  public static int Count()
  {
    return (int) android.database.DatabaseUtils.queryNumEntries(BancoLocal.getInstance().db(), "USERS");
  }

  /**
   * Returns an empty string when no row has the id or the query fails.
   */
  @SuppressWarnings("ConstantConditions")
  public static String get_name(int _id)
  {
    String _name = "";
    try {
      String sql = "Select NAME from USERS where ID =? ";
      String[] args = new String[1];
      args[0] = String.valueOf(_id);
      Cursor c = BancoLocal.getInstance().db().rawQuery(sql,args);
      if ((c != null)) {
        c.moveToFirst();
        if (c.getCount() > 0) {
          _name = c.getString(c.getColumnIndex("NAME"));
        }
      }
      c.close();
    }
    catch (Exception e) {
      Log.e(BancoLocal.context(),"DB","Erro ao executar get_name:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
    }
    return _name;
  }

  /**
   * Returns 0 when no row has the id or the query fails.
   */
  @SuppressWarnings("ConstantConditions")
  public static int get_userunit(int _id)
  {
    int _userunit = 0;
    try {
      String sql = "Select USERUNIT from USERS where ID =? ";
      String[] args = new String[1];
      args[0] = String.valueOf(_id);
      Cursor c = BancoLocal.getInstance().db().rawQuery(sql,args);
      if ((c != null)) {
        c.moveToFirst();
        if (c.getCount() > 0) {
          _userunit = c.getInt(c.getColumnIndex("USERUNIT"));
        }
      }
      c.close();
    }
    catch (Exception e) {
      Log.e(BancoLocal.context(),"DB","Erro ao executar get_userunit:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
    }
    return _userunit;
  }

  /**
   * Returns 0.0 when no row has the id or the query fails.
   */
  @SuppressWarnings("ConstantConditions")
  public static double get_userweightgoal(int _id)
  {
    double _goalweight = 0d;
    try {
      String sql = "Select GOAL_WEIGHT from USERS where ID =? ";
      String[] args = new String[1];
      args[0] = String.valueOf(_id);
      Cursor c = BancoLocal.getInstance().db().rawQuery(sql,args);
      if ((c != null)) {
        c.moveToFirst();
        if (c.getCount() > 0) {
          _goalweight = c.getDouble(c.getColumnIndex("GOAL_WEIGHT"));
        }
      }
      c.close();
    }
    catch (Exception e) {
      Log.e(BancoLocal.context(),"DB","Erro ao executar get_userweightgoal:");
      Log.e(BancoLocal.context(),"DB",e.getMessage());
      e.printStackTrace();
    }
    return _goalweight;
  }
}
