/*
 * Links the app to a Dropbox account and restores habits from two JSON files stored there into the
 * local database. onCreate sets the buttons and status text from the link state and the
 * "last_backup" preference. The link button starts Dropbox's linking flow, whose outcome returns
 * through onActivityResult under REQUEST_LINK_TO_DBX. The restore button asks for confirmation,
 * then DropboxImportAsync reads both files off the UI thread and inserts every habit and completed
 * habit, after which onPostExecute reports the result and finishes the activity.
 */
package uk.zalvero.habitspro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import uk.zalvero.habitspro.data.Habit;

public class DropboxActivity extends AppCompatActivity {
	
	private Button dropboxButton;
	private Button restoreButton;
	private DbxAccountManager mDbxAcctMgr;
	private TextView statusText;
	private ProgressBar progressBar;
	private SharedPreferences prefs;
	
	/**
	 * Matched in onActivityResult to recognise the result of the linking flow.
	 */
	static final int REQUEST_LINK_TO_DBX = 0;  // This value can be anything
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dropbox_layout);
		
		mDbxAcctMgr = DbxAccountManager.getInstance(getApplicationContext(),"DROPBOX_APP_KEY", "DROPBOX_APP_SECRET");

	    dropboxButton = (Button)findViewById(R.id.dbx_button);
	    restoreButton = (Button)findViewById(R.id.restore_button);
	    statusText = (TextView)findViewById(R.id.status_text);
	    progressBar = (ProgressBar)findViewById(R.id.progress_bar);
	    
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    // When linked, linking is disabled and restore enabled; when unlinked, the buttons keep
	    // the states the layout gives them.
	    if (mDbxAcctMgr.hasLinkedAccount()) {
	    	dropboxButton.setEnabled(false);
	    	restoreButton.setEnabled(true);
	    	
	    	// Read as epoch milliseconds; 0, the default when the key is absent, means there is no
	    	// backup time to show.
	    	long lastBackup = prefs.getLong("last_backup", 0);
	    	if (lastBackup>0) {
	    		statusText.setText("Last backup on this device: "+DateFormat.getTimeFormat(getApplicationContext()).format(new Date(lastBackup))+" "+DateFormat.getLongDateFormat(getApplicationContext()).format(new Date(lastBackup)));
	    	} else {
	    		statusText.setText("Dropbox connected. Backup not yet created on this device.");
	    	}
	    } else {
	    	statusText.setText("Dropbox not connected");
	    }
	    
	    if (dropboxButton != null) {
	        dropboxButton.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	            onClickLinkToDropbox();
	          }
	        });
	      }
	    if (restoreButton != null) {
	        restoreButton.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	            importData();
	          }
	        });
	      }
	}
	
	public void onClickLinkToDropbox() {
	    Toast.makeText(getApplicationContext(),"Linking to Dropbox...",Toast.LENGTH_SHORT).show();
		mDbxAcctMgr.startLink(this, REQUEST_LINK_TO_DBX);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Results for any other request code go to the superclass.
	    if (requestCode == REQUEST_LINK_TO_DBX) {
	        if (resultCode == RESULT_OK) {
	        	Toast.makeText(getApplicationContext(),"Linked to Dropbox",Toast.LENGTH_SHORT).show();
	        	restoreButton.setEnabled(true);
	        	dropboxButton.setEnabled(false);
	        	statusText.setText("Dropbox connected. Backup not yet created on this device.");
	        } else {
	        	Toast.makeText(getApplicationContext(),"Unable to link to Dropbox",Toast.LENGTH_SHORT).show();
	        }
	    } else {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	/**
	 * Runs the restore in the background because waiting for the first Dropbox sync and reading
	 * files block.
	 */
	private class DropboxImportAsync extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			DbxFile habitsFile=null;
			DbxFile completedFile=null;
			
			Boolean success = false;
			// Without a linked account it returns false and touches no files.
			if (mDbxAcctMgr.hasLinkedAccount()) {
				try {
					DbxFileSystem dbxfs = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());
					//Wait until first sync
					dbxfs.awaitFirstSync();
					
					if (dbxfs.exists(new DbxPath("hs-export.json"))) {
						habitsFile = dbxfs.open(new DbxPath("hs-export.json"));
					}
					if (dbxfs.exists(new DbxPath("hs-export-completed.json"))) {
						completedFile = dbxfs.open(new DbxPath("hs-export-completed.json"));
					}
					// Both files are required; if either is absent nothing is imported, and the
					// finally block still closes whichever one was opened.
					if (habitsFile == null | completedFile == null) {
						//If can't find both files then won't work
						return false;
					}
					
					String habitData = habitsFile.readString();
					String completedData = completedFile.readString();
					
					HabitsDb db = new HabitsDb(getApplicationContext());
					
					db.open();
					
					// Rows are created while parsing, so a JSONException partway through leaves
					// the earlier entries already inserted; entries are created rather than
					// merged, which is why the dialog warns of duplicates.
					JSONArray habitsArray = new JSONArray(habitData);
					int length = habitsArray.length();
					for (int i=0; i<length; i++) {
						Habit h = Habit.fromJSON(habitsArray.getJSONObject(i));
						db.createHabit(h);
					}
					
					JSONArray completedArray = new JSONArray(completedData);
					length = completedArray.length();
					for (int i=0; i<length; i++) {
						Habit h = Habit.fromJSON(completedArray.getJSONObject(i));
						db.createCompletedHabit(h);
					}
					
					db.close();
					
					success = true;
				} catch (DbxException e) {
					Log.e("Dropbox import", e.toString());
				} catch (IOException e) {
					Log.e("Dropbox import", e.toString());
				} catch (JSONException e) {
					Log.e("Dropbox import", e.toString());
				} finally {
					if (habitsFile != null) {
						habitsFile.close();
					}
					if (completedFile != null) {
						completedFile.close();
					}
				}
			}
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean succesful) {
			super.onPostExecute(succesful);
			
			if (succesful) {
				Toast.makeText(getApplicationContext(), "Import successful", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Import failed", Toast.LENGTH_SHORT).show();
			}
			
			progressBar.setVisibility(View.VISIBLE);
			finish();
		}
		
	}

	/**
	 * Only "Yes" starts the import; "No" just dismisses the dialog.
	 */
	private void importData(){
		
		new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle("Confirm Restore")
	    .setMessage("This may create duplicate habits (if the habits already exist in your list). It should only be used when for example moving to a new phone.")
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// Disabling restore while the task runs keeps a second import from starting at the
	        	// same time.
	        	progressBar.setVisibility(View.VISIBLE);
	        	restoreButton.setEnabled(false);
	    		DropboxImportAsync importTask = new DropboxImportAsync();
	    		importTask.execute();
	        }

	    })
	    .setNegativeButton("No", null)
	    .show();

	}
	
	/**
	 * Builds the account manager with the same two arguments onCreate uses, for callers outside
	 * this activity.
	 */
	public static DbxAccountManager getDbxInstance(Context context) {
		 return DbxAccountManager.getInstance(context,"DROPBOX_APP_KEY", "DROPBOX_APP_SECRET");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
	}
}
