package com.dropbox.sync.android;

/**
 * Stand-in for the Dropbox Sync SDK's path: a file name in the account's folder.
 */
public class DbxPath {

    private final String name;

    public DbxPath(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
