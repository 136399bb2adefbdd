package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the Dropbox Sync SDK's sign-in screen: it records the link by making the
 * account's local folder and returns RESULT_OK, or RESULT_CANCELED when the folder can't be made.
 */
public class DbxAuthActivity extends Activity {

    static File accountFolder(Context context) {
        return new File(context.getFilesDir(), "dropbox");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = accountFolder(this);
        setResult(folder.mkdirs() || folder.isDirectory() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
