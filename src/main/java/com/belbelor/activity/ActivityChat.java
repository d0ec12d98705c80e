/*
 * Runs the chat screen. It builds the message list from the shared lists that GetAllMessage fills
 * in StatDef and shows them in a RecyclerView stacked from the bottom. Each outgoing text is
 * stored through the content provider as a message row plus an event row. A CursorLoader on the
 * message table serves only as a refresh trigger: each load rebuilds the lists, scrolls to the
 * newest message and marks incoming messages as state 3 in the message table and as queued events.
 * The loader also restarts when the soft keyboard appears, and SCREEN_ID is 2 while the chat is
 * open and 0 after leaving it.
 */
package com.belbelor.activity;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belbelor.R;
import com.belbelor.adapter.ChatMessageAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.model.MessageDirectionChange;
import com.belbelor.object.GetAllMessage;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;

/**
 * Acts as its own loader callback and as the adapter's button listener, so a tap on a row comes
 * back to onButtonClickListner with that row's position.
 */
public class ActivityChat extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, ChatMessageAdapter.customButtonListener {

    private static final String LOG_TAG = "MessageChat";
    private String mTextToSend;
    Context mContext;
    EditText etTxt1;
    /**
     * Both lists are replaced in onCreate by the list objects held in StatDef, so the adapter and
     * the static fields refer to the same lists.
     */
    ArrayList<MessageDisplay> mMessages = new ArrayList<>();
    ArrayList<MessageDirectionChange> mMdrc = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ChatMessageAdapter mAdapter;
    FloatingActionButton imgBtnmsg;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    /**
     * Only _id and messageid are requested; onLoadFinished never reads the cursor, so these
     * columns only define the query the loader runs.
     */
    private static final String[] PROJECTION = {
            "_id",
            "messageid",
    };
    private static final int LOADER_ID = 1;
    LoaderManager lm;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messageactivity_scalf);
        mContext = getApplicationContext();
        etTxt1 = findViewById(R.id.text);

        //cancel notification
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any notification posted under the id StatDef.TYPE_NOTIFY_MSG as soon as the chat
        // opens.
        mNotificationManager.cancel(StatDef.TYPE_NOTIFY_MSG);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the same SCREEN_ID value, 0, that onKeyDown writes for the back key, so
                // both ways out leave the preference equal.
                tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 0);
                ActivityChat.this.finish();
            }
        });

        tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 2);


        mRecyclerView = (RecyclerView) findViewById(R.id.message_recycler_view);
        GetAllMessage gam = new GetAllMessage();
        gam.getAllMessageDisplays(mContext);

        // The assignments share the lists GetAllMessage just stored in StatDef rather than copying
        // them.
        mMessages = StatDef.messagelist;
        mMdrc = StatDef.messagedirection;
        mLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end pins the content to the bottom, so a short conversation sits next
        // to the input field with the newest message nearest it.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ChatMessageAdapter(mContext, mMessages, mMdrc, this);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setCustomButtonListner(this);

        checkButtonClick();
        mCallbacks = this;
        lm = getSupportLoaderManager();
        // initLoader runs the first query; its result reaches onLoadFinished, which rebuilds the
        // list and marks incoming messages read.
        lm.initLoader(LOADER_ID, null, mCallbacks);

        // This fires on every layout pass. Only the pass where the keyboard comes up restarts the
        // loader, which rebuilds the list and scrolls to the last message.
        etTxt1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mKeyboardWasShown;

            @Override
            public void onGlobalLayout() {
                boolean softKeyboardShown = keyboardShown(etTxt1.getRootView());

                if (softKeyboardShown && !mKeyboardWasShown) {
                    lm.restartLoader(LOADER_ID, null, mCallbacks);
                }
                // Saved after the check, so a later pass with the keyboard still up compares true
                // with true and does nothing.
                mKeyboardWasShown = softKeyboardShown;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Treats the keyboard as shown when the part of the root view below the visible window frame
     * is taller than 100 dp in pixels. At density 2.75 the limit is 275 px; a root bottom of 2200
     * with a visible frame ending at 1400 gives 800, so it returns true.
     */
    private boolean keyboardShown(View rootView) {

        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    private void checkButtonClick() {

        imgBtnmsg = (FloatingActionButton) findViewById(R.id.btn_invia_msg);
        imgBtnmsg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editable temp = etTxt1.getText();
                mTextToSend = temp.toString();
                // A result of 3 from okTosend shows the empty-message toast and stores nothing;
                // any other result goes on to write the message.
                if (OkTosend.okTosend(mTextToSend) == 3) {
                    Toast.makeText(ActivityChat.this, "Empty message.. write", Toast.LENGTH_LONG).show();
                } else {
                    // One timestamp is taken, so the message's creationdate and the event's fld7
                    // and fld8 all carry the same value.
                    long time = System.currentTimeMillis();
                    ContentValues values = new ContentValues();
                    // The new row has messageid, receiverid, direction and state all "0", with the
                    // sender read from the personid preference.
                    values.put("unitid", tools.LoadProjectPreferences(getApplicationContext(), "unitid"));
                    values.put("messageid", "0");
                    values.put("senderid", tools.LoadProjectPreferences(getApplicationContext(), "personid"));
                    values.put("receiverid", "0");
                    values.put("message", mTextToSend);
                    values.put("creationdate", Long.toString(time));
                    values.put("datesent", "0");
                    values.put("deleteddate", "0");
                    values.put("direction", "0");
                    values.put("modifieddate", "0");
                    values.put("state", "0");

                    // The event row with eventid 1 repeats the message in the fld columns: fld5
                    // the unit id, fld3 the person id, fld6 the text, fld7 and fld8 the send time,
                    // and the rest "0".
                    ContentValues queue = new ContentValues();
                    queue.put("eventid", "1");
                    queue.put("fld5", tools.LoadProjectPreferences(getApplicationContext(), "unitid"));
                    queue.put("fld2", "0");
                    queue.put("fld3", tools.LoadProjectPreferences(getApplicationContext(), "personid"));
                    queue.put("fld4", "0");
                    queue.put("fld6", mTextToSend);
                    queue.put("fld7", Long.toString(time));
                    queue.put("fld8", Long.toString(time));
                    queue.put("fld11", "0");
                    queue.put("fld9", "0");
                    queue.put("fld12", "0");
                    queue.put("fld10", "0");


                    // The message row is inserted first, then the event row; neither insert result
                    // is checked.
                    getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_MESSAGE, values);
                    getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_EVENT, queue);

                    etTxt1.setText("");
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's current visibility rather than forcing
                    // a particular state.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }

        });
    }

    /**
     * Queues an event with eventid 3 for the message id in fld2 and the value in fld6, stamped in
     * fld7. Unlike the send path, fld8 stays "0" and fld3 comes from the preference named fld3.
     */
    public void addToqueue(String fld2, String fld6) {
        long time = System.currentTimeMillis();
        ContentValues queue = new ContentValues();
        queue.put("eventid", "3");
        queue.put("fld5", tools.LoadProjectPreferences(getApplicationContext(), "unitid"));
        queue.put("fld2", fld2);
        queue.put("fld3", tools.LoadProjectPreferences(getApplicationContext(), "fld3"));
        queue.put("fld4", "0");
        queue.put("fld6", fld6);
        queue.put("fld7", Long.toString(time));
        queue.put("fld8", "0");
        queue.put("fld11", "0");
        queue.put("fld9", "0");
        queue.put("fld12", "0");
        queue.put("fld10", "0");
        getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_EVENT, queue);
    }

    /**
     * Sets the state column of every message row whose messageid matches, then has
     * GetCounterTaskMsg recount messages. It is synchronized on the activity, so two calls never
     * run their update and recount at the same time.
     */
    public synchronized void changeStateMessage(String messageid, String newstate) {
        Uri uri = BelbeLorContentProvider.CONTENT_URI_MESSAGE;
        String where = "messageid =?";
        String[] selectionArgs = {messageid};
        ContentValues messages = new ContentValues();
        messages.put("state", newstate);
        getContentResolver().update(uri, messages, where, selectionArgs);
        GetCounterTaskMsg cgcm = new GetCounterTaskMsg();
        cgcm.getCounterMessage(mContext);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle bundle) {
        // Queries the whole message table with no selection or sort order.
        return new CursorLoader(this,
                BelbeLorContentProvider.CONTENT_URI_MESSAGE, PROJECTION,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case LOADER_ID:
                // The cursor is ignored; the list is rebuilt through GetAllMessage and taken again
                // from StatDef.
                GetAllMessage gam = new GetAllMessage();
                gam.getAllMessageDisplays(mContext);
                mMessages = StatDef.messagelist;

                if (mMessages.size() > 0) {
                    // Scrolls to the last index, so 12 messages give position 11; an empty list
                    // skips the scroll instead of asking for position -1.
                    int newposition = (mMessages.size()) - 1;
                    mLayoutManager.scrollToPosition(newposition);
                }

                // On every load, each incoming message not yet in state 3 is queued and updated;
                // the adapter then gets the rebuilt list and StatDef's direction list.
                sendmessageread(mMessages);
                mAdapter.refreshAdapter(mMessages, StatDef.messagedirection);
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }


    @Override
    public void onButtonClickListner(int position) {
        // Same test as sendmessageread, applied to the tapped row only: direction 1 with a state
        // other than 3 is queued and updated, and any other row is ignored.
        if (mMessages.get(position).getDirection() == 1 && mMessages.get(position).getState() != 3) {
            addToqueue(mMessages.get(position).getMessageid(), "3");
            changeStateMessage(mMessages.get(position).getMessageid(), "3");
        }

    }


    /**
     * Walks the whole list. With three incoming messages in state 1 and one outgoing message, it
     * makes three addToqueue calls and three updates, each update followed by a recount.
     */
    public void sendmessageread(ArrayList<MessageDisplay> messages) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getDirection() == 1 && messages.get(i).getState() != 3) {
                addToqueue(messages.get(i).getMessageid(), "3");
                changeStateMessage(messages.get(i).getMessageid(), "3");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key resets SCREEN_ID; every key, back included, still goes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
