/*
 * Subclasses supply the directory File in which a named album is stored.
 */
package br.com.quavirex.library.classes;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
