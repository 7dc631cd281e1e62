/*
 * Shows one RecyclerView row per distinct patch date, with the date and the number of patches on
 * that date. The constructor asks KarmaUtil for the patch list through an AdapterPatchCallback,
 * which fills vulnsByDate and calls notifyDataSetChanged. While the map is empty, no rows show.
 */
package com.baidu.libkarma.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.libkarma.KarmaUtil;
import com.baidu.libkarma.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 补丁信息列表，用于灵活返回上层补丁信息
 */
public class VulnRvAdapter extends RecyclerView.Adapter<VulnRvAdapter.VulnViewHolder>{
    /**
     * Keys are date strings in first-seen order and values are "name&description" entries; row
     * position pos maps to the pos-th key.
     */
    LinkedHashMap<String, List<String>> vulnsByDate = new LinkedHashMap<>();

    /**
     * 通过回调获取补丁信息
     * @param context
     */
    public VulnRvAdapter(Context context) {
        KarmaUtil.getSumPatchInfo(context, new AdapterPatchCallback(this));
    }

    @Override
    public int getItemCount() {
        return vulnsByDate == null ? 0 : vulnsByDate.size();
    }

    public static class PatchInfoGetEvent {
        public long size;
        PatchInfoGetEvent(long s) {
            size = s;
        }
    }

    @Override
    public void onBindViewHolder(VulnViewHolder holder, int pos) {
        if (vulnsByDate == null || vulnsByDate.isEmpty()) {
            return;
        }
        String dateSet = "";
        // LinkedHashMap has no lookup by index, so the key set is walked pos+1 times: pos 0 reads
        // the first key and pos 2 reads the third.
        Iterator<String> iter = vulnsByDate.keySet().iterator();
        while (pos >= 0) {
            if (iter.hasNext()) {
                dateSet = iter.next();
            }
            --pos;
        }
        // findViewById returns null when the inflated layout lacks the id, so each view is checked
        // before use.
        if (holder.dateView != null) {
            holder.dateView.setText(dateSet);
        }
        if (holder.vulnCountView != null) {
            // The count is the size of that date's list, so a date with two patches shows
            // 共修复2个系统漏洞.
            String vulnCount = "共修复" + (vulnsByDate.get(dateSet)).size() + "个系统漏洞";
            holder.vulnCountView.setText(vulnCount);
        }
    }

    @Override
    public VulnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new VulnViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fix_vuln_item
            , parent, false));
    }

    class VulnViewHolder extends RecyclerView.ViewHolder {
        View containerView;
        TextView dateView;
        TextView vulnCountView;
        Button detailButton;
        TextView vulnDetailNameView;
        TextView vulnDetailDescView;
        View vulnDetailLineView;
        View vulnDetailLayout;

        public VulnViewHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.ll_vuln_contain);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            vulnCountView = (TextView) itemView.findViewById(R.id.tv_vuln);
            detailButton = (Button) itemView.findViewById(R.id.btn_detail);
            vulnDetailNameView = (TextView) itemView.findViewById(R.id.tv_vuln_detail_name);
            vulnDetailDescView = (TextView) itemView.findViewById(R.id.tv_vuln_detail_desc);
            vulnDetailLineView = itemView.findViewById(R.id.v_vuln_detail_line);
            vulnDetailLayout = itemView.findViewById(R.id.rl_vuln_detail);
        }
    }
}
