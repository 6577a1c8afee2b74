/*
 * Collects a chat nickname, logs the device in as an anonymous Parse user, and opens
 * MessageActivity only if no "UseronlineChat" row already holds that nickname. The flow runs as a
 * chain of callbacks: the button click starts the anonymous login, the login callback records the
 * user's object id in sUserId and queries by name, and the query callback either shows a toast or
 * saves a new row and opens the chat. The name field is filled on the click and read later inside
 * those callbacks. The options menu opens other screens of the app and closes this one.
 */
package it.dravoria.chimistachiamando.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import it.dravoria.chimistachiamando.Identifica;
import it.dravoria.chimistachiamando.MainActivity;
import it.dravoria.chimistachiamando.R;
import it.dravoria.chimistachiamando.aggiungi_numero;
import it.dravoria.chimistachiamando.chisonoio;

import java.util.Iterator;
import java.util.List;

public class Login extends AppCompatActivity {

	/**
	 * Menu item ids used by onCreateOptionsMenu and onOptionsItemSelected; CHAT_ID has no case
	 * below, so choosing it falls through to the superclass handler.
	 */
	private static final int CHSC_CERCA = 1;
    private static final int CHSC_IDENTIFICA = 2;
    private static final int CHSC_AGGIUNGI = 3;
    private static final int CHAT_ID = 4;
    private static final int CHSC_CHISONOIO = 5;
	
	private Tracker mTracker;
	/**
	 * Column name for the anonymous user's object id in "UseronlineChat"; MessageActivity uses the
	 * same literal to find and delete this row.
	 */
	public static final String USER_ID_KEY = "userId";
	private Button btnJoin;
    private EditText txtName;
    /**
     * Set to true only when the first matching row's username equals the entered name; elsewhere
     * it is only logged.
     */
    Boolean trovato_nome=false;
    /**
     * Object id of the anonymous user; written in the login callback and read by the nested query
     * callback when the row is saved.
     */
    private static String sUserId;
    /**
     * Trimmed nickname from the text field, set on each click and read by callbacks that run after
     * the click handler returns.
     */
    String name;
    
