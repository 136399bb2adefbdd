package com.dropbox.sync.android;

import java.io.File;

/**
 * Stand-in for the Dropbox Sync SDK's file system: the files of the account's local folder.
 */
public class DbxFileSystem {

    private final File folder;

    private DbxFileSystem(File folder) {
        this.folder = folder;
    }

    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException {
        if (account == null) {
            throw new DbxException("No linked account");
        }
        return new DbxFileSystem(account.folder);
    }

    /**
     * A local folder is always in step, so there is nothing to wait for.
     */
    public void awaitFirstSync() throws DbxException {
    }

    public boolean exists(DbxPath path) throws DbxException {
        return file(path).exists();
    }

    public DbxFile open(DbxPath path) throws DbxException {
        if (!exists(path)) {
            throw new DbxException("No file " + path);
        }
        return new DbxFile(file(path));
    }

    /**
     * The new file is written by its first writeString.
     */
    public DbxFile create(DbxPath path) throws DbxException {
        if (exists(path)) {
            throw new DbxException("File " + path + " already exists");
        }
        return new DbxFile(file(path));
    }

    private File file(DbxPath path) {
        return new File(folder, path.toString());
    }
}
