/*
 * Feeds a list widget with proxy rows. setItems replaces the adapter's own list and asks the
 * widget to redraw, and getView binds each ProxyItem to a recycled row layout. Each row has a
 * title, a flag drawable and a check mark that is shown only for selected items. The first row is
 * always labelled with the recommendation string and the fast icon, whatever its proxy. Later rows
 * map the proxy's country code to a name string and flag, followed by the ping when it is
 * positive.
 */
package com.pelvorix.vbox.main.vpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter {

    /**
     * Owned by the adapter. Callers' lists are copied into it and never kept, so later changes to
     * a caller's list don't reach the rows until setItems is called again.
     */
    private List<ProxyItem> items = new ArrayList<>();
    private Context context;

    public CountryAdapter(Context context) {

        this.context = context;
    }

    /**
     * Clears before copying, so the list then holds exactly the new entries, and an empty argument
     * empties the rows. A null argument makes addAll throw after the old rows are already cleared.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProxyItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are just positions, so an item's id changes when setItems reorders the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates only when no view is offered for reuse. A reused view carries its ViewHolder in
        // its tag, so every view property set below must be set on every path, or values from
        // another row stay visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_checkbox, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(items.get(position).isSelected()){
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setBackgroundResource(R.mipmap.ic_checked);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_31A4B0));
        }else{
            // Hiding the check mark is enough for unselected rows; its background is set only when
            // it is shown.
            holder.checkbox.setVisibility(View.GONE);
            holder.title.setTextColor(context.getResources().getColor(R.color.vip_buy_price_black));
        }

        // Read for every position, including 0, so each item needs a non-null proxy even though
        // row 0 does not show its country.
        ProxyItem proxyItem=items.get(position);
        String countryCode=proxyItem.getProxy().countryCode;
        int ping=proxyItem.getPing();
        String pingStr="";
        // Zero and negative pings show no number. A positive ping is appended with no separator:
        // ping 85 on a jp row gives the jp name string followed by "85".
        if(ping>0){
            pingStr+=ping;
        }
        // Row 0 shows no ping and ignores its country code, so whatever item is put first is
        // presented as the recommended choice.
        if(position==0){
            holder.title.setText(context.getResources().getString(R.string.vpn_link_recommend));
            holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.fast));
        }else {
            // countryCode must be non-null. An unknown code shows the code itself and no flag,
            // so a recycled row does not keep the previous row's text and icon.
            if (countryCode.equals("jp")) {
                holder.title.setText(context.getResources().getString(R.string.country_jp)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.jp));
            } else if (countryCode.equals("kr")) {
                holder.title.setText(context.getResources().getString(R.string.country_kr)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.kr));
            } else if (countryCode.equals("sg")) {
                holder.title.setText(context.getResources().getString(R.string.country_sg)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.singapore));
            } else if (countryCode.equals("us")) {
                holder.title.setText(context.getResources().getString(R.string.country_us)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.us));
            } else if (countryCode.equals("in")) {
                holder.title.setText(context.getResources().getString(R.string.country_in)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.india));
            } else if (countryCode.equals("de")) {
                holder.title.setText(context.getResources().getString(R.string.country_de)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.germany));
            } else if (countryCode.equals("ie")) {
                holder.title.setText(context.getResources().getString(R.string.country_ie)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.ie));
            } else if (countryCode.equals("ca")) {
                holder.title.setText(context.getResources().getString(R.string.country_ca)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.ca));
            } else if (countryCode.equals("au")) {
                holder.title.setText(context.getResources().getString(R.string.country_au)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.au));
            } else if (countryCode.equals("fr")) {
                holder.title.setText(context.getResources().getString(R.string.country_fr)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.france));
            } else if (countryCode.equals("gb")) {
                holder.title.setText(context.getResources().getString(R.string.country_gb)+pingStr);
                holder.flag.setBackground(context.getResources().getDrawable(R.mipmap.gb));
            } else {
                holder.title.setText(countryCode+pingStr);
                holder.flag.setBackground(null);
            }
        }


        return convertView;
    }


    /**
     * Caches the three child views, looked up once per inflated row, so binding a recycled row
     * skips findViewById.
     */
    static class ViewHolder {
        TextView title;
        ImageView checkbox;
        ImageView flag;

        ViewHolder(View view) {
            title = view.findViewById(R.id.tv_title);
            checkbox = view.findViewById(R.id.cb_checkbox);
            flag= view.findViewById(R.id.country_icon);
        }
    }
}
