/*
 * Lets the user pick an agent from a hierarchy and returns its AgentID and AgentName as the
 * activity result. The flat list from AgentListViewModel is indexed by AgentID in mAgentModelMap
 * and linked into trees through ParentID and subAgentList. The RecyclerView shows the rows of the
 * current level (mAgentList), and the GridView shows a breadcrumb from the top ancestor down to
 * the agent being viewed (mParentAgentList). Both adapters wrap these same list objects, so the
 * lists are changed in place and then notified. The first delivery restores the breadcrumb, rows
 * and scroll position from the per-account AgentDatabase and SPUtil, and finish() saves them back.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.AgentListAdapter;
import cn.zalvotec.device.adapter.ParentAgentAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.local.AgentBean;
import cn.zalvotec.device.data.local.AgentDatabase;
import cn.zalvotec.device.data.local.ParentBean;
import cn.zalvotec.device.data.romote.model.AgentModel;
import cn.zalvotec.device.viewmodel.AgentListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:<代理商列表>
 */
public class AgentListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for SearchActivity; a RESULT_OK answer is forwarded as this activity's own
     * result.
     */
    private static final int AGENT_SEARCH_REQUEST_CODE = 0x8165;

    private GridView mGvAgentRootNode;
    private TextView mTvReturnToPreviousLevel;
    private ImageView mIvBackToTop;
    private RecyclerView mRvAgentBranchNode;

    private AnimationSet animationSet_out, animationSet_in;

    private AgentListViewModel mAgentListViewModel;
    private AgentListAdapter mAgentListAdapter;
    private ParentAgentAdapter mParentAgentAdapter;
    /**
     * Fetched from the user component in onCreate; its Account selects the AgentDatabase cache,
     * and the view model factory receives it.
     */
    User mUser;

    /**
     * Rows of the current level; each row's state (0 expanded, 1 collapsed, 2 no sub agents) is
     * saved on finish.
     */
    List<AgentModel> mAgentList = new ArrayList<>();
    /**
     * Breadcrumb with the top ancestor at index 0 and the viewed agent last; getParentAgents
     * builds it by prepending.
     */
    List<AgentModel> mParentAgentList = new ArrayList<>();
    /**
     * Holds every agent of the latest delivery by AgentID, and is used to follow ParentID links,
     * to resolve cached IDs and as the data handed to SearchActivity.
     */
    HashMap<Integer, AgentModel> mAgentModelMap = new HashMap<>();
    /**
     * Mirrors the view model's loading flag so that search is refused while a load runs.
     */
    private boolean mIsLoading = false;
    /**
     * True until the first agent list arrives; that delivery restores the cache, and later ones
     * only refresh.
     */
    boolean isF = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);

        // Synchronous component call made before subscribeUI, because the view model factory and
        // the cache both need mUser.
        CCResult user = CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call();
        mUser = (User) user.getDataItem("user_key_user");

        // initView must run before subscribeUI, because the observers fill the adapters and views
        // it creates.
        initView();
        addListener(R.id.rl_return, R.id.tv_return_to_previous_level,
                R.id.iv_back_to_top, R.id.iv_head_right);
        subscribeUI();
    }

    private void initView() {
        View rvHeadAgent = findViewById(R.id.iv_head_agent);
        rvHeadAgent.setVisibility(View.GONE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.agentlist_title);

        mRvAgentBranchNode = findViewById(R.id.rv_agent_branch_node);
        mRvAgentBranchNode.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAgentListAdapter = new AgentListAdapter(this, mAgentList);
        // onItemSearchClick ends the activity with the chosen agent's ID and name. parentShow
        // rebuilds the breadcrumb to run from the top ancestor down to the given agent and makes
        // it visible.
        mAgentListAdapter.setOnItemClickLitener(new AgentListAdapter.OnItemClickLitener() {
            @Override
            public void onItemSearchClick(AgentModel agentModel) {
                Intent resultData = new Intent();
                resultData.putExtra("AgentID", agentModel.AgentID);
                resultData.putExtra("AgentName", agentModel.AgentName);
                setResult(RESULT_OK, resultData);
                finish();
            }

            @Override
            public void parentShow(AgentModel agentModel) {
                mTvReturnToPreviousLevel.setVisibility(View.VISIBLE);
                mGvAgentRootNode.setVisibility(View.VISIBLE);

                for (AgentModel model : mParentAgentList) {
                    model.state = 1;
                }
                mParentAgentList.clear();
                getParentAgents(agentModel);
                mParentAgentAdapter.notifyDataSetChanged();
            }
        });

        mRvAgentBranchNode.setAdapter(mAgentListAdapter);

        mGvAgentRootNode = findViewById(R.id.gv_agent_root_node);
        mParentAgentAdapter = new ParentAgentAdapter(mParentAgentList, this);
        mGvAgentRootNode.setAdapter(mParentAgentAdapter);
        mGvAgentRootNode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last breadcrumb entry is the agent already being viewed, so tapping it
                // changes nothing.
                if (position == mParentAgentList.size() - 1) {
                    return;
                }

                // Jumping to an ancestor collapses every open subtree of the current rows, lists
                // that ancestor's direct children and cuts the breadcrumb back to end at it. For
                // example, with [A, B, C] a tap on B shows B's children and leaves [A, B].
                AgentModel agentModel = mParentAgentList.get(position);
                for (AgentModel model : mAgentList) {
                    closeChild(model);
                }
                mAgentList.clear();
                mAgentList.addAll(agentModel.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();

                for (AgentModel model : mParentAgentList) {
                    model.state = 1;
                }
                mParentAgentList.clear();
                getParentAgents(agentModel);
                mParentAgentAdapter.notifyDataSetChanged();
            }
        });

        mTvReturnToPreviousLevel = findViewById(R.id.tv_return_to_previous_level);

        animationSet_out = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.icon_back_to_top_out);
        animationSet_in = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.icon_back_to_top_in);
        mIvBackToTop = findViewById(R.id.iv_back_to_top);
        mIvBackToTop.setVisibility(View.GONE);

        mIvBackToTop.startAnimation(animationSet_out);
        mRvAgentBranchNode.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Holds the position of the first visible row.
                int lastVisibleItem =
                        ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .findFirstVisibleItemPosition();

                if (dy < 0) { //向顶部滑动 显示 置顶按钮

                    // Scrolling up shows the button only when more than ten rows are above the
                    // top, so first visible position 11 shows it and 10 does not.
                    if (lastVisibleItem > 10 && mIvBackToTop.getVisibility() == View.GONE) {
                        mIvBackToTop.setVisibility(View.VISIBLE);
                        mIvBackToTop.startAnimation(animationSet_in);
                    }

                } else {               //向下滑动 隐藏 置顶按钮

                    // Any scroll with a dy of zero or more hides a visible button.
                    if (mIvBackToTop.getVisibility() == View.VISIBLE) {
                        mIvBackToTop.startAnimation(animationSet_out);
                        mIvBackToTop.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Prepends the agent, marks it collapsed and recurses on its parent looked up in
     * mAgentModelMap, stopping when the lookup gives null. For example, C with parent B, whose
     * parent A has no parent in the map, yields [A, B, C]. The return value is always null.
     */
    private AgentModel getParentAgents(AgentModel agentModel) {

        if (agentModel != null) {
            agentModel.state = 1;
            mParentAgentList.add(0, agentModel);
            return getParentAgents(mAgentModelMap.get(agentModel.ParentID));
        }

        return null;
    }

    // state: 0 = expanded, 1 = collapsed, 2 = no sub agents
    public void closeChild(AgentModel agentModel) {
        // An agent without children keeps its state, so a leaf stays at 2.
        if (agentModel.subAgentList == null) {
            return;
        }

        // Recurses only into expanded children, so subtrees that are already collapsed are not
        // walked.
        agentModel.state = 1;
        for (AgentModel subModel : agentModel.subAgentList) {
            if (subModel.state == 0) {
                closeChild(subModel);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            if (mIsLoading)
                return;
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("AGENT_LIST", mAgentModelMap);
            startActivityForResult(intent, AGENT_SEARCH_REQUEST_CODE);
        } else if (id == R.id.tv_return_to_previous_level) {
            // With one breadcrumb entry left, going back shows that top agent followed by its
            // children, marks it expanded and hides the breadcrumb views.
            if (mParentAgentList.size() <= 1) {
                AgentModel agentModel = mParentAgentList.get(0);
                for (AgentModel model : mAgentList) {
                    closeChild(model);
                }
                mAgentList.clear();
                mAgentList.add(agentModel);
                mAgentList.addAll(agentModel.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();

                for (AgentModel model : mParentAgentList) {
                    model.state = 1;
                }
                mParentAgentList.clear();
                // Must come after the loop above, which also set this agent to collapsed because
                // it was in the breadcrumb.
                agentModel.state = 0;
                mTvReturnToPreviousLevel.setVisibility(View.GONE);
                mGvAgentRootNode.setVisibility(View.GONE);
            } else {
                // The second-to-last entry is the parent of the viewed agent, so [A, B, C] lists
                // B's children and rebuilds the breadcrumb as [A, B].
                AgentModel agentModel = mParentAgentList.get(mParentAgentList.size() - 2);
                for (AgentModel model : mAgentList) {
                    closeChild(model);
                }
                mAgentList.clear();
                mAgentList.addAll(agentModel.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();

                for (AgentModel model : mParentAgentList) {
                    model.state = 1;
                }
                mParentAgentList.clear();
                getParentAgents(agentModel);
                mParentAgentAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.iv_back_to_top) {
            mRvAgentBranchNode.scrollToPosition(0);
        }
    }

    private void subscribeUI() {

        mAgentListViewModel = ViewModelProviders.of(this,
                new AgentListViewModel.Factory(new DeviceRepository(), mUser))
                .get(AgentListViewModel.class);

        mAgentListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                mIsLoading = isLoading;
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mAgentListViewModel.getAgentList().observe(this, new Observer<List<AgentModel>>() {
            @Override
            public void onChanged(@Nullable List<AgentModel> agentModels) {
                // First pass: each agent is reset to state 2 with no children and registered in
                // the map. The agents with the lowest AgentLevel are collected, ties included, so
                // levels 3, 2, 2, 4 leave the two level-2 agents in minList.
                List<AgentModel> minList = new ArrayList<>();
                int minAgentLevel = Integer.MAX_VALUE;
                for (AgentModel agentModel : agentModels) {
                    agentModel.state = 2;
                    agentModel.subAgentList = null;
                    mAgentModelMap.put(agentModel.AgentID, agentModel);
                    if (agentModel.AgentLevel < minAgentLevel) {
                        minAgentLevel = agentModel.AgentLevel;
                        minList.clear();
                        minList.add(agentModel);
                    } else if (agentModel.AgentLevel == minAgentLevel) {
                        minList.add(agentModel);
                    }
                }

                // Runs after the map is complete, so a parent listed after its child is still
                // found. Each child is attached to its parent, which becomes collapsed. An agent
                // whose ParentID is not in the map is attached nowhere.
                for (AgentModel agentModel : agentModels) {
                    AgentModel parentModel = mAgentModelMap.get(agentModel.ParentID);
                    if (parentModel != null) {
                        if (parentModel.subAgentList == null) {
                            parentModel.subAgentList = new ArrayList<>();
                        }
                        parentModel.subAgentList.add(agentModel);
                        parentModel.state = 1;
                    }
                }

                // The first delivery restores from the cache, which falls back to minList; later
                // deliveries swap in the new objects through refreshData.
                if (isF) {
                    isF = false;
                    getParentCache(minList);
                } else {
                    refreshData();
                }
            }
        });
    }

    /**
     * Replaces each visible row with the new model of the same AgentID, carrying its state over,
     * and drops rows whose ID is gone.
     */
    private void refreshData() {
        List<AgentModel> modelList = new ArrayList<>();

        for (AgentModel agentModel : mAgentList) {
            if (mAgentModelMap.containsKey(agentModel.AgentID)) {
                AgentModel newAgentModel = mAgentModelMap.get(agentModel.AgentID);
                newAgentModel.state = agentModel.state;
                modelList.add(newAgentModel);
            }
        }
        // If no visible row survives, the old rows are kept.
        if (modelList.size() > 0) {
            mAgentList.clear();
            mAgentList.addAll(modelList);
        }

        modelList.clear();
        // The breadcrumb is rebuilt the same way but without that fallback, so it can end up
        // empty, and its states come from the new delivery.
        for (AgentModel agentModel : mParentAgentList) {
            if (mAgentModelMap.containsKey(agentModel.AgentID)) {
                modelList.add(mAgentModelMap.get(agentModel.AgentID));
            }
        }
        mParentAgentList.clear();
        mParentAgentList.addAll(modelList);

        mAgentListAdapter.notifyDataSetChanged();
        mParentAgentAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the cached breadcrumb IDs that resolve in mAgentModelMap, in cache order, and shows
     * the breadcrumb views if any resolve.
     */
    private void getParentCache(final List<AgentModel> minList) {
        AgentDatabase agentDatabase = AgentDatabase.getInstance(this, mUser.Account);
        agentDatabase.getParentList().observe(this, new Observer<List<ParentBean>>() {
            @Override
            public void onChanged(@Nullable List<ParentBean> parentBeans) {
                if (parentBeans != null && parentBeans.size() > 0) {
                    mParentAgentList.clear();
                    for (ParentBean parentBean : parentBeans) {
                        if (mAgentModelMap.containsKey(parentBean.agentid)) {
                            AgentModel agentModel = mAgentModelMap.get(parentBean.agentid);
                            mParentAgentList.add(agentModel);
                        }
                    }
                    if (mParentAgentList.size() > 0) {
                        mTvReturnToPreviousLevel.setVisibility(View.VISIBLE);
                        mGvAgentRootNode.setVisibility(View.VISIBLE);
                    }
                }

                // Rows are restored only after the breadcrumb, whether or not a cached breadcrumb
                // existed.
                getAgentCache(minList);
            }
        });

    }

    private void getAgentCache(final List<AgentModel> minList) {
        AgentDatabase agentDatabase = AgentDatabase.getInstance(this, mUser.Account);
        agentDatabase.getAgentList().observe(this, new Observer<List<AgentBean>>() {
            @Override
            public void onChanged(@Nullable List<AgentBean> agentBeans) {
                // Cached rows are appended with their saved state, and cached IDs missing from the
                // map are skipped.
                if (agentBeans != null && agentBeans.size() > 0) {
                    for (AgentBean agentBean : agentBeans) {
                        if (mAgentModelMap.containsKey(agentBean.agentid)) {
                            AgentModel agentModel = mAgentModelMap.get(agentBean.agentid);
                            agentModel.state = agentBean.state;
                            mAgentList.add(agentModel);
                        }
                    }
                } else {
                    // With no cached rows, the lowest-level agents of the first delivery are
                    // shown.
                    mAgentList.addAll(minList);
                }
                mAgentListAdapter.notifyDataSetChanged();
                mParentAgentAdapter.notifyDataSetChanged();

                // Restores the first visible position saved by saveCache, defaulting to 0.
                int oldViewPosition = SPUtil.getInt("firstVisibleItemPosition", 0);
                mRvAgentBranchNode.scrollToPosition(oldViewPosition);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AGENT_SEARCH_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The search result Intent is forwarded unchanged, and closing here also saves the
                // cache.
                setResult(RESULT_OK, data);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Every exit through finish(), including picking an agent, stores the current view first.
        saveCache();
        super.finish();
    }

    private void saveCache() {
        AgentDatabase agentDatabase = AgentDatabase.getInstance(this, mUser.Account);
        // The table is cleared first so only the current breadcrumb and rows remain. An empty list
        // writes nothing, so the next start falls back as getParentCache and getAgentCache do.
        agentDatabase.cleanTable();
        List<ParentBean> parentBeans = new ArrayList<>();
        for (AgentModel agentModel : mParentAgentList) {
            parentBeans.add(new ParentBean(agentModel.AgentID));
        }
        if (parentBeans.size() > 0) {
            agentDatabase.insertParentList(parentBeans);
        }

        List<AgentBean> agentBeans = new ArrayList<>();
        for (AgentModel agentModel : mAgentList) {
            // Each row's state is stored so that expanded and collapsed rows come back the same
            // way.
            agentBeans.add(new AgentBean(agentModel.AgentID, agentModel.state));
        }
        if (agentBeans.size() > 0) {
            agentDatabase.insertAgentList(agentBeans);
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) mRvAgentBranchNode.getLayoutManager();
        // This returns -1 (RecyclerView.NO_POSITION) when no row is shown, and that value is
        // stored as is.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        SPUtil.putInt("firstVisibleItemPosition", firstVisibleItemPosition);
    }
}
