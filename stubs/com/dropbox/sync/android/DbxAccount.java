package com.dropbox.sync.android;

import java.io.File;

/**
 * Stand-in for the Dropbox Sync SDK's linked account: the local folder that holds its files.
 */
public class DbxAccount {

    final File folder;

    DbxAccount(File folder) {
        this.folder = folder;
    }
}
