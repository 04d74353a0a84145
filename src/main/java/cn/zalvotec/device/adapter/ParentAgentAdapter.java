/*
 * Lists a chain of agents in a grid, each name followed by an arrow. The last entry is drawn in
 * the title color with no arrow, marking the end of the chain.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.device.R;
import cn.zalvotec.device.data.romote.model.AgentModel;

import java.util.List;

public class ParentAgentAdapter extends BaseAdapter{
    private List<AgentModel> mParentAgentList;
    private Context mContext;

    public ParentAgentAdapter(List<AgentModel> ParentAgentList,Context Context){
        mParentAgentList = ParentAgentList;
        mContext = Context;
    }

    @Override
    public int getCount() {
        return mParentAgentList.size();
    }

    @Override
    public AgentModel getItem(int position) {
        return mParentAgentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so the last-item
        // styling never carries over to other positions and needs no reset.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_agent_list_gridview,parent,false);
        TextView tv_gv_item_agentName = view.findViewById(R.id.tv_gv_item_agentName);
        ImageView iv_gv_item_arrow = view.findViewById(R.id.iv_gv_item_arrow);
        tv_gv_item_agentName.setText(mParentAgentList.get(position).AgentName);

        // Only the final entry is restyled, e.g. index 2 of three.
        if(mParentAgentList.size()-1 == position){
            tv_gv_item_agentName.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_color));
            iv_gv_item_arrow.setVisibility(View.GONE);
        }
        return view;
    }
}
