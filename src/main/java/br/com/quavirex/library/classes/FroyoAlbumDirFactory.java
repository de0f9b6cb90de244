package br.com.quavirex.library.classes;

import android.os.Environment;

import java.io.File;

/**
 * Albums in the public pictures folder, from Froyo on.
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
