package com.baidu.libavp.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.b.libccb.model.AvpThreatInfo;

import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.libavp.R;
import com.baidu.libavp.ui.data.RiskResultChange;
import com.baidu.security.avp.api.model.AvpScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The risky apps of a scan, one card each (risk_item_view): icon, name, risk level, the first
 * part of the threat description and an uninstall button. Focus moving over the cards tells the
 * arrow listener which way more cards lie.
 */
public class RiskAppAdapter extends RecyclerView.Adapter<RiskAppAdapter.Holder> {

    /**
     * Arrow states: 1 more cards to the left only, 2 on both sides, 3 to the right only.
     */
    public interface ArrowStateListener {
        void onArrowStateChanged(int arrowState);
    }

    private final List<AvpScanResult> data = new ArrayList<>();
    private final RiskResultChange riskResultChange = new RiskResultChange();
    private ArrowStateListener arrowStateListener;

    public void setData(List<AvpScanResult> risks) {
        data.clear();
        if (risks != null) {
            data.addAll(risks);
        }
    }

    public void setArrowStateListener(ArrowStateListener listener) {
        this.arrowStateListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.risk_item_view, parent, false);
        itemView.setFocusable(true);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final AvpScanResult result = data.get(position);
        final Context context = holder.itemView.getContext();
        try {
            holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(result.getPkgName()));
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            holder.icon.setImageDrawable(null);
        }
        holder.label.setText(result.getLabel());
        String level = riskResultChange.getRiskLevelMap().get(result.getLevel());
        holder.type.setText(level != null ? level : "");
        String detail = "";
        List<AvpThreatInfo> threats = result.getThreatInfos();
        if (threats != null && !threats.isEmpty() && threats.get(0).getDescription() != null) {
            detail = threats.get(0).getDescription();
            int comma = detail.indexOf('，');
            if (comma > 0) {
                detail = detail.substring(0, comma);
            }
        }
        holder.detail.setText(detail);
        holder.uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManagerUtils.uninstallApk(context, result.getPkgName());
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && arrowStateListener != null) {
                    arrowStateListener.onArrowStateChanged(arrowState(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private int arrowState(int position) {
        if (position <= 0) {
            return 3;
        }
        return position >= data.size() - 1 ? 1 : 2;
    }

    /**
     * Views of one card.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final TextView type;
        final TextView detail;
        final Button uninstall;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_risk_icon);
            label = (TextView) itemView.findViewById(R.id.tv_risk_label);
            type = (TextView) itemView.findViewById(R.id.tv_risk_type);
            detail = (TextView) itemView.findViewById(R.id.tv_risk_detail);
            uninstall = (Button) itemView.findViewById(R.id.bt_risk_uninstall);
        }
    }
}
