/*
 * Posts a comment on a blog post through PostCommentFragment, then checks the comment text
 * StoreServer stored for BlogPostContent:71 and the count the fragment shows afterwards.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.evlanix.android.fragment.FeedView;
import com.evlanix.android.fragment.PostCommentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class EditorialsTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /**
     * Opens the blog feed and taps the first comment link in its list. It then waits until the
     * fragment tagged "postcommentfragment" exists and has a view, types the text, taps post and
     * waits until the server holds exactly one comment for that post.
     */
    static PostCommentFragment postComment(HomeActivity home, String text) throws Exception {
        FeedView blog = FeedTest.open(home, "/blog-feed.json");
        blog.getListView().findViewById(R.id.blog_comment_info).performClick();
        // The fragment is added by a transaction and gets its view later, so both conditions are
        // awaited before its fields are used.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("postcommentfragment") instanceof PostCommentFragment
                && home.getSupportFragmentManager().findFragmentByTag("postcommentfragment").getView() != null);

        PostCommentFragment comments = (PostCommentFragment) home.getSupportFragmentManager().findFragmentByTag("postcommentfragment");
        ((EditText) comments.getView().findViewById(R.id.enter_comment_text)).setText(text);
        comments.getView().findViewById(R.id.post_comment_image).performClick();
        Await.until(() -> StoreServer.comments.get("BlogPostContent:71").length() == 1);
        return comments;
    }

    @Test
    public void blogPostCommentIsPostedAndListed() throws Exception {
        PostCommentFragment comments = postComment(SignedIn.home(), "Love the second look");
        // The title is compared exactly, trailing space included, and it is awaited because the
        // comment list is refreshed after the post.
        Await.until(() -> comments.getView() != null && "Comments (1) ".equals(((android.widget.TextView) comments.getView().findViewById(R.id.comment_title)).getText().toString()));
        assertEquals("Love the second look", StoreServer.comments.get("BlogPostContent:71").getJSONObject(0).getString("comment_text"));
    }

    @Test
    public void aCommentOutsideLatinLettersIsPostedAsWritten() throws Exception {
        // A non-Latin string checks that the request encoding and the server's decoding keep the
        // characters unchanged.
        postComment(SignedIn.home(), "सुंदर साड़ी");
        assertEquals("सुंदर साड़ी", StoreServer.comments.get("BlogPostContent:71").getJSONObject(0).getString("comment_text"));
    }
}
