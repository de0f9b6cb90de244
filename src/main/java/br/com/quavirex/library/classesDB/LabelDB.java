/*
 * Reads and writes the LABELS table through BancoLocal's shared database. Persistir inserts a
 * label whose _id is 0 and updates any other, inside a transaction, and then marks the database as
 * changed. insert reads the new row back to fill in the generated _id. Excluir deletes a label and
 * clears its id from TRACKER rows in one transaction. The read methods log errors and return null,
 * an empty list or an empty string instead of throwing.
 */
package br.com.quavirex.library.classesDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import br.com.quavirex.library.classes.Label;
import br.com.zenlalor.edutils.Log;

import java.util.ArrayList;

public class LabelDB {

	/**
	 * Saves only the description for the row with the label's _id. An SQLException is rethrown so
	 * that Persistir rolls back.
	 */
	private static void update(Label label){

		try {
			Log.d(BancoLocal.context(), "DB", "Atualizando label...");

			ContentValues cv = new ContentValues();
			cv.put("DESCRIPTION", label._description);

			BancoLocal.getInstance().db().update("LABELS", cv, "ID =? ", new String[]{String.valueOf(label._id)});

			Log.d(BancoLocal.context(), "DB", "Atualizando label...Ok!");
		} catch (SQLException e) {
			Log.e(BancoLocal.context(), "DB", "Erro ao atualizar o label:");
			Log.e(BancoLocal.context(), "DB", e.getMessage());
			e.printStackTrace();
			throw e;
		}
	 }

	private static void insert(Label label){
		long rowid;
		Cursor c;

		try {
			Log.d(BancoLocal.context(), "DB", "Inserindo label...");

			ContentValues cv = new ContentValues();
			cv.put("DESCRIPTION", label._description);
			
			// insertOrThrow throws on failure instead of returning -1, so a failed insert reaches
			// the rethrow below.
			rowid = BancoLocal.getInstance().db().insertOrThrow("LABELS", null, cv);

			// ID is an INTEGER PRIMARY KEY, so in SQLite it is the rowid itself: rowid 5 reads
			// back ID 5, and that value is written into label._id.
			String sql = "Select * from LABELS where RowID = " + String.valueOf(rowid);
			c = BancoLocal.getInstance().db().rawQuery(sql, null);

			if (c != null) {
				c.moveToLast();

				label._id = c.getInt(c.getColumnIndex("ID"));

			}
			c.close();

			Log.d(BancoLocal.context(), "DB", "Inserindo label...Ok!");
		} catch (SQLException e) {
			Log.e(BancoLocal.context(), "DB", "Erro ao inserir o label:");
			Log.e(BancoLocal.context(), "DB", e.getMessage());
			e.printStackTrace();
			throw e;
		}		
	}


