/*
 * Runs the chat room by polling Parse on a main-thread Handler: each tick fetches "MessageChat"
 * rows newer than a cutoff and rebuilds the online-user list from "UseronlineChat". Sending saves
 * a "MessageChat" row, and the text reaches the list only when a later poll fetches it. Poll state
 * (first_time, lastMsgDate, body_prec) decides the time window and which rows are appended to
 * listMessages, the list the adapter displays. onDestroy deletes this user's online rows and stops
 * the polling loop.
 */
package it.dravoria.chimistachiamando.chat;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import it.dravoria.chimistachiamando.R;
import it.dravoria.chimistachiamando.chat.other.Message;
import it.dravoria.chimistachiamando.chat.other.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MessageActivity extends AppCompatActivity {

    /**
     * Menu id local to this screen; it is unrelated to Login's CHAT_ID value of 4.
     */
    private static final int CHAT_ID = 1;
    /**
     * Must match the column Login writes and the "userId" read in receivemessage, or own messages
     * are not recognised.
     */
    public static final String USER_ID_KEY = "userId";
	private Button btnSend;
    private EditText inputMsg;
    private ListView listViewMessages;
    private Utils utils;
    private String name = null;
    private List<Message> listMessages;
    private MessagesListAdapter adapter;
    ParseUser currentUser;
    ParseObject Pmessage;
    private ArrayList<String> names;
    private TextView totale_useronline;
    Date d;
    /**
     * createdAt of the last appended message; it becomes the lower bound of the next poll.
     */
    private Date lastMsgDate;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * True until the first successful message query, which clears the list and switches to
     * incremental polling.
     */
    private boolean first_time=true;
    /**
     * Poll period in milliseconds, used both for the first post and for each reschedule.
     */
    private Integer time_delay = 1000;
    /**
     * Body of the last appended message; a fetched row with the same body is skipped.
     */
    String body_prec="";

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_new);

        String titolo = this.getString(R.string.app_name);
        setTitle(titolo + " > Chat room");

        currentUser = ParseUser.getCurrentUser();
        Log.e("user:", currentUser.getUsername().toString());
        
        btnSend = (Button) findViewById(R.id.btnSend);
        totale_useronline = (TextView) findViewById(R.id.total_useronline);
        inputMsg = (EditText) findViewById(R.id.inputMsg);
        listViewMessages = (ListView) findViewById(R.id.list_view_messages);

        btnSend.setOnClickListener(new View.OnClickListener() 
        {

            @Override
            public void onClick(View v) 
            {
            	// Only length is checked, so a message of spaces is still saved.
            	if (inputMsg.getText().length()!=0)
            	{
            		Intent intent = getIntent();
            		// The nickname comes from the "name" extra that Login puts on the intent.
            		name=intent.getStringExtra("name");
            		
            		Message m = new Message(name, inputMsg.getText().toString(), true);
            		
            		String sUserId = ParseUser.getCurrentUser().getObjectId();
            		ParseObject Pmessage = ParseObject.create("MessageChat");
					Pmessage.put(USER_ID_KEY, sUserId);
 					Pmessage.put("username",name );
 					Pmessage.put("body", inputMsg.getText().toString());
					// The save result is ignored; a failed send gives no feedback, and the input
					// is cleared either way.
					Pmessage.saveInBackground(new SaveCallback() 
					{
 						public void done(ParseException e) {
						}});
					
                    // Clearing the input filed once message was sent
                    inputMsg.setText("");
            	}
            }
        });

        listMessages = new ArrayList<Message>();

        // The adapter shares listMessages, so appendMessage only has to add to it and notify.
        adapter = new MessagesListAdapter(this, listMessages);
        listViewMessages.setAdapter(adapter);
        
        // The first poll runs one second after creation.
        handler.postDelayed(runnable, time_delay);
        
    }
    
    /**
     * Reposts itself after each refresh, so polling continues until onDestroy removes the
     * callbacks.
     */
    private Runnable runnable = new Runnable() {
        
        @Override
        public void run() {
            refreshMessage();
            handler.postDelayed(this, time_delay);
        }
    };

    private void refreshMessage()
    {
    	receivemessage();
    	// Both queries start in the background and finish in no fixed order.
    	ListUsersActivity_new();
    }

    private void ListUsersActivity_new()
    {
	    // A new list each tick, so the user list is rebuilt in full rather than merged.
	    names = new ArrayList<String>();
	    ParseQuery<ParseObject> query = ParseQuery.getQuery("UseronlineChat");
	    query.orderByAscending("username");
	    query.findInBackground(new FindCallback<ParseObject>() {
	        @Override
		    public void done(List<ParseObject> objects, ParseException e) 
		    {
		    	if (e == null) 
		    	{
		    		for (ParseObject user : objects) 
		    		{
		    			String nickname = user.getString("username");
		    			names.add(nickname);
		    		}
		    		ListView usersListView = (ListView) findViewById(R.id.usersListView);
		    		ArrayAdapter<String> namesArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.user_list_item, names);
		    		usersListView.setAdapter(namesArrayAdapter);
		              // The count is read after setAdapter, so it is this tick's list size.
		              totale_useronline.setText(getResources().getString(R.string.utentichat) + ": "+ usersListView.getCount());
		    	}
		    }
    	});
    }
    
    private void ListUsersActivity()
    {
    	names = new ArrayList<String>();
    	ParseQuery<ParseUser> query = ParseUser.getQuery();
	    query.findInBackground(new FindCallback<ParseUser>() {
	     	
	     	public void done(List<ParseUser> userList, ParseException e) {
	     		if (e == null) 
	     		{
	     			for (int i = 0; i < userList.size(); i++) 
	     			{
	     				names.add(userList.get(i).getUsername().toString());
	     			}	
	     			
	     			ListView usersListView = (ListView) findViewById(R.id.usersListView);
	     			ArrayAdapter<String> namesArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.user_list_item, names);
	     			usersListView.setAdapter(namesArrayAdapter);		
	     		}
              }
            });
    }
    
    
    
    /*** Recuperare tutti i messaggi presenti nel server*/

    private void receivemessage()
     {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("MessageChat");
		// Changes the default time zone for the whole process, not just this query.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		
		// Until a first successful fetch, or while no message has been appended, the window starts
		// two days back.
		if (first_time==true || lastMsgDate==null)
		{	
			cal.add(Calendar.DATE, -2);
			// Truncates to midnight GMT: at 10:00 GMT on the 15th, the cutoff becomes 00:00 on the
			// 13th (milliseconds are left as they were).
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
			d=cal.getTime();
			Log.e("myapp", d.toString());
		}
		else
		{
			d=lastMsgDate;
			Log.e("myapp", d.toString());
		}
    	

		// Strictly greater, so the message at lastMsgDate is not fetched again.
		query.whereGreaterThan("createdAt", d);
		query.orderByAscending("createdAt");
		query.findInBackground(new FindCallback<ParseObject>() {
	        @Override
		    public void done(List<ParseObject> objects, ParseException e) {
		    	if (e == null) {
		    		// The first successful result replaces whatever the list held.
		    		if(first_time==true)
		    		{
		    			listMessages.clear();
		    			first_time=false;
		    		}
		    		
		    		Log.e("myapp", "tutto ok messaggi recuperati");
        			for (ParseObject chatmessage : objects) 
        			{
		                  String nickname = chatmessage.getString("username");
		                  String body = chatmessage.getString("body");
		                  // The sender's object id; it is compared with the current user's id to
		                  // set the message's side.
		                  String UserMessage = chatmessage.getString("userId").trim();
        			for (int i = 0; i < 1; i++) 
        			{
        				Log.e("myapp", UserMessage.toString().trim()+" = "+ currentUser.getObjectId().toString().trim());
        				// A row whose body equals the last appended body is skipped entirely and
        				// does not move lastMsgDate.
        				if(body.equals(body_prec));
        				else
        				{
        					// true marks a message sent by this user, false one from anyone else.
        					if (UserMessage.equals(currentUser.getObjectId().toString().trim()))
        					{
        						Log.e("myapp", "uguale");
                                Message m = new Message(nickname, body, true);
                    			//Appending the message to chat list
                                appendMessage(m);
                			
        					}
                			else
                			{
                				Log.e("myapp", "diverso");
                            	Message m = new Message(nickname, body, false);
                        		//Appending the message to chat list
                                appendMessage(m);
                			}
        					body_prec=body;
        					// Advances the cutoff only for appended rows, in ascending createdAt
        					// order, so the last one wins.
        					lastMsgDate=chatmessage.getCreatedAt();
        				}
        			}
        			}
		    	}
		    	else{
	                  Log.e("myapp", "qualcosa sbagliato nel recupero messaggi");
	            }
		    }
        });

    }
    
    /*** Appending new message to chat list view**/ 
    private void appendMessage(final Message m)
    {
        // Query callbacks can run off the UI thread, so list changes and notifications are posted
        // to it.
        runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                listMessages.add(m);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showToast(final String message) 
    {
        runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void playBeep() {

        // Any failure to get or play the default notification sound is only printed.
        try 
        {
            
        	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
        menu.add(Menu.NONE, CHAT_ID, Menu.NONE, R.string.menu_chat);
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		Intent i;
		
	    	    
	    // Handle item selection
	    switch (item.getItemId()) 
	    {
	        case CHAT_ID:
	        	// Returns to the nickname screen and closes the chat.
	        	i = new Intent(this, it.dravoria.chimistachiamando.chat.Login.class);
	        	startActivity(i);
	        	finish();
	        	return result;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
    
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	
    	// Removes every online row with this user's object id so the name can be claimed again.
    	String sUserId = ParseUser.getCurrentUser().getObjectId();
		ParseQuery<ParseObject> query_user = ParseQuery.getQuery("UseronlineChat");
		query_user.whereEqualTo("userId", sUserId);
		query_user.findInBackground(new FindCallback<ParseObject>() {
			 @Override
		     public void done(List<ParseObject> objects, ParseException e) {
				if (e == null) 
			    {
			    	Log.e("myapp", "cancello username dagli utenti online");
			    	for (ParseObject useronline : objects) 
			    	{
			    		useronline.deleteInBackground();
			    		useronline.saveEventually();
			    	}
			    }
			    else {
		                  Log.e("myapp", e.toString());
		            }
			    	}
			});
    	
    	// Cancels the pending poll so the runnable stops rescheduling after the activity is gone.
    	handler.removeCallbacksAndMessages(null);
    }

    /**
     * An empty body keeps the back key from leaving the chat.
     */
    @Override
    public void onBackPressed() 
    {    
    }
}
