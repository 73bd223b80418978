/*
 * Lists league organizations in one of three modes held in searchKey. Mode -1 shows the user's own
 * organization, and every pull-to-refresh returns to it. Constants.SEARCH_KEY runs a keyword
 * search filtered by the selected level tab, and Constants.SEARCH_ORG shows an organization picked
 * in the toolbar. Clicks and refreshes set searchKey and searchValue and then call onLoadMore,
 * which builds the URL and the shared params and sends a GET. onHttpDataConvert turns the reply
 * into an Object[2] of organization list and total, and onHttpSuccess unpacks it, updates the list
 * and shows or hides the header. The side bar jumps to the first row whose sort letter matches the
 * touched letter.
 */
package com.melvitix.app.ui.leagueorg;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.dialog.WaitingDialog;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.adapter.LeagueOrgViewHolder;
import com.melvitix.app.base.app.ListViewFragment;
import com.melvitix.app.base.app.Mode;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.LeagueOrg;
import com.melvitix.app.model.MyLeagueOrg;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.utils.Constants;
import com.melvitix.app.utils.IncludeSearchOrgTBar;
import com.melvitix.app.utils.LeagueOrgConvert;
import com.melvitix.app.widget.SideBar;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团组织fragment
 */
public class LeagueOrgFragment extends ListViewFragment implements View.OnClickListener {
    /**
     * Backs the list view; the side bar's letter lookup also scans it.
     */
    private SingleListAdapter<LeagueOrg> orgSingleListAdapter;
    private SideBar sideBar;
    /**
     * Shown only before a keyword search request; both HTTP callbacks dismiss it.
     */
    private WaitingDialog waitingDialog;
    private IncludeSearchOrgTBar includeSearchOrgTBar;
    /**
     * A single instance reused by every request. getParams clears it each time, so keys from an
     * earlier request do not carry into the next.
     */
    private RequestParams params = new RequestParams();
    private HorizontalScrollView horizontalViewLeagueLevel;
    private RelativeLayout relLayoutShowLeagueOrg,relLayoutSearch;
    /**
     * Level tabs built by loadOrgLevel; the tab click handler walks this list to recolour the
     * selected tab and all the others.
     */
    private List<Button> buttons = new ArrayList<>();
    /**
     * The selected level tab. Its tag is read as the rank only when a keyword search is sent.
     */
    private Button currButton = null;
    private TextView txtShowLeagueOrgName,txtShowLeagueOrgCount;
    private String url = "";
    private String defaultOrgId = "";
    private String userToken = "";
    /**
     * -1 means the user's own organization. doSearch sets it to Constants.SEARCH_KEY or
     * Constants.SEARCH_ORG, and refresh sets it back to -1.
     */
    private int searchKey = -1;
    /**
     * Holds a keyword when searchKey is SEARCH_KEY and an organization id when it is SEARCH_ORG.
     */
    private String searchValue = "";
    private UserInfo userInfo = null;
    private Button btnSearch;
    private EditText editSearchName;
    /**
     * Rank id taken from the selected tab's tag, with "0" turned into an empty string.
     * onHttpDataConvert reads it again to decide isLeaf for search replies.
     */
    private String rankValue;

