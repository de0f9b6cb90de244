/*
 * Owns the app's single SQLite database. storecontext must run first to set the context and file
 * name; getInstance then builds the one instance, whose constructor restores the file from a
 * backup if it is missing. Abrir creates the helpers that db() uses, and db() gives the main
 * thread and each worker thread a helper of their own. The nested helper builds or upgrades the
 * schema by replaying the scripts that GetScripts returns for each version in order. A static
 * changed flag records writes, and Fechar closes the database and exports a backup.
 */
package br.com.quavirex.library.classesDB;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.text.TextUtils;

import br.com.quavirex.library.classes.User;
import br.com.zenlalor.edutils.DbExportImport;
import br.com.zenlalor.edutils.Log;

import java.util.ArrayList;

public class BancoLocal{

    /**
     * Helper used by the main thread; it stays null until Abrir runs, and until then db() logs the
     * error and returns null.
     */
    private SqlOpenhlp soh;
    /**
     * Holds one helper per worker thread, so work off the main thread never shares or closes the
     * main thread's connection.
     */
    private ThreadLocal<SqlOpenhlp> workersoh;

    private static BancoLocal _bancolocal ;
    private static Context contextdb  ;
    private static String nomebancodb;
    /**
     * Set by setChanged after writes, such as LabelDB saves and setLastUser_id; cleared by the
     * constructor and by setNoChanged.
     */
    private static boolean changed;
    /**
     * When this is empty the constructor restores the database from the default place; otherwise
     * it restores from this directory.
     */
    public static String DirBancoSD;


    //Criação da tabela TRACKER
    private final static String Script_tabtracker_v1 = "CREATE TABLE IF NOT EXISTS [TRACKER] (  [ID] INTEGER PRIMARY KEY AUTOINCREMENT, [USERID] integer, [DATE] date, [WEIGHT] FLOAT, [BODYFATPERC] FLOAT,  [BMI] FLOAT )";
    /**
     * Existing rows get TYPE 'W' from the default, and the version 3 copy below depends on that,
     * so version 2 must run before version 3.
     */
    private final static String Script_tabtracker_v2 = "Alter Table TRACKER ADD TYPE VARCHAR DEFAULT 'W'";
    private final static String Script_tabtracker_v3_1 = "Alter Table TRACKER ADD VALUE FLOAT";
    /**
     * Fills the new VALUE column from the measure that matches each row's TYPE: weight rows take
     * WEIGHT and 'BF' rows take BODYFATPERC.
     */
    private final static String Script_tabtracker_v3_2 = "Update Tracker Set VALUE = WEIGHT where TYPE = 'W' ";
    private final static String Script_tabtracker_v3_3 = "Update Tracker Set VALUE = BODYFATPERC where TYPE = 'BF' ";
    private final static String Script_tabtracker_v6_1 = "Alter Table TRACKER ADD LABELID INTEGER";
    private final static String Script_tabtracker_v7_1 = "Delete from Tracker where Type = 'BMI'";
    private final static String Script_tabtracker_v8_1 = "Alter Table TRACKER ADD createdAt VARCHAR";
    private final static String Script_tabtracker_v8_2 = "Alter Table TRACKER ADD updatedAt VARCHAR";
    private final static String Script_tabtracker_v8_3 = "Alter Table TRACKER ADD objectId VARCHAR";
    private final static String Script_tabtracker_v8_4 = "Alter Table TRACKER ADD needsync VARCHAR DEFAULT 'T'";
    private final static String Script_tabtracker_v8_5 = "Update TRACKER set needsync = 'T'";
    private final static String Script_tabtracker_v10 = "Alter Table TRACKER ADD TRACKER_TYPE INTEGER";


    //Criação da tabela USERS
    private final static String Script_tabusers_v1 = "CREATE TABLE IF NOT EXISTS [USERS] (  [ID] INTEGER PRIMARY KEY AUTOINCREMENT, [BIRTHDATE] date, [HEIGHT] FLOAT, [NAME] varchar, [USERUNIT] integer, [SEX] varchar )";
    private final static String Script_tabusers_v4_1 = "Alter Table USERS ADD GOAL_WEIGHT FLOAT DEFAULT 0.0";
    private final static String Script_tabusers_v4_2 = "Alter Table USERS ADD GOAL_BODYFAT FLOAT DEFAULT 0.0";
    /**
     * Rewrites sex 'M' as '1', the same code that User uses for new users.
     */
    private final static String Script_tabusers_v4_3 = "Update USERS set SEX = '1' where SEX = 'M'";
    private final static String Script_tabusers_v8_1 = "Alter Table USERS ADD createdAt VARCHAR";
    private final static String Script_tabusers_v8_2 = "Alter Table USERS ADD updatedAt VARCHAR";
    private final static String Script_tabusers_v8_3 = "Alter Table USERS ADD objectId VARCHAR";
    private final static String Script_tabusers_v8_4 = "Alter Table USERS ADD needsync VARCHAR DEFAULT 'T'";
    private final static String Script_tabusers_v8_5 = "Update USERS set needsync = 'T'";

