/*
 * Copies an app's SQLite database file between the app's private databases directory and a folder
 * named after the app on external storage. exportDb writes the private file out, restoreDb
 * overwrites it from the external copy, and the restoreDbifnoExists variants copy in only when no
 * private file exists yet. Every operation first requires external storage to be mounted and
 * reports success as a boolean. IOExceptions are printed and turned into false, and all byte
 * copying goes through copyFile.
 */
package br.com.zenlalor.edutils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DbExportImport {

	public static final String TAG = "DbExportImport";
	public static final String DATABASE_TABLE = "entryTable";

	protected static final File  DATABASE_DIRECTORY(Context context) {
		// External storage root plus Util.getAppName, e.g. <external>/MyApp.
		return new File(Environment.getExternalStorageDirectory(),
				Util.getAppName(context));
	}
	
	protected static final File IMPORT_FILE(Context context, String IMPORT_FILE_NAME) {
		return new File(DATABASE_DIRECTORY(context), IMPORT_FILE_NAME);
	}
	
	public static String PACKAGE_NAME(Context context) {
		return context.getApplicationContext().getPackageName();
	}

	/**
	 * The app's own database file, where SQLiteOpenHelper keeps it: for package com.example.app
	 * and name notes.db, /data/data/com.example.app/databases/notes.db on a device.
	 */
	private static final File DATA_DIRECTORY_DATABASE(Context context, String DATABASE_NAME) {
		return context.getDatabasePath(DATABASE_NAME);
	}

	private static final File DATA_DIRECTORY(Context context) {
		// Any name resolves into the databases directory, so its parent is that directory even
		// when no database exists yet.
		return context.getDatabasePath("x").getParentFile();
	}


	// Copia do interno para cartao SD
	@SuppressWarnings("resource")
	public static boolean exportDb(Context context, String DATABASE_NAME) {
		boolean sdCard = SdIsPresent();
		boolean exported = false;
		if (sdCard) {
			File exportDir =  DATABASE_DIRECTORY(context);
			File exportFile = DATA_DIRECTORY_DATABASE(context, DATABASE_NAME);
			File file = new File(exportDir, DATABASE_NAME);
			// On first export the app folder is created here; if that fails, createNewFile below
			// throws and the method returns false.
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}
			try {
				file.createNewFile();
				copyFile(exportFile, file);
				exported = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return exported;
	}

	// Copia de SD para o interno.
	@SuppressWarnings("resource")
	public static boolean restoreDb(Context context, String DATABASE_NAME) {
		boolean restored = false;
		boolean sdCard = SdIsPresent();
		if (sdCard) {
			File exportFile = DATA_DIRECTORY_DATABASE(context, DATABASE_NAME);
			File importFile = IMPORT_FILE(context, DATABASE_NAME);

			// A missing external copy is logged and returns false without touching the private
			// file.
			if (!importFile.exists()) {
				Log.d(context, DbExportImport.TAG, "File does not exist");
			} else {
				try {
					// The private file is replaced in full: FileOutputStream truncates it before
					// copyFile writes the external bytes.
					exportFile.createNewFile();
					copyFile(importFile, exportFile);
					restored = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return restored;
	}

	// Copia de SD para o interno se nao houver arquivo no diretorio de dados.
	@SuppressWarnings("resource")
	public static boolean restoreDbifnoExists(Context context, String DATABASE_NAME) {

		boolean restored = false;
		boolean sdCard = SdIsPresent();

		if (sdCard) {
			File exportFile = DATA_DIRECTORY_DATABASE(context, DATABASE_NAME);
			File direxportFile = DATA_DIRECTORY(context);
			File importFile = IMPORT_FILE(context, DATABASE_NAME);

			// A fresh install may have no databases directory yet, and the copy below needs it to
			// exist.
			if (!direxportFile.exists()) {
				direxportFile.mkdirs();
			}

			// An existing private database always wins, so this path never overwrites data.
			if (exportFile.exists()) {
				Log.d(context, DbExportImport.TAG, "exportFile exist");
			} else if (!importFile.exists()) {
				Log.d(context, DbExportImport.TAG, "importFile does not exist");
			} else {
				try {
					exportFile.createNewFile();
					copyFile(importFile, exportFile);
					restored = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return restored;
	}

	// Copia de SD para o interno se nao houver arquivo no diretorio de dados.
	@SuppressWarnings("resource")
	public static boolean restoreDbifnoExists(Context context, String DirBancoSD, String DATABASE_NAME) {

		boolean restored = false;
		boolean sdCard = SdIsPresent();

		if (sdCard) {
			File exportFile = DATA_DIRECTORY_DATABASE(context, DATABASE_NAME);
			File direxportFile = DATA_DIRECTORY(context);
			// DirBancoSD is the full path of the source file itself, not a folder; the
			// external-storage check still applies.
			File importFile = new File(DirBancoSD);

			if (!direxportFile.exists()) {
				direxportFile.mkdirs();
			}

			if (exportFile.exists()) {
				Log.d(context, DbExportImport.TAG, "exportFile exist");
			} else if (!importFile.exists()) {
				Log.d(context, DbExportImport.TAG, "importFile does not exist");
			} else {
				try {
					exportFile.createNewFile();
					copyFile(importFile, exportFile);
					restored = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return restored;
	}

	// Funcao auxiliar.
	@SuppressWarnings("resource")
	private static void copyFile(File src, File dst) throws IOException {  
		// The input channel is opened before the try, so if opening the output fails the finally
		// still closes it.
		FileChannel inChannel = new FileInputStream(src).getChannel();  
		FileChannel outChannel = null;
		try  
		{  
			outChannel = new FileOutputStream(dst).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);  
		}  
		finally  
		{  
			if (inChannel != null)  
				inChannel.close();  
			if (outChannel != null)  
				outChannel.close();  
		}  
	} 

	// Verifica se o cartao SD existe, se nao, nao faz backup.
	public static boolean SdIsPresent() {
		// Only MEDIA_MOUNTED counts; read-only or absent storage returns false, which makes every
		// export and restore return false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
