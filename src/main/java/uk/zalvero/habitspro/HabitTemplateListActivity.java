/*
 * Lists the bundled habit templates and hands the chosen one back to the calling screen. onCreate
 * reads the templates.json asset through getJSON, parses it in getAndProcessJSON into the
 * habitTemplates list, and only then builds the adapter over that list; if parsing fails the
 * activity finishes instead. A tap returns the template's name and question as result extras under
 * TEMPLATE_NAME and TEMPLATE_QUESTION.
 */
package uk.zalvero.habitspro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HabitTemplateListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Extra keys the caller reads from the result Intent after a tap.
	 */
	public static final String TEMPLATE_NAME = "name_extra";
	public static final String TEMPLATE_QUESTION = "question_extra";
	
	private static final String TEMPLATE_FILE = "templates.json";
	private int numOfTemplates;
	/**
	 * Null until parsing succeeds; the adapter and onItemClick both index into it by list
	 * position.
	 */
	private ArrayList<HabitTemplate> habitTemplates;
	private ListAdapter templateAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_list_layout);
		ListView listView = (ListView) findViewById(R.id.list_view);

		getAndProcessJSON();
		// A templates file that can't be loaded has already finished the activity.
		if (isFinishing()) {
			return;
		}
		createListAdapter();

		if (listView != null) {
			listView.setAdapter(templateAdapter);
			listView.setOnItemClickListener(this);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Position maps directly into habitTemplates because the adapter was built over that same
		// list.
		Intent i = new Intent();
		i.putExtra(TEMPLATE_NAME, habitTemplates.get(position).name);
		i.putExtra(TEMPLATE_QUESTION, habitTemplates.get(position).question);
		setResult(RESULT_OK, i);
		finish();
        // Called after finish so the closing transition uses these animations; onBackPressed does
        // the same.
        overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
	}
	
    /**
     * Reads the asset whole, one line at a time; returns an empty string if it cannot be read.
     */
    private String getJSON() {
    	String json = "";
    	try {
            InputStream is = getAssets().open(TEMPLATE_FILE);
    		StringBuffer jsonBuffer = new StringBuffer();
    		InputStreamReader isr = new InputStreamReader(is);
    		BufferedReader reader = new BufferedReader(isr);
    		String line = "";

    		while ((line = reader.readLine()) != null) {
			   // The newline is restored because readLine strips it.
			   jsonBuffer.append(line).append("\n");
    		}
    		is.close();
    		json = jsonBuffer.toString();
    	} catch(Exception e) {
    		Log.e("getJson", "Exception: " + e.toString());
    	}
    	return json;
    }
    
    private void getAndProcessJSON() {
    	String jsonString = getJSON();
		
		try {
			// An empty string from getJSON makes this throw a JSONException, so an unreadable asset
			// lands in the same handler.
			JSONArray jsonTemplates = new JSONArray(jsonString);
			// The asset must be a JSON array of objects, each with string "name" and "question"
			// fields; file order becomes list order.
			numOfTemplates = jsonTemplates.length();
			habitTemplates = new ArrayList<HabitTemplate>(numOfTemplates);
			
			for (int i = 0; i < numOfTemplates; i++) {
				JSONObject jsonObject = (JSONObject)jsonTemplates.get(i);
				habitTemplates.add(new HabitTemplate((String)jsonObject.get("name"), (String)jsonObject.get("question")));
			}
			
		}  catch (JSONException e) {
			Toast.makeText(getBaseContext(), "Problem with built in templates. Unable to load. Sorry. Error message: " + e.toString(), Toast.LENGTH_LONG).show();
			// finish() does not stop onCreate, which checks isFinishing before building the adapter.
			finish();
		}
    }
    
    private void createListAdapter() {
		// The adapter shares habitTemplates rather than copying it, so getView shows the same
		// entries onItemClick returns.
		templateAdapter = new TemplateAdapter(this, R.layout.template, habitTemplates);   	
    }
    
    private class TemplateAdapter extends ArrayAdapter<HabitTemplate> {
    	private ArrayList<HabitTemplate> items;
    	
    	public TemplateAdapter(Context context, int textViewResourceId, ArrayList<HabitTemplate> items) {
	    	super(context, textViewResourceId, items);
	    	this.items = items;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) { 
	    	// A recycled row is reused as is, and its text views are overwritten below.
	    	View v = convertView; 
	    	
	    	if (v == null) { 
	    		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    		// Inflated without a parent, so the inflater does not apply the layout parameters
	    		// of the XML root.
	    		v = vi.inflate(R.layout.template, null); 
	    	} 
	    	
	    	HabitTemplate t = items.get(position); 
	    	
	    	if (t != null) { 
	    		TextView name = (TextView) v.findViewById(R.id.template_name); 
	    		TextView question = (TextView) v.findViewById(R.id.template_question); 
	    
	    		if (name != null) { 
	    			name.setText(t.name); 
	    		} 
	    		if (question != null) { 
	    			question.setText(t.question); 
	    		} 
	    	} 
	    
	    	return v; 
	    }
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        // Matches the exit animation used after a selection.
        overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
    }
}