    //Criação da tabela de Labels
    private final static String Script_tablabels_v5_v1 = "CREATE TABLE IF NOT EXISTS [LABELS] (  [ID] INTEGER PRIMARY KEY AUTOINCREMENT, [DESCRIPTION] varchar )";
    private final static String Script_tablabels_v8_1 = "Alter Table LABELS ADD createdAt VARCHAR";
    private final static String Script_tablabels_v8_2 = "Alter Table LABELS ADD updatedAt VARCHAR";
    private final static String Script_tablabels_v8_3 = "Alter Table LABELS ADD objectId VARCHAR";
    private final static String Script_tablabels_v8_4 = "Alter Table LABELS ADD needsync VARCHAR DEFAULT 'T'";
    private final static String Script_tablabels_v8_5 = "Update LABELS set needsync = 'T'";


    public static Context context(){
        return contextdb;
    }

    /**
     * Reads nomebancodb, so storecontext must have run, or the restore is given a null name.
     */
    public BancoLocal(Context context) {
        contextdb = context.getApplicationContext();
        changed = false;
        if (TextUtils.isEmpty(DirBancoSD))
            DbExportImport.restoreDbifnoExists(context, nomebancodb);
        else
             DbExportImport.restoreDbifnoExists(context, DirBancoSD, nomebancodb);

    }

    /**
     * When USERS has no rows, a default user is saved so that the app always has at least one
     * user. The database is closed afterwards; the next db() call reopens it through the helper.
     * Any error, including a null database, is only logged.
     */
    public void ChecaTables(){

        try {
            String sql = "Select * from USERS";
            SQLiteDatabase db = BancoLocal.getInstance().db();

            Cursor c = db.rawQuery(sql, null);
            if (c.getCount() == 0){
                Log.d(contextdb, "DB", "Nenhum usu·rio cadastrado");
                Log.d(contextdb, "DB", "Cadastrando usu·rio default...");
                User.CreateUserDefault(context());
            }
            c.close();
            db.close();
        } catch (Exception e) {
            Log.e(context(), "DB", "Erro ao obter a lista de bancos:");
            Log.e(context(), "DB", e.getMessage());
            e.printStackTrace();
        }
    }

    public void Abrir() throws SQLException{
        soh = new SqlOpenhlp(contextdb);
        workersoh = new ThreadLocal<SqlOpenhlp>();
    }