	/**
	 * Returns null when no row has this id or when the query fails.
	 */
	public static Label get(int labelid){
		Label label = null;

		Cursor c;

		try {
			String sql = "Select * from LABELS where ID =? ";
			c = BancoLocal.getInstance().db().rawQuery(sql, new String[]{String.valueOf(labelid)});

			if (c != null) {
				c.moveToFirst();
				if (c.getCount() > 0){
					label = new Label();
					label._id = c.getInt(c.getColumnIndex("ID"));
					label._description = c.getString(c.getColumnIndex("DESCRIPTION"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(BancoLocal.context(), "DB", "Erro ao instanciar o label:");
			Log.e(BancoLocal.context(), "DB", e.getMessage());
			e.printStackTrace();
		}		
		return label;
	}

	 public static ArrayList<Label>  List(){
		 Cursor c;
		 ArrayList<Label>  flista = new ArrayList<Label> (); 
	
		 try {
			c  =  BancoLocal.getInstance().db().rawQuery("Select * from LABELS", null);
			if (c != null) {
				 c.moveToFirst();
				 // Reads one label per row in cursor order; an empty table gives an empty list.
				 // After an error, the labels read so far are still returned.
				 for (int i = 0; i < c.getCount(); i++) {
					 Label label = new Label();
					 label._id = c.getInt(c.getColumnIndex("ID"));
					 label._description = c.getString(c.getColumnIndex("DESCRIPTION"));

	                 flista.add(label);
	                 c.moveToNext();
				 }
				 c.close();
			 }
		 }catch (Exception e) {
			 Log.e(BancoLocal.context(), "DB", "Erro ao obter a lista de labels:");
			 Log.e(BancoLocal.context(), "DB", e.getMessage());
			 e.printStackTrace();
		 }
		 return flista;
	 }
	
	 /**
	  * Each db() call on the same thread returns the same connection, so the transaction begun
	  * here also covers insert or update. If they throw, setTransactionSuccessful is skipped, the
	  * finally rolls back, setChanged is skipped and the error is only logged.
	  */
	 public static void Persistir(Label label){
		 try{
				BancoLocal.getInstance().db().beginTransaction();       
				try {
					if (label._id == 0)
						insert(label);
					else
						update(label);
					BancoLocal.getInstance().db().setTransactionSuccessful();
				} finally {
					BancoLocal.getInstance().db().endTransaction();
				}

				BancoLocal.setChanged();
		 }catch(SQLException e){
				Log.e(BancoLocal.context(), "DB", "Erro ao persistir o label:");
				Log.e(BancoLocal.context(), "DB", e.getMessage());
				e.printStackTrace();	
		 }
	 }

	 public static void Excluir(Label label){
		 try{
			 BancoLocal.getInstance().db().beginTransaction();
			 try {
				 // Both statements share one transaction, so either the label is removed and no
				 // TRACKER row still points to it, or neither change is kept.
				 BancoLocal.getInstance().db().execSQL("Delete from LABELS where ID =" + String.valueOf(label._id));
				 BancoLocal.getInstance().db().execSQL("Update TRACKER set LABELID = null where LABELID =" + String.valueOf(label._id));

				 BancoLocal.getInstance().db().setTransactionSuccessful();
			 } finally {
				 BancoLocal.getInstance().db().endTransaction();
			 }

			 BancoLocal.setChanged();
		 }catch(SQLException e){
			 Log.e(BancoLocal.context(), "DB", "Erro ao excluir o label:");
			 Log.e(BancoLocal.context(), "DB", e.getMessage());
			 e.printStackTrace();
		 }
	 }

	/**
	 * The match ignores case, and the label's own row is left out, so a label keeps its own
	 * description. For example, label 3 "Work" checked with (3, "work") gives false, while (0,
	 * "WORK") compares against every row and gives true.
	 */
	public static boolean TestaDescricao(int _id, String descricao){
		Cursor c;
		boolean jaexiste = false;

		try {
			String sql = "Select Count(*) Total from LABELS  where lower(DESCRIPTION) =? and ID <>? ";

			c = BancoLocal.getInstance().db().rawQuery(sql, new String[]{descricao.toLowerCase(), String.valueOf(_id)});

			if (c != null) {
				c.moveToFirst();

				if (c.getInt(c.getColumnIndex("Total")) > 0 )
					jaexiste = true;

			}
			c.close();

		} catch (Exception e) {
			Log.e(BancoLocal.context(), "DB", "Erro ao testar descricao do label:");
			Log.e(BancoLocal.context(), "DB", e.getMessage());
			e.printStackTrace();
		}
		return jaexiste;
	}

	/**
	 * Returns an empty string, not null, when the label does not exist or the query fails.
	 */
	public static String getDescription(int labelid){
		String description = "";

		Cursor c;

		try {
			String sql = "Select * from LABELS where ID =? ";
			c = BancoLocal.getInstance().db().rawQuery(sql, new String[]{String.valueOf(labelid)});

			if (c != null) {
				c.moveToFirst();
				if (c.getCount() > 0){
					description = c.getString(c.getColumnIndex("DESCRIPTION"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(BancoLocal.context(), "DB", "Erro ao executar getDescription:");
			Log.e(BancoLocal.context(), "DB", e.getMessage());
			e.printStackTrace();
		}
		return description;
	}

}
