/*
 * Chat screen fragment: typed or spoken text becomes a right-aligned row through sendQuestion,
 * askQuestions posts it with the stored chat language, and the rows of the reply are appended to
 * the same Chats list that the adapter draws. Rows are kept in the fragment, not the view, so they
 * survive view recreation, while onDestroyView drops the adapter and layout manager.
 */
package com.evlanix.android.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.CrashLessLinearLayoutManager;

import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;
import okhttp3.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat assistant: the user's questions (typed or spoken) on the right, the assistant's
 * answers, products and options on the left. A question that fails is marked and can be retried
 * by tapping it.
 */
public class FragmentChat extends Fragment {

    /**
     * Request code that matches the speech recogniser's result in onActivityResult.
     */
    private static final int REQ_SPEECH = 1001;
    /**
     * Static, so one layout manager is shared by every instance and cleared when any instance's
     * view is destroyed.
     */
    static CrashLessLinearLayoutManager layoutManager;
    Chats chat = new Chats();
    ChatAdapter adapter;
    ItemClickCallback callback;
    ImageView actionButton;
    private EditText input;

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.chat_recycler);
        layoutManager = new CrashLessLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter(getActivity(), chat);
        // Clicks, focus, typing and the action button are handled by helper classes that are given
        // this fragment.
        adapter.setCallback(new FragmentChatClickCallback(this));
        recyclerView.setAdapter(adapter);
        input = (EditText) view.findViewById(R.id.chat_input);
        input.setOnFocusChangeListener(new FragmentChatFocusListener(this));
        input.addTextChangedListener(new FragmentChatTextWatcher(this));
        actionButton = (ImageView) view.findViewById(R.id.chat_action_button);
        actionButton.setImageResource(R.drawable.ic_mic_white_24dp);
        actionButton.setOnClickListener(new FragmentChatSpeechClickListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that late replies, which check getView, and addChat, which checks adapter, do
        // not redraw a destroyed view.
        layoutManager = null;
        adapter = null;
    }

    /**
     * Adds a row ("LEFT", "RIGHT" or "CAROUSEL") at the end of the chat and scrolls to it.
     */
    public Chats.Inputs addChat(String align, String text, String slug, List<ChatQuestions.Options> options, boolean multiSelect, boolean error) {
        // Rows are stamped with the local 12-hour time, for example 03:07 PM.
        Chats.Inputs row = new Chats.Inputs(align, text, new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date()),
                slug, options, multiSelect, error);
        chat.getInputs().add(row);
        // Rows added while there is no view are still kept and appear the next time the list is
        // drawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            layoutManager.scrollToPosition(chat.getInputs().size());
        }
        return row;
    }

    void sendQuestion() {
        String question = input.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the field as it is.
        if (question.isEmpty()) return;
        input.setText("");
        // The row is added before the request, so the question shows at once and can be marked
        // failed later.
        askQuestions(question, addChat("RIGHT", question, null, null, false, false));
    }

    /**
     * Sends a question and appends the answer rows. question is null for a retry, which sends the
     * text of the row again. On failure the row is marked as failed.
     */
    void askQuestions(String question, final Chats.Inputs row) {
        JSONObject data = new JSONObject();
        try {
            data.put("campaign_name", "ShopChat");
            data.put("question", question != null ? question : row.getText());
            // The language comes from the chat_language preference and falls back to the device's
            // language code, such as en.
            data.put("lang", (String) SharedPref.getInstance().getPref("chat_language", Locale.getDefault().getLanguage()));
        } catch (JSONException e) {
            // A JSON error is only printed, and the request is still sent with whatever was put.
            e.printStackTrace();
        }
        HttpCon.getInstance().post(Uri.parse(URLs.HOST + "chat/ask.json"), data, new HttpCon.HttpConCallback<Chats>() {
            @Override
            public void success(int code, Chats answer, Request request) {
                // Both flags are cleared on success, so a retried row loses its failed marking.
                row.setRetry(false);
                row.setError(false);
                if (answer != null && answer.getInputs() != null) {
                    // The answer's rows go after every existing row, so with two questions in
                    // flight each answer lands in the order the replies arrive.
                    chat.getInputs().addAll(new ArrayList<>(answer.getInputs()));
                }
                refresh();
            }

            @Override
            public void error(int code) {
                failed();
            }

            @Override
            public void failed() {
                row.setRetry(false);
                row.setError(true);
                refresh();
            }
        }, Chats.class);
    }

    private void refresh() {
        // Replies that arrive without a view only update the list data.
        if (getView() != null) {
            adapter.notifyDataSetChanged();
            layoutManager.scrollToPosition(chat.getInputs().size());
        }
    }

    void openSpeechPrompt() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Ask me anything");
        try {
            startActivityForResult(intent, REQ_SPEECH);
        } catch (ActivityNotFoundException e) {
            // Devices with no speech recogniser get a toast instead.
            Toast.makeText(getActivity(), "Speech input is not supported on this device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SPEECH && resultCode == android.app.Activity.RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (result != null && !result.isEmpty()) {
                // The first, most likely, recognition result is put in the field and sent like
                // typed text.
                input.setText(result.get(0));
                sendQuestion();
            }
        }
    }
}