    /**
     * Returns null instead of throwing when the helper cannot open the database. Loader and task
     * threads get a connection of their own: the DB classes close the database after use, which
     * would otherwise close it under the main thread while it reads.
     */
    public synchronized SQLiteDatabase db(){
        SQLiteDatabase database = null;
        try{
            SqlOpenhlp helper = soh;
            // Any thread whose Looper is not the main one, including threads without a Looper,
            // goes to the per-thread helper, which is created on its first use.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                if (workersoh.get() == null)
                    workersoh.set(new SqlOpenhlp(contextdb));
                helper = workersoh.get();
            }
            database = helper.getWritableDatabase();
        }catch(Exception e){
            Log.e(contextdb, "DB", "Banco.db(): Erro ao executar .db()");
            e.printStackTrace();

        }
        return database;
    }

    /**
     * Closes the helper and the handle from db(), then exports the database file as a backup. If
     * getInstance was never called, it only logs.
     */
    public static void Fechar(){
        if (_bancolocal != null){
        	Log.d(contextdb, "DB", "Fechando banco local...");
        	_bancolocal.soh.close();
        	_bancolocal.db().close();
        	Log.d(contextdb, "DB", "Banco local fechado...");
            Log.d(contextdb, "DB", "Fazendo Backup...");

            DbExportImport.exportDb(contextdb, nomebancodb);
            Log.d(contextdb, "DB", "Fazendo Backup..OK.");
        }
        else
            Log.d(contextdb, "DB", "Banco local nao estava aberto...");
    }

    /**
     * Lazily builds the single instance from the stored context. If storecontext has not run,
     * contextdb is null and the constructor throws.
     */
    public static synchronized BancoLocal getInstance() {
        if (_bancolocal == null) 
        	_bancolocal = new BancoLocal(contextdb);
        return _bancolocal;
    }

    private class  SqlOpenhlp extends SQLiteOpenHelper{

    private final static String TAG = "DB";

        /**
         * Raising this number makes onUpgrade run each newer version's scripts, so every new
         * version needs its own case in GetScripts.
         */
        private final static int VERSAO_TABELA = 10;

        public SqlOpenhlp(Context context) {
            super(context, nomebancodb, null, VERSAO_TABELA);
        }

        /**
         * A new file replays every version from 1 to VERSAO_TABELA, so it ends with the same
         * schema as an upgraded one. All of this is in one try, so the first failing script stops
         * the rest and is only logged.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            int versao = 1;
            ArrayList<String> Scripts;

            try {
                while (versao <= VERSAO_TABELA)	{
                    Scripts = GetScripts(versao);
                    for (String script : Scripts) {
                        db.execSQL(script);
                        Log.d(contextdb, TAG, "Script executado com sucesso:");
                        Log.d(contextdb, TAG, script);
                    }

                    versao++;
                }
            } catch (Exception e) {
                Log.e(contextdb, TAG, "Erro ao executar o script:");
                Log.e(contextdb, TAG, e.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                ArrayList<String> Scripts;

            	// Runs each version above the old one in order. For example, going from 3 to 5
            	// runs the three version 4 USERS scripts and then creates LABELS.
            	for (int i = oldVersion+1; i <= newVersion; i++) {
                    Scripts = GetScripts(i);
                	for(String script : Scripts){
                        // A script that fails (a column that already exists, say) is logged and
                        // skipped, so the later scripts and versions still run.
                        try {
                            db.execSQL(script);
                            Log.d(contextdb, TAG, "Script de atualizacao executado com sucesso:");
                            Log.d(contextdb, TAG, script);
                        } catch (SQLException e) {
                            Log.e(contextdb, TAG, "Erro ao executar o script de atualizacao:");
                            Log.e(contextdb, TAG, script);
                        }
                    }
            	}

                // Runs only when the target is version 10, on the same db that is being upgraded;
                // anything it throws is caught and logged below.
                if (newVersion == 10){
                    TrackerDB.storeTrackerType(db);
                }

            } catch (Exception e) {
                Log.e(contextdb, TAG, "Erro ao executar o script de atualizacao da versao " + String.valueOf(newVersion) + " :");
                Log.e(contextdb, TAG, e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the scripts for one schema version in the order they must run. A version with no
     * case returns an empty list.
     */
    public static ArrayList<String> GetScripts(int versao){
        ArrayList<String> Scripts = new ArrayList<>();

        switch (versao){
            case 1 :
                Scripts.add(Script_tabtracker_v1);
                Scripts.add(Script_tabusers_v1);
                break;
            case 2 :
                Scripts.add(Script_tabtracker_v2);
            break;
            case 3 :
                Scripts.add(Script_tabtracker_v3_1);
                Scripts.add(Script_tabtracker_v3_2);
                Scripts.add(Script_tabtracker_v3_3);
            break;
            case 4 :
                Scripts.add(Script_tabusers_v4_1);
                Scripts.add(Script_tabusers_v4_2);
                Scripts.add(Script_tabusers_v4_3);
                break;
            case 5 :
                Scripts.add(Script_tablabels_v5_v1);
                break;
            case 6 :
                Scripts.add(Script_tabtracker_v6_1);
                break;
            case 7 :
                Scripts.add(Script_tabtracker_v7_1);
                break;
            case 10 :
                Scripts.add(Script_tabtracker_v10);
        }

        return Scripts;
    }

    /**
     * Must be called before getInstance; it keeps the application context so that no activity is
     * held.
     */
    public static void storecontext(Context context, String nomebanco){
        contextdb = context.getApplicationContext();
        nomebancodb = nomebanco;
    }

    public String getBanco(){
        return nomebancodb;
    }

    /**
     * BancoLocal never clears this flag after a write; callers reset it with setNoChanged.
     */
    public static void setChanged(){
        changed = true;
    }

    public static void setNoChanged(){
        changed = false;
    }

    public static boolean isChanged(){
        return changed;
    }

    public static boolean exportAllDatatoCSV(int userid){
        return TrackerDB.exportAllDatatoCSV(userid);
    }


}
