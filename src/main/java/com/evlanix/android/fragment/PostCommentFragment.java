/*
 * Shows the comments on a single feed post and lets the user add one. The four-argument
 * constructor supplies the post, its type and the host view whose comment count must follow.
 * onViewCreated sends a GET for the comments and wires the buttons through setCommentData, and
 * callback fills the list and the count in the title. Posting sends a JSON POST. On success it
 * reattaches the top back-stack fragment, which recreates its view and runs the load again, and it
 * writes the count plus one to the host view and the feed item. processingClick blocks a second
 * post while one is in flight.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonParseException;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PostCommentFragment extends VoonikFragment implements CallbackWrapperStack.CallbackWrapper,
        android.view.View.OnFocusChangeListener {
    /**
     * Saved in onCreateView so CommentsAdapter can inflate rows without looking up another
     * inflater.
     */
    private LayoutInflater inflater;
    ListView commentListView;
    private FeedItem feedItem;
    private FragmentActivity fragmentActivity;
    private CommentsAdapter commentsAdapter;
    String postType;
    /**
     * Number of comments from the last load; the post handler adds one to it to show the new
     * count.
     */
    private int commentLength;
    /**
     * True while a post is in flight. The failure paths reset it, and setCommentData clears it
     * whenever the view is recreated.
     */
    private boolean processingClick;
    /**
     * A view outside this fragment whose comment count is refreshed after a successful post.
     */
    private View hostView;

    /**
     * Needed so the framework can recreate the fragment. An instance made this way has no feed
     * item, so onViewCreated only navigates back.
     */
    public PostCommentFragment(){}
    public PostCommentFragment(FeedItem feedItem, String postType, FragmentActivity fragmentActivity, View hostView) {
        this.feedItem = feedItem;
        this.fragmentActivity = fragmentActivity;
        this.postType = postType;
        this.hostView = hostView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View commentfragment = inflater.inflate(
                R.layout.fragment_bollywood_post_comment, container, false);
        this.inflater = inflater;
        return commentfragment;
    }
    

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress indicator is hidden in callback or onError.
        showProgress("Loading comments...");
        // Without a feed item there is nothing to show, so go back.
        if(feedItem != null){
            // 0 is a GET request
            HttpClientHelper.getInstance().request(0,"engagement_comment/get_comment_data.json?post_type="+postType+"&post_id="+feedItem.getId(), null,null, this);
            // Wires the buttons while getView() is already non-null, which holds inside
            // onViewCreated.
            setCommentData();
        }else{
            getActivity().onBackPressed();
        }
    }

    @Override
    public void callback(String url, String jsonStr, AjaxStatus status,
            Properties extraProps) {
        
            // Hidden before the view check so the indicator is cleared even when the fragment is
            // gone.
            hideProgress();
            // The response can arrive after the view is destroyed or the fragment is detached, so
            // nothing is bound then.
            if (getView() == null || getActivity() == null) {
                return;
            }
            try{
            JSONObject commentData = JSONObjectInstrumentation.init(jsonStr);
            // optJSONArray returns null for a missing key; the length call below then throws, and
            // the catch block shows the network toast.
            JSONArray allComments = commentData.optJSONArray("all_comments");
            Log.d("Jordan", "allComments" + allComments);
            // With zero comments only a prompt toast is shown: no adapter is set and commentLength
            // keeps its previous value.
            if(allComments.length() > 0){
            JSONObject[] commentsArray = new JSONObject[allComments.length()];
            
                    for (int i = 0; i < allComments.length(); i++) {
                        JSONObject comment = allComments.getJSONObject(i);
                        commentsArray[i] = comment;
    
                    }
                    commentListView = (ListView)getView().findViewById(R.id.comment_list);
                    Context ctx = getActivity().getApplicationContext();
                    commentsAdapter = new CommentsAdapter(ctx,R.id.comment_details, commentsArray);
                    commentListView.setAdapter(commentsAdapter);
                    // Posted to run after the list has laid out, so it can select the last item,
                    // which is position 4 for 5 comments and puts the newest at the bottom.
                    commentListView.post(new Runnable() {
                        @Override
                        public void run() {
                            commentListView.setSelection(commentsAdapter.getCount() - 1);
                        }
                    });
                    commentLength = allComments.length();
                    AQuery aq = new AQuery(getView());
                    // With 5 comments the title reads "Comments (5) ".
                    aq.id(R.id.comment_title).text("Comments (" + commentLength+ ") ");
                    EditText postEditComment = aq.id(R.id.enter_comment_text).getEditText();
                    Context ctx2 = getActivity().getApplicationContext();
                    // Limits the comment field to one visible line that scrolls vertically; this
                    // only happens when comments exist.
                    postEditComment.setScroller(new Scroller(ctx2));
                    postEditComment.setMaxLines(1);
                    postEditComment.setVerticalScrollBarEnabled(true);
                    postEditComment.setMovementMethod(new ScrollingMovementMethod());
            }else{
                Toast.makeText(getActivity().getApplicationContext(),"Do your first comment ..!!", Toast.LENGTH_LONG).show();
            }
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(),"Network error: Please try again later.", Toast.LENGTH_LONG).show();
            }
    }

    @Override
    public void onError(String url, String message, AjaxStatus status) {
        hideProgress();
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(),"Network error: Please try again later.", Toast.LENGTH_LONG).show();
        }
        
    }

    /**
     * Attaches the post and back listeners and the focus listener to views in the current layout.
     */
    public void setCommentData(){
        final View view = getView();
        AQuery aq = new AQuery(view);
        // Clears the in-flight guard each time the view is built, including after the reattach
        // that follows a successful post.
        processingClick = false;
        View.OnClickListener clickListener = new View.OnClickListener() {
            // Shared by onClick and isValid, which both read the field again.
            String commentText = null;
            
            private boolean isValid() {
                // Trimming makes a comment of only whitespace count as empty.
                commentText = aq.id(R.id.enter_comment_text).getText().toString().trim();

                if (commentText == null || commentText.isEmpty()){
                    Toast.makeText(getActivity().getApplicationContext(),"Please enter your comment ", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.post_comment_back:
                    // Back pops this fragment's back-stack entry immediately.
                    getFragmentManager().popBackStackImmediate();
                    break;
                case R.id.post_comment_image:
                    commentText = aq.id(R.id.enter_comment_text).getText().toString().trim();
                    Log.d("Final data", "Comment" + commentText );
                    // processingClick is tested first, so while a post is in flight isValid does
                    // not run and shows no empty-comment toast.
                    if (!processingClick && isValid()) {
                    processingClick = true;
                    try{
                            // The body is a JSON object with "comment", "post_type" and "post_id".
                            JSONObject post = new JSONObject();
                            post.put("comment", commentText);
                            post.put("post_type", postType);
                            post.put("post_id", feedItem.getId());
                            Properties headers = new Properties();
                            headers.setProperty("Content-Type", "application/json");
                            // 1 is a POST request
                            HttpClientHelper.getInstance().request(1,
                                    "engagement_comment.json",headers,post.toString(),
                                    new CallbackWrapperStack.CallbackWrapper() {
                                    @Override
                                    public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) 
                                   {
                                        try{
                                            JSONObject statusData = JSONObjectInstrumentation.init(jsonStr);
                                            // A body without "status" makes getString throw, and
                                            // the catch block below handles it.
                                            if(statusData.getString("status").equals("success")){

                                                // Reattach the top fragment to reload its comments
                                                FragmentManager fragmentManager= getActivity().getSupportFragmentManager();
                                                // The newest back-stack entry's name is used as a
                                                // fragment tag, so a name that does not match a
                                                // fragment tag fails here, and an empty back stack
                                                // asks for index -1 and throws; both land in the
                                                // catch block.
                                                int fragmentCount = fragmentManager.getBackStackEntryCount();
                                                String fragId = fragmentManager.getBackStackEntryAt(fragmentCount-1).getName();
                                                Fragment currFragment = fragmentManager.findFragmentByTag(fragId);
                                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                                // Detaching and then attaching destroys and
                                                // recreates the fragment's view, so onCreateView and
                                                // onViewCreated run again.
                                                ft.detach(currFragment);
                                                ft.attach(currFragment);
                                                ft.commit();
                                                aq.id(R.id.enter_comment_text).text(""); 
                                                // With 5 comments loaded, both the host view and the
                                                // feed item get a count of 6, stored on the item as
                                                // the string "6".
                                                DisplayUtils.updateCommentsCount(feedItem, commentLength+1, hostView);
                                                feedItem.setPostCommentCount(((commentLength+1)+""));
                                            }else{
                                                processingClick = false;
                                                // The server's "errors" text is put in front of the
                                                // fixed message.
                                                Toast.makeText(v.getContext(),statusData.getString("errors") + " Comment successfully not able to post", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            processingClick = false;
                                            Toast.makeText(v.getContext(),"Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                   @Override
                                    public void onError(String url, String message, AjaxStatus status) 
                                   {
                                        // A failed request clears the guard so the user can try
                                        // again.
                                        processingClick = false;
                                        Toast.makeText(v.getContext(),"Network error: Please try again later.", Toast.LENGTH_LONG).show();
                                   } });
                            }
                            catch (JSONException je) {
                                // Thrown only while building the body; the guard is cleared
                                // because no request was sent.
                                je.printStackTrace();
                                processingClick = false;
                            } 
                    }
                }
            }
        
        };
        aq.id(R.id.post_comment_image).getView().setOnClickListener(clickListener);
        aq.id(R.id.post_comment_back).getView().setOnClickListener(clickListener);
        // Lets onFocusChange hide the keyboard when the comment field loses focus.
        aq.id(R.id.enter_comment_text).getView().setOnFocusChangeListener(this);
        
    };
    
    /**
     * Renders one JSON comment per row using the fragment's saved inflater.
     */
    class CommentsAdapter extends ArrayAdapter<JSONObject> {

        int layoutResourceId;
        Context mContext;
        JSONObject[] data = null;

        public CommentsAdapter(Context mContext, int layoutResourceId,
                JSONObject[] data) {
            super(mContext, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.mContext = mContext;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject comment = getItem(position);
            
            View v = null;
            // convertView is not reused, so every call inflates a new row.
            v = inflater.inflate(R.layout.show_comment,parent, false);

            AQuery aq = new AQuery(v);
            try{
               aq.id(R.id.comment_name).text(
                       comment.optString("commented_by").toUpperCase());
               aq.id(R.id.comment_time).text(
                       comment.optString("time"));
               aq.id(R.id.comment_text).text(
                       comment.optString("comment_text"));
           } catch (JsonParseException je) {
               je.printStackTrace();
               Toast.makeText(getActivity().getApplicationContext(),"Network error: Please try again later.", Toast.LENGTH_LONG).show();
           }
           return v;
        }

    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    	  // Hide the keyboard when the comment field loses focus
    	  if (v.getId() == R.id.enter_comment_text && hasFocus == false){
    		 if(v != null)
    			{ 
    				// Passing the field's window token with flags 0 closes the keyboard attached
    				// to that window.
    				InputMethodManager imm =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    			}
    		}
    }
}
