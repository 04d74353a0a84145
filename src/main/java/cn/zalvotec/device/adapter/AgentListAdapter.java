/*
 * Shows a tree of agents as a flat, indented list that expands and collapses in place. Each row's
 * depth is its AgentLevel minus level, which getItemCount takes from the first item, and depth
 * picks the arrow icon and the left indent. Tapping a row with children does one of three things:
 * it collapses the row through closeChild, inserts the children under it, or, for rows more than
 * one level below the top, replaces the whole list with those children and reports the row through
 * parentShow. The search area of each row reports its agent through onItemSearchClick.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.romote.model.AgentModel;

import java.util.List;

public class AgentListAdapter extends RecyclerView.Adapter<AgentListAdapter.ViewHolder> {
    /**
     * Flat list shared with the caller; expanding and collapsing edit it in place.
     */
    List<AgentModel> mAgentModelList;
    /**
     * Level of the first item, set in getItemCount; every row's depth is measured from it.
     */
    int level;
    Context mContext;

    public AgentListAdapter(Context context,List<AgentModel> agentModelList){
        this.mAgentModelList = agentModelList;
        this.mContext = context;
    }
    @Override
    public AgentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_agent_list_recyclerview, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AgentListAdapter.ViewHolder holder, final int position) {
        final AgentModel agentModel = mAgentModelList.get(position);
        // state: 0 = expanded, 1 = collapsed, 2 = no arrow
        if (agentModel.AgentLevel - level == 0 || agentModel.AgentLevel - level == 1) {
            switch (agentModel.state) {
                case 0:
                    holder.iv_item_arrow.setVisibility(View.VISIBLE);
                    holder.iv_item_arrow.setImageResource(agentModel.AgentLevel-level==0? R.mipmap.icon_one_down:R.mipmap.icon_two_down);
                    break;
                case 1:
                    holder.iv_item_arrow.setVisibility(View.VISIBLE);
                    holder.iv_item_arrow.setImageResource(agentModel.AgentLevel-level==0?R.mipmap.icon_one_right:R.mipmap.icon_two_right);
                    break;
                case 2:
                    holder.iv_item_arrow.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            switch (agentModel.state) {
                case 0:
                    holder.iv_item_arrow.setVisibility(View.VISIBLE);
                    holder.iv_item_arrow.setImageResource(R.mipmap.icon_three_right);
                    break;
                case 1:
                    holder.iv_item_arrow.setVisibility(View.VISIBLE);
                    holder.iv_item_arrow.setImageResource(R.mipmap.icon_three_right);
                    break;
                case 2:
                    holder.iv_item_arrow.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        // The name is followed by gray online/total counts, e.g. 3 of 10 online shows Name(3/10).
        String agentStr = agentModel.AgentName + "<font color='#999999'>(" + agentModel.TerOnlineCount + "/" + agentModel.TerAllCount + ")</font>";
        holder.tv_item_agentName.setText(Html.fromHtml(agentStr));
        holder.rl_item_listview_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null child list marks a leaf, so the tap does nothing and nothing is redrawn.
                if (agentModel.subAgentList == null)
                    return;
                if (agentModel.state == 0) {
                    closeChild(agentModel);
                } else if (agentModel.state == 1) {
                    // For rows deeper than one level, the list is replaced by the children, so the
                    // first child sets level on the next getItemCount and the children show at
                    // depth 0.
                    if ((agentModel.AgentLevel - level) > 1) {
                        mAgentModelList.clear();
                        mAgentModelList.addAll(agentModel.subAgentList);
                        mOnItemClickLitener.parentShow(agentModel);
                    } else {
                        // Children go right after the tapped row. position stays current because
                        // every change ends in notifyDataSetChanged, which rebinds all rows.
                        mAgentModelList.addAll(position + 1, agentModel.subAgentList);
                        agentModel.state = 0;
                    }
                }
                notifyDataSetChanged();
            }
        });
        holder.rl_item_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onItemSearchClick(agentModel);
            }
        });
        // The indent is 21 dp per depth step, converted to pixels, e.g. depth 2 gives 42 dp.
        if (agentModel != null && agentModel.AgentLevel >= level) {
            holder.rl_item_listview_agent.setPadding(ScreenUtil.dip2px(mContext, (agentModel.AgentLevel - level) * 21),3,3,3);
        }
    }

    private OnItemClickLitener mOnItemClickLitener;


    /**
     * 关闭子Agent操作
     * @param agentModel 代理模型对象
     */
    public void closeChild(AgentModel agentModel){
        // Removes the children from the flat list and marks this agent collapsed. It then recurses
        // into children that were expanded, so rows shown below them are removed too and each
        // closed node ends in state 1.
        if(agentModel.subAgentList == null)
            return;
        mAgentModelList.removeAll(agentModel.subAgentList);
        agentModel.state = 1;
        for (AgentModel subAgentModel : agentModel.subAgentList){
            if(subAgentModel.state == 0){
                closeChild(subAgentModel);
            }
        }
    }

    @Override
    public int getItemCount() {
        // level is refreshed here as a side effect, because RecyclerView asks for the count before
        // binding rows.
        if (mAgentModelList.size()>0&&mAgentModelList.get(0)!=null){
        level = mAgentModelList.get(0).AgentLevel;
        }
        return mAgentModelList.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener){
        this.mOnItemClickLitener = onItemClickLitener;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_item_arrow ;
        TextView tv_item_agentName ;
        RelativeLayout rl_item_rootview;
        RelativeLayout rl_item_listview_agent;
        RelativeLayout rl_item_search;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_item_arrow = itemView.findViewById(R.id.iv_item_arrow);
            tv_item_agentName = itemView.findViewById(R.id.tv_item_agentName);
            rl_item_search = itemView.findViewById(R.id.rl_item_search);
            rl_item_listview_agent = itemView.findViewById(R.id.rl_item_listview_agent);
            rl_item_rootview = itemView.findViewById(R.id.rl_item_rootview);
        }

    }

    /**
     * The host must set these before any tap, since the click handlers call them without a null
     * check.
     */
    public interface OnItemClickLitener{
        void parentShow(AgentModel agentModel);
        void onItemSearchClick(AgentModel agentModel);
    }
}
