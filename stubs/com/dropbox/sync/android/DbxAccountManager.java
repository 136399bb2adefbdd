package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Stand-in for the Dropbox Sync SDK, a cloud sign-in and storage service that can't be had here.
 * An account is linked once DbxAuthActivity has made its folder in the app's own files, and the
 * account's files live in that folder.
 */
public class DbxAccountManager {

    private final File folder;

    private DbxAccountManager(File folder) {
        this.folder = folder;
    }

    /**
     * Unlike the SDK, this stub makes no use of appKey or appSecret.
     */
    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager(DbxAuthActivity.accountFolder(context));
    }

    public boolean hasLinkedAccount() {
        return folder.isDirectory();
    }

    /**
     * Null when no account is linked.
     */
    public DbxAccount getLinkedAccount() {
        return hasLinkedAccount() ? new DbxAccount(folder) : null;
    }

    /**
     * The result comes back to the activity under requestCode, RESULT_OK once linked.
     */
    public void startLink(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DbxAuthActivity.class), requestCode);
    }
}
