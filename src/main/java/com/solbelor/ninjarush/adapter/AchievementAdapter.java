/*
 * Feeds a list view with one row per achievement, showing a full or empty cup plus the title and
 * description. The constructor decodes both cup bitmaps once, and getView only picks between them.
 * Rows are recycled through a ViewHolder stored in each view's tag, so each row's children are
 * looked up only once.
 */
package com.solbelor.ninjarush.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbelor.ninjarush.achievement.Achievement;
import com.telbevia.game.ninjarushpk.R;

import java.util.ArrayList;

public class AchievementAdapter extends BaseAdapter {
    private Context _ctx;
    private LayoutInflater _inflator;
    private ArrayList<Achievement> _achievements = new ArrayList<Achievement>();
    private Bitmap _cup;
    private Bitmap _emptyCup;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. The
     * list is held by reference, not copied.
     */
    public AchievementAdapter(Context ctx, ArrayList<Achievement> achievements) {
        _ctx = (Activity) ctx;
        _achievements = achievements;
        _inflator = (LayoutInflater) _ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Decoded here once so that scrolling never decodes images again; every row shares these
        // two bitmaps.
        _cup = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.small_cup);
        _emptyCup = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.emptycup);
    }

    public final void release() {
    }

    @Override
    public int getCount() {
        return _achievements.size();
    }

    @Override
    public Object getItem(int position) {
        return _achievements.get(position);
    }

    /**
     * The position doubles as the id, so ids are stable only while the list order stays unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null view means nothing can be recycled, so a fresh row is inflated and its holder is
     * attached as the tag. Otherwise the tag set earlier is reused.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Achievement achievement = _achievements.get(position);
        ViewHolder holder = null;
        if (view == null) {
            view = _inflator.inflate(R.layout.achievement_list_row, null);
            holder = new ViewHolder();
            holder.flagView = (ImageView) view.findViewById(R.id.flag);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.descView = (TextView) view.findViewById(R.id.desc);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both branches set the image, because a recycled row may still show the previous
        // achievement's cup.
        if (achievement.isFinished) {
            holder.flagView.setImageBitmap(_cup);
        } else {
            holder.flagView.setImageBitmap(_emptyCup);
        }

        holder.titleView.setText(achievement.title);
        holder.descView.setText(achievement.description);
        return view;
    }

    private static final class ViewHolder {
        ImageView flagView;
        TextView titleView;
        TextView descView;
    }

}
