/*
 * Lists the chat conversations as plain text rows and opens a private chat when one is tapped.
 * getData replaces the conversation list and rebuilds the adapter from it, one row per
 * conversation in the same order. That shared order lets the click handler index the list by row
 * position. getData runs on resume and each time the tab is shown again.
 */
package com.talranix.message.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talranix.base.BaseFragment;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * Message tab of FriendListActivity: the chat conversations, newest first. A tap reopens that
 * private chat. The list is read again whenever the tab is shown or the screen resumes.
 */
public class MessageFragment extends BaseFragment {

    private ListView lv_conversation;
    /**
     * Kept in step with the adapter rows. It is replaced on every getData.
     */
    private List<Conversation> conversations = new ArrayList<Conversation>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void init() {
        setLayoutRes(R.layout.fragment_conversationlist);
    }

    @Override
    protected void initView(View rootview) {
        lv_conversation = (ListView) rootview.findViewById(R.id.conversationlist);
    }

    @Override
    protected void setViewData() {
        // Starts empty; getData adds the rows.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        lv_conversation.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position equals list index, because getData adds exactly one row per
                // conversation, in order.
                Conversation c = conversations.get(position);
                RongIM.getInstance().startPrivateChat(getActivity(), c.getTargetId(), c.getConversationTitle());
            }
        });
    }

    @Override
    protected void getData() {
        // The list is replaced before the rows are rebuilt, so both hold the same entries in the
        // same order.
        conversations = RongIM.getInstance().getConversationList();
        adapter.clear();
        for (Conversation c : conversations) {
            // A conversation without a title is shown by its user id.
            adapter.add(TextUtils.isEmpty(c.getConversationTitle()) ? c.getTargetId() : c.getConversationTitle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the conversations so chats changed elsewhere show on return.
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData();
        }
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {

    }
}