    /**
     * Creates the tracker lazily on first call; synchronized so concurrent first calls still build
     * only one instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        String titolo = this.getString(R.string.app_name);
        setTitle(titolo); 
        
        mTracker = getDefaultTracker();
        // The screen name sent with the hit is the prefix plus the title set just above.
        mTracker.setScreenName("Schermata: " + getTitle());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        btnJoin = (Button) findViewById(R.id.btnJoin);
        txtName = (EditText) findViewById(R.id.name);

        btnJoin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	Log.e("myapp", " user have click the buttom");
            	
                // Check if user filled the form
                if (txtName.getText().toString().trim().length() > 0) {
                	
                	Log.e("myapp", " user have insert username");
                	name=txtName.getText().toString().trim();

                	ParseUser.enableAutomaticUser();
                	
                	// Login runs in the background; on failure the error is only logged and the
                	// user stays on this screen with no feedback.
                	ParseAnonymousUtils.logIn(new LogInCallback() {

                	      @Override
                	      public void done(ParseUser user, ParseException e) {
                	        if (e != null) 
                	        {
                	          Log.d("mychat", "Anonymous login failed: " + e.toString());
                	        } 
                	        else 
                	        {
                	          sUserId = ParseUser.getCurrentUser().getObjectId();
                	          Log.d("mychat", "Anonymous login: " + sUserId); 
                	          
                	          //verifica che username non sia già in chat recuperando username onliner
                  			  ParseQuery<ParseObject> query_user = ParseQuery.getQuery("UseronlineChat");
                  			  // Exact match on the stored username, so the query returns existing
                  			  // rows for this nickname only.
                  			  query_user.whereEqualTo("username", name);
                  			  query_user.findInBackground(new FindCallback<ParseObject>() 
                  			  {
                  		           public void done(List<ParseObject> objects, ParseException e) 
                  		           {
                  		           		if (e == null) 
                  		    		    {
                  		    		    	Log.e("myapp", "esiste username dagli utenti online");
                  		    		    	// Cleared before each check so a previous "taken"
                  		    		    	// result does not carry over.
                  		    		    	trovato_nome=false;
                  		    		    	// No row holds this name, so it is free to claim.
                  		    		    	if(objects.isEmpty())
                  		    		    	{
                  		    		    			Log.e("myapp", "tabella username vuouto");
                  		    		    			//inserimento dati in chat
                          	                		ParseObject Pmessage = ParseObject.create("UseronlineChat");
                          							Pmessage.put(USER_ID_KEY, sUserId);
                          							Pmessage.put("username",name);
                          							// The save result is ignored and the chat opens
                          							// without waiting, so the row may not yet exist on
                          							// the server when MessageActivity starts.
                          							Pmessage.saveInBackground(new SaveCallback() 
                          							{
                          								public void done(ParseException e) {}}); 
                          								// Passes the nickname as the "name" extra that
                          								// MessageActivity reads when sending; finish() keeps
                          								// this screen off the back stack.
                          								Intent intent = new Intent(it.dravoria.chimistachiamando.chat.Login.this, it.dravoria.chimistachiamando.chat.MessageActivity.class);
                          								intent.putExtra("name", name);
        											 	startActivity(intent);
        											 	finish();
                  		    		    	}
                  		    		    	else
                  		    		    	{
		                  		    		    // only the first returned record is checked
		                  		    		    Iterator<ParseObject> iterator = objects.iterator();
		                  		    		    // Only the first returned row is compared, even if
		                  		    		    // the query returned several.
		                  		    		    if (iterator.hasNext()) 
		                  		    		    {
		                  		    		    		ParseObject mObject = iterator.next();
		                  		    		    		// The query already filtered on equal username, so
		                  		    		    		// the else branch runs only when this Java equality
		                  		    		    		// check disagrees with the server's match.
		                  		    		    		if(mObject.get("username").equals(name.trim()))
			                         					{
		                  		    		    			Log.e("myapp", "Nome Utente già utilizzato");
		                  		    		    			trovato_nome=true;
		                            	                    	
		                  		    		    			// The user stays on this screen to pick another
		                  		    		    			// name; nothing is saved.
		                  		    		    			Context context = getApplicationContext();
		                  		    		    			CharSequence text = "Nome Utente già utilizzato!";
		                  		    		    			int duration = Toast.LENGTH_SHORT;
		                  		    		    			Toast toast = Toast.makeText(context, text, duration);
		                  		    		    			toast.show();
			                         					}
			                         					else
			                         					{
			                         						Log.e("myapp", "Nome Utente non utilizzato");
			                         						//inserimento dati in chat
					                                		ParseObject Pmessage = ParseObject.create("UseronlineChat");
															// Same row layout as the empty-result branch: the
															// object id under USER_ID_KEY plus the nickname.
															Pmessage.put(USER_ID_KEY, sUserId);
															Pmessage.put("username",name );
															Pmessage.saveInBackground(new SaveCallback() 
															{
		        												public void done(ParseException e) {}});
															// Launch User Activity
															Intent intent = new Intent(it.dravoria.chimistachiamando.chat.Login.this, it.dravoria.chimistachiamando.chat.MessageActivity.class);
															intent.putExtra("name", name);
															startActivity(intent);
															finish();
			                         					}
		                  		    		    }
		                  		    	}
                  		    		}
                  		    		else 
                  		    		{
                  		            	// Query errors are only logged; no row is saved and the
                  		            	// screen does not change.
                  		            	Log.e("myapp", e.toString());
                  		    		}
                  		    	}
                  		});
                	        
                        }
                      }
                	    });
                    Log.e("myapp", "trovato nome="+trovato_nome);
                    }
                	}
                });
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Items appear in this order; each id must match a case in onOptionsItemSelected to open a
		// screen.
		menu.add(Menu.NONE, CHSC_CERCA, Menu.NONE, R.string.numero_cerca);
		menu.add(Menu.NONE, CHSC_IDENTIFICA, Menu.NONE, R.string.identifica);
		menu.add(Menu.NONE, CHSC_AGGIUNGI, Menu.NONE, R.string.numero_add);
        menu.add(Menu.NONE, CHAT_ID, Menu.NONE, R.string.menu_chat);
        menu.add(Menu.NONE, CHSC_CHISONOIO, Menu.NONE, R.string.chisonoio);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		Intent i;
		
	    // Any exception while building or starting an intent is swallowed, and control then falls
	    // to the superclass call.
	    try
	    {
		// Handle item selection
	    switch (item.getItemId()) 
	    {
	        case CHSC_CERCA:
	        	i = new Intent(this, it.dravoria.chimistachiamando.MainActivity.class);
	        	startActivity(i);
	        	// Each navigation case finishes this activity, so the target screen replaces it.
	        	finish();
	        	return result;
	        case CHSC_IDENTIFICA:
	        	i = new Intent(this, it.dravoria.chimistachiamando.Identifica.class);
	        	startActivity(i);
	        	finish();
	        	return result;
	        case CHSC_AGGIUNGI:
	        	i = new Intent(this, it.dravoria.chimistachiamando.aggiungi_numero.class);
	        	startActivity(i);
	        	finish();
	        	return result;
	        case CHSC_CHISONOIO:
	        	i = new Intent(this, it.dravoria.chimistachiamando.chisonoio.class);
	        	startActivity(i);
	        	finish();
	        	return result;
	        default:
	            break;
	    }
	    }
	    catch (Exception e) 
	    {
	    }
	    return super.onOptionsItemSelected(item);
	}

    /**
     * An empty body keeps the back key from closing this screen.
     */
    @Override
    public void onBackPressed() 
    {    
    }

    
}
