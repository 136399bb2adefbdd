package com.dropbox.sync.android;

/**
 * Stand-in for the Dropbox Sync SDK's exception, thrown when the account or a file is missing.
 */
public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }
}
