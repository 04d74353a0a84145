/*
 * Shows a flat list of agents, each as its name with gray online/total terminal counts, and passes
 * the tapped agent to the host through onItemSearchClick. Unlike AgentListAdapter, it has no
 * levels, arrows or expansion.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.device.R;
import cn.zalvotec.device.data.romote.model.AgentModel;

import java.util.List;

public class SimpleAgentListAdapter extends RecyclerView.Adapter<SimpleAgentListAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Kept by reference and never changed here, so the host edits it and then refreshes the
     * adapter.
     */
    private List<AgentModel> mAgentModelList;

    public SimpleAgentListAdapter(Context context, List<AgentModel> AgentModelList){
        mContext = context;
        mAgentModelList = AgentModelList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes are ignored.
        View view = View.inflate(mContext,R.layout.item_listview_search_agent,null);
        return new ViewHolder(view);
    }
    private OnItemClickLitener mOnItemClickLitener;
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AgentModel agentModel = mAgentModelList.get(position);
        // Uses the same markup as the tree list, e.g. 3 of 10 online shows Name(3/10) with the
        // counts in gray.
        String agentStr = agentModel.AgentName + "<font color='#999999'>(" + agentModel.TerOnlineCount + "/" + agentModel.TerAllCount + ")</font>";
        holder.userName.setText(Html.fromHtml(agentStr));

        holder.rl_rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a tap, since it is called without a null check.
                mOnItemClickLitener.onItemSearchClick(agentModel);
            }
        });
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener){
        this.mOnItemClickLitener = onItemClickLitener;
    }

    public interface OnItemClickLitener{
        void onItemSearchClick(AgentModel agentModel);
    }

    @Override
    public int getItemCount() {
        return mAgentModelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView userName ;
        RelativeLayout rl_rootview;

        public ViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.tv_item_agentName);
            rl_rootview = itemView.findViewById(R.id.rl_rootview);
        }
    }
}