    @Override
    protected View initCreateViews(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_league_org, null);
    }

    @Override
    public void refresh(PtrFrameLayout frame) {
        // Pull-to-refresh drops any search and reloads the user's own organization from the first
        // page.
        searchKey = -1;
        onLoadMore(Constants.PAGE_INDEX);
    }

    /**
     * Keyword search endpoint. Both HTTP callbacks compare the response URL against it to tell
     * search replies apart from organization listings.
     */
    private String searchUrl = UrlApi.LEAGUE_ORG_SEARCH;
    @Override
    public void onLoadMore(int nextPage) {
        if(searchKey == Constants.SEARCH_KEY){
            // getParams hands back the shared params holding only the token, and the search keys
            // are added on top. The keyword is added only when it is not blank.
            RequestParams params = getParams(nextPage);
            if(StringUtils.isNotBlank(searchValue))
                params.put("keyword",searchValue);
            if(currButton != null){
                rankValue = currButton.getTag().toString();
                // Tag "0" sends no rank and leaves rankValue empty; any other tag, such as "2", is
                // sent as rank=2.
                if("0".equals(rankValue)){
                    rankValue = "";
                }else{
                    params.put("rank",rankValue);
                }
            }else{
                // This branch is reached only when loadOrgLevel created no tab, because it always
                // selects the first one; the earlier rankValue is sent unchanged.
                params.put("rank",rankValue);
            }
            waitingDialog.show(true,"");
            asyncHttpClient.get(searchUrl,params,responseHandler, RequestMode.REFRESH);
        }else{
            // Organization branch. It uses the id chosen in the toolbar, or else the user's league
            // id, in which case the user's league name is also put back in the header.
            if(searchKey == Constants.SEARCH_ORG){
                String orgId = searchValue;
                url = String.format(UrlApi.LEAGUE_ORG_MAIN,orgId);
            }else{
                defaultOrgId = userInfo.getLeagueId();
                txtShowLeagueOrgName.setText(userInfo.getLeague());
                url = String.format(UrlApi.LEAGUE_ORG_MAIN,defaultOrgId);
            }
            asyncHttpClient.get(url,getParams(nextPage), responseHandler,RequestMode.REFRESH);
        }
    }

    /**
     * True while the displayed list came from a keyword search. The search-panel toggle uses it to
     * decide whether to show the organization header again.
     */
    private boolean isSearch = false;

    /**
     * Resets the shared params to just the token cached in initData and returns that same
     * instance, so callers add their extra keys to it directly.
     */
    public RequestParams getParams(int pageIndex) {
        params.clear();
        params.put("token",userToken);
        return params;
    }

    @Override
    public void onDestroy() {
        // Drops the references to the tab buttons before the base class tears down.
        buttons.clear();
        super.onDestroy();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // The toolbar helper receives this fragment as its click listener; that is how
        // imgSelectOrg and imgSearch clicks reach onClick.
        includeSearchOrgTBar = new IncludeSearchOrgTBar(getContext(),view,this,R.string.youth_organization_title);
        sideBar = findViewById(view, R.id.sideBar);
        horizontalViewLeagueLevel = findViewById(view,R.id.horizontalViewLeagueLevel);
        loadOrgLevel();

        relLayoutShowLeagueOrg = findViewById(view,R.id.relLayoutShowLeagueOrg);
        relLayoutSearch = findViewById(view,R.id.relLayoutSearch);

        editSearchName = findViewById(view,R.id.editSearchName);
        btnSearch = findViewById(view,R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        txtShowLeagueOrgName = findViewById(view,R.id.txtShowLeagueOrgName);
        txtShowLeagueOrgCount = findViewById(view,R.id.txtShowLeagueOrgCount);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched section is used. A result of -1 from the
                // lookup leaves the scroll position unchanged.
                int position = getPositionForSection(s.charAt(0));
                if(position != -1){
                    pullListView.setSelection(position);
                }
            }

            // A linear scan returning the first row whose upper-cased sort letter equals the
            // section character. When rows are ordered by sort letter, that row is the start of
            // the letter's group.
            private int getPositionForSection(int section) {
                for (int i = 0; i < orgSingleListAdapter.getCount(); i++) {
                    String sortStr =orgSingleListAdapter.getItem(i).getSortLetters();
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
                return -1;
            }
        });
    }

    /**
     * Rebuilds the level tabs from org_level_arrays, where each entry is an "id,name" pair: the id
     * becomes the button tag and the name its text. The old tabs and the button list are cleared
     * first. A HorizontalScrollView takes only one direct child, and stale buttons would otherwise
     * keep being recoloured.
     */
    private void loadOrgLevel() {
        horizontalViewLeagueLevel.removeAllViews();
        buttons.clear();
        final ColorStateList white = getResources().getColorStateList(R.color.white);
        final ColorStateList grey = getResources().getColorStateList(R.color.text_grey_1);
        LinearLayout tabsLayout=new LinearLayout(getContext());
        horizontalViewLeagueLevel.addView(tabsLayout,new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        String[] orgLevelArrays = getResources().getStringArray(R.array.org_level_arrays);
        for (int i = 0; i < orgLevelArrays.length; i++) {
            String[] orgLevelArr = orgLevelArrays[i].split(",");
            String id = orgLevelArr[0];
            String name = orgLevelArr[1];
            View view = getViewByLayoutInflater(R.layout.item_league_level_btn,null);
            Button button = findViewById(view,R.id.txtLeagueLevel);
            button.setTag(id);
            // The first entry starts out selected and sets rankValue, so currButton is non-null
            // whenever the array has any entries.
            if(i == 0){
                button.setTextColor(white);
                button.setBackgroundResource(R.color.blue_2);
                currButton = button;
                rankValue = id;
            }

            // Choosing a tab only changes currButton and the colours; the new rank takes effect on
            // the next keyword search.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currButton = (Button) v;
                    for (Button button : buttons) {
                        if(currButton == button){
                            button.setTextColor(white);
                            button.setBackgroundResource(R.color.blue_2);
                        }else{
                            button.setTextColor(grey);
                            button.setBackgroundResource(R.color.white);
                        }
                    }
                }
            });
            buttons.add(button);
            button.setText(name);
            tabsLayout.addView(view);
        }
    }
    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object jsonData) {
        // Search replies hide the organization header and listings show it.
        if(searchUrl.equals(url)){
            isSearch = true;
            relLayoutShowLeagueOrg.setVisibility(View.GONE);
        }else{
            isSearch = false;
            relLayoutShowLeagueOrg.setVisibility(View.VISIBLE);
        }
        // Unpacks the Object[2] built by onHttpDataConvert, with the list first and the total
        // second; the total is 0 for searches.
        Object[] obj = (Object[])jsonData;
        List<LeagueOrg> leagueOrgs = (List<LeagueOrg>) obj[0];
        txtShowLeagueOrgCount.setText(getString(R.string.youth_org_count,StringUtils.toLong(obj[1]) + ""));

        updateItems(leagueOrgs, requestMode);
        // Dismissed for every reply, including listings sent without showing the dialog.
        waitingDialog.dismiss();
    }

    @Override
    public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
        // Delegates to the base class first, then closes the waiting dialog.
        super.onHttpFailure(requestMode, url, request, errorMsg, throwable);
        waitingDialog.dismiss();
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData,String jsonData) {
        Object[] obj = new Object[2];
        // Search replies are a plain id-to-name map with no total, so isLeaf is derived from
        // rankValue. It is true when rankValue is blank, "0" or "4": tag "4" gives leaf rows,
        // while tag "2" does not. Listing replies carry their own isLeaf flag, map and total.
        if(searchUrl.equals(url)){
            Map<String,String> leagues = JsonUtils.getObject(jsonData, HashMap.class);
            boolean isLeaf = false;
            if(StringUtils.isBlank(rankValue) || "0".equals(rankValue) || "4".equals(rankValue)){
                isLeaf = true;
            }
            obj[0] = LeagueOrgConvert.getLeagueOrg(leagues,isLeaf);
            obj[1] = 0;
        }else{
            MyLeagueOrg myLeagueOrg = JsonUtils.getObject(jsonData, MyLeagueOrg.class);
            boolean isLeaf = myLeagueOrg.isLeaf();
            Map<String,String> leagues = myLeagueOrg.getLeagues();
            obj[0] = LeagueOrgConvert.getLeagueOrg(leagues,isLeaf);
            obj[1] = myLeagueOrg.getTotal();
        }
        return obj;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setMode(Mode.REFRESH);
        // The dialog, adapter, user info and token set up here are all used by onLoadMore, so no
        // load may start before this runs.
        waitingDialog = new WaitingDialog(getContext());

        includeSearchOrgTBar.initData();
        orgSingleListAdapter = new SingleListAdapter<LeagueOrg>(getContext(), LeagueOrgViewHolder.class);
        pageSize = 100;
        userInfo = MelviTixApplication.getInstance().getUserInfo();
        userToken = userInfo.getToken();

        txtShowLeagueOrgName.setText(userInfo.getLeague());
        setRabbitBaseAdapter(orgSingleListAdapter);

        // The auto-refresh is posted 150 ms later rather than run inline. It goes through refresh,
        // so the first load always shows the user's own organization.
        framePtrClassic.postDelayed(new Runnable(){
            @Override
            public void run() {
                framePtrClassic.autoRefresh(true);
            }
        }, 150);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSearch:
                // isSearch is set before the reply arrives, so closing the panel meanwhile keeps
                // the header hidden.
                isSearch = true;
                String searchName = editSearchName.getText().toString();
                doSearch(Constants.SEARCH_KEY, searchName);
                break;
            case R.id.imgSelectOrg:
                // Shows the picked organization's name in the header and loads it in SEARCH_ORG
                // mode using the spinner item id.
                setMode(Mode.REFRESH);
                txtShowLeagueOrgName.setText(includeSearchOrgTBar.getLeagueOrgName());
                doSearch(Constants.SEARCH_ORG, includeSearchOrgTBar.getSpinnerItemId());
                break;
            case R.id.imgSearch:
                // Opening the search panel switches to Mode.DONE and hides the header. Closing it
                // restores Mode.REFRESH and brings the header back only when the list is not
                // showing search results.
                if(relLayoutSearch.getVisibility() == View.GONE){
                    relLayoutSearch.setVisibility(View.VISIBLE);
                    setMode(Mode.DONE);
                    relLayoutShowLeagueOrg.setVisibility(View.GONE);
                }else{
                    setMode(Mode.REFRESH);
                    relLayoutSearch.setVisibility(View.GONE);
                    if(!isSearch)
                        relLayoutShowLeagueOrg.setVisibility(View.VISIBLE);
                }
                forceHideKeyboard();
                break;
        }
    }

    /**
     * Shared entry for both kinds of search: it clears isloadMore, records the mode and value, and
     * loads the first page. A later pull-to-refresh undoes the search by resetting searchKey.
     */
    public void doSearch(int type, String searchValue) {
        isloadMore = false;
        searchKey = type;
        this.searchValue = searchValue;
        onLoadMore(Constants.PAGE_INDEX);
        forceHideKeyboard();
    }
}
