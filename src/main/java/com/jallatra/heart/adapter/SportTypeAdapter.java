/*
 * Lists the given SportNewType values as rows with an icon and a name, and darkens the background
 * of each type that already has a sport group for the current user. Those groups are loaded from
 * SportGroupDao once, in the constructor, and compared by sport value on every bind. A null type
 * array gives an empty list.
 */
package com.jallatra.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.data.SportGroupDao;
import com.jallatra.heart.model.TbV3SportGroupModel;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.SportNewType;

import java.util.ArrayList;
import java.util.List;

public class SportTypeAdapter extends BaseAdapter {

    private SportNewType[] sportTypes = null;
    private Context context;
    List<TbV3SportGroupModel> sportGroups = new ArrayList<TbV3SportGroupModel>();


    public SportTypeAdapter(Context context, SportNewType[] sportTypes) {
        this.sportTypes = sportTypes;
        this.context = context;
        // A snapshot of the user's groups; getView does not reload it, so groups added later are
        // not highlighted by this adapter instance.
        sportGroups = SportGroupDao.getInstance().findAllForCurrentUser();
    }

    @Override
    public int getCount() {
        return sportTypes == null ? 0 : sportTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return sportTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SportTypeViewHolder holder;
        if (convertView == null) {
            holder = new SportTypeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ui_sport_type_item, null);
            holder.itemLayout = view.findViewById(R.id.sportstypeitem);
            holder.icon = view.findViewById(R.id.ivImageView);
            holder.nameText = view.findViewById(R.id.tvValueName);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SportTypeViewHolder) view.getTag();
        }
        SportNewType sportNewType = sportTypes[position];
        if (sportGroups != null) {
            // The normal selector is set first because a recycled row may still carry the dark
            // colour from another type. Any group matching this type's value then overrides it,
            // and several matches give the same result. When the group list is null, neither
            // background is set.
            holder.itemLayout.setBackgroundResource(R.drawable.shape_setting_normal_selector);
            for (int i = 0; i < sportGroups.size(); i++) {
                if(sportGroups.get(i).getSportType()==sportNewType.getSportValue())
                holder.itemLayout.setBackgroundResource(R.color.teacher_black);
            }
        }


        holder.icon.setImageResource(sportNewType.getSportRes());
        holder.nameText.setText(sportNewType.getSportName());
        HeartUtils.setMyriadFont(holder.nameText);
        return view;
    }

    class SportTypeViewHolder {
        LinearLayout itemLayout;
        ImageView icon;
        TextView nameText;
    }
}
