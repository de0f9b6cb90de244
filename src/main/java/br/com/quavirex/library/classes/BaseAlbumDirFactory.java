package br.com.quavirex.library.classes;

import android.os.Environment;

import java.io.File;

/**
 * Albums in the camera folder of the external storage, for systems before Froyo.
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	private static final String CAMERA_DIR = "/dcim/";

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
	}
}
