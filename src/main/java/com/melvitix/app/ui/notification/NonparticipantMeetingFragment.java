/*
 * Shows a fixed list of non-attending users parsed from the JSON string in the "absentees"
 * argument, using NonparticipantMeetingViewHolder rows. Nothing is fetched from the network.
 */
package com.melvitix.app.ui.notification;

import android.os.Bundle;
import android.view.View;

import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.utils.JsonUtils;
import com.melvitix.app.adapter.NonparticipantMeetingViewHolder;
import com.melvitix.app.base.app.ListViewFragment;
import com.melvitix.app.base.app.Mode;
import com.melvitix.app.model.MeetingUserInfo;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 不参会
 */
public class NonparticipantMeetingFragment extends ListViewFragment {


    @Override
    public void refresh(PtrFrameLayout frame) {
        // There is nothing to reload, so a pull to refresh just ends at once.
        refreshComplete();
    }

    @Override
    public void onLoadMore(int pageIndex) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Mode.DONE is set because the whole list comes from the arguments.
        setMode(Mode.DONE);
        emptyLayout.setVisibility(View.GONE);
        SingleListAdapter<MeetingUserInfo> singleListAdapter = new SingleListAdapter<MeetingUserInfo>(getContext(), NonparticipantMeetingViewHolder.class);
        setRabbitBaseAdapter(singleListAdapter);

        String absentees = getArguments().getString("absentees");
        List<MeetingUserInfo> meetingUserInfos = JsonUtils.getListObject(absentees, MeetingUserInfo.class);
        setItems(meetingUserInfos);

        notifyDataSetChanged();
    }
}
