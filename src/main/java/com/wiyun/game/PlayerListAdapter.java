/*
 * Feeds SendChallenge's list. getCount picks the friends, neighbors or competitors list by
 * tabMode, and getView asks the activity for each position's cell type and item, then binds one of
 * five row layouts. Each layout carries a ViewHolder whose type field names that layout, so a
 * recycled row is reused only for a row of the same kind. Avatars come through AvatarLoader into
 * the activity's bitmapCache; a missing avatar shows empty until ImageDownloadedReceiver makes the
 * activity refresh, and the row is then bound again and finds the file.
 */
package com.wiyun.game;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiyun.game.model.nearby.NearbyPlayer;

/**
 * The list adapter for SendChallenge
 *
 */
final class PlayerListAdapter extends BaseAdapter {

    /**
     * Reads the lists, tabMode and selection from the activity. It must be refreshed through
     * notifyListChanged after any of them change.
     */
    PlayerListAdapter(SendChallenge hostActivity) {
    	// Keeps the activity, not copies of its lists, so every count and row reads the activity's
    	// current fields.
    	this.hostActivity = hostActivity;
    }

    /**
     * Footer row for the neighbor tab. With serverTotal 60 and 50 loaded, it offers the next 10.
     * With 25 loaded, it offers 25, the page size used by loadMoreNeighbors.
     */
    private View loadHintView(View convertView, ViewGroup parent) {
        View layoutView;

        // getViewTypeCount is not overridden, so any recycled row can come in. ViewHolder.type
        // decides reuse, and a mismatch inflates a fresh row.
        if (convertView != null && ((ViewHolder) convertView.getTag()).type == 5) {
            layoutView = convertView;
        } else {
            layoutView = LayoutInflater.from(hostActivity).inflate(ResHelper.layout("wy_list_item_load_hint"), null);
            final ViewHolder holder = new ViewHolder();
            holder.type = 5;
            holder.text1 = (TextView) layoutView.findViewById(ResHelper.id("wy_text"));
            holder.text2 = (TextView) layoutView.findViewById(ResHelper.id("wy_text2"));
            // The holder keeps the looked-up views, so a reused row skips findViewById.
            layoutView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) layoutView.getTag();
        final int serverTotal = hostActivity.serverTotal;
        // serverTotal is compared with the number of neighbors held so far.
        final int localCount = hostActivity.neighbors.size();
        // When nothing is left on the server, or more is held locally than serverTotal, the first
        // line says there is nothing more to load.
        if (localCount < serverTotal) {
            final int toLoadCount = Math.min(serverTotal - localCount, 25);
            // The count fills a format string from ResHelper.text; in the case of 60 on the server
            // and 50 loaded, it is 10.
            holder.text1.setText(String.format(
                    ResHelper.text("wy_send_challenge_label_load_next_x_more"), toLoadCount));
        } else {
            holder.text1.setText(ResHelper.stringId("wy_send_challenge_label_no_more_to_load"));
        }
        // Shown even when nothing is left to load, for example "60 of 60".
        holder.text2.setText(String.format(
                hostActivity.getString(ResHelper.stringId("wy_send_challenge_label_showing_x_of_y")),
                localCount, serverTotal));

        return layoutView;
    }

    /**
     * Single message row shown when the current tab's list is empty.
     */
    private View helpView(View convertView, ViewGroup parent, String text) {
        View layoutView;

        // Same reuse rule as the load hint row, here for type 2 help rows.
        if (convertView != null && ((ViewHolder) convertView.getTag()).type == 2) {
            layoutView = convertView;
        } else {
            layoutView = LayoutInflater.from(hostActivity).inflate(
                    ResHelper.layout("wy_list_item_help"), null);
            final ViewHolder holder = new ViewHolder();
            holder.type = 2;
            holder.text1 = (TextView) layoutView.findViewById(ResHelper.id("wy_text"));
            layoutView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) layoutView.getTag();
        // The text comes from getItemAt; this is the only cell type whose item is a String.
        holder.text1.setText(text);

        return layoutView;
    }

    /**
     * Competitor row with the player's best score.
     */
    private View checkboxScoreView(View convertView,
            ViewGroup parent, NearbyPlayer player) {
        View layoutView;

        // Only a type 4 row is reused here; a row of any other type is replaced.
        if (convertView != null && ((ViewHolder) convertView.getTag()).type == 4) {
            layoutView = convertView;
        } else {
            layoutView = LayoutInflater.from(hostActivity).inflate(
                    ResHelper.layout("wy_list_item_checkbox_score"), null);
            final ViewHolder holder = new ViewHolder();
            holder.type = 4;
            holder.text1 = (TextView) layoutView.findViewById(ResHelper.id("wy_text"));
            holder.text2 = (TextView) layoutView.findViewById(ResHelper.id("wy_text2"));
            holder.text3 = (TextView) layoutView.findViewById(ResHelper.id("wy_text3"));
            holder.image = (ImageView) layoutView.findViewById(ResHelper.id("wy_image"));
            holder.checkBox = (CheckBox) layoutView.findViewById(ResHelper.id("wy_checkbox"));
            layoutView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) layoutView.getTag();
        holder.text1.setText(player.getName());
        // The score is turned into a string first, so the format string takes a string argument.
        holder.text3.setText(String.format(ResHelper.text("wy_label_best_score_is_x"),
                String.valueOf(player.getBestScore())));
        // The online marker shows only for online status 1.
        holder.text2.setVisibility(player.getOnlineStatus() == 1 ? View.VISIBLE : View.GONE);
        // Set on every bind, because a recycled row keeps the checked state of the player it
        // showed before.
        holder.checkBox.setChecked(hostActivity.selectedPlayers.containsKey(player.getId()));
        // Avatars are cached in the activity's bitmapCache under "p_" plus the player id, and are
        // recycled in onDestroy.
        holder.image.setImageBitmap(AvatarLoader.load(hostActivity.bitmapCache, false,
                AvatarLoader.buildKey("p_", player.getId()), player.getAvatarUrl(),
                player.isFemale()));

        return layoutView;
    }

    /**
     * Neighbor row. Adds last app played and distance from the current location.
     */
    private View checkboxNeighborView(View convertView, ViewGroup parent, NearbyPlayer player) {
        View layoutView;

        // Type 3 rows only, by the same reuse rule.
        if (convertView != null && ((ViewHolder) convertView.getTag()).type == 3) {
            layoutView = convertView;
        } else {
            layoutView = LayoutInflater.from(hostActivity).inflate(
                    ResHelper.layout("wy_list_item_checkbox_neighbor"), null);
            final ViewHolder holder = new ViewHolder();
            holder.type = 3;
            holder.text1 = (TextView) layoutView.findViewById(ResHelper.id("wy_text"));
            holder.text2 = (TextView) layoutView.findViewById(ResHelper.id("wy_text2"));
            holder.text3 = (TextView) layoutView.findViewById(ResHelper.id("wy_text3"));
            holder.text4 = (TextView) layoutView.findViewById(ResHelper.id("wy_text4"));
            holder.checkBox = (CheckBox) layoutView.findViewById(ResHelper.id("wy_checkbox"));
            holder.image = (ImageView) layoutView.findViewById(ResHelper.id("wy_image"));
            layoutView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) layoutView.getTag();
        holder.text1.setText(player.getName());
        // Same online rule as the competitor row.
        holder.text2.setVisibility(player.getOnlineStatus() == 1 ? View.VISIBLE : View.GONE);
        // Hidden when there is no last app name, so a recycled row shows no stale text.
        if (TextUtils.isEmpty(player.getLastAppName())) {
            holder.text3.setVisibility(View.GONE);
        } else {
            holder.text3.setVisibility(View.VISIBLE);
            holder.text3.setText(String.format(ResHelper.text("wy_send_challenge_label_last_played_x"), player.getLastAppName()));
        }
        // The distance line needs both this device's location and the player's stored coordinates.
        // Without a location it is hidden.
        if (WiGame.isLocationAvailable()) {
            // Online status 1 picks the "now" wording; any other status picks the "recently" one.
            final boolean now = player.getOnlineStatus() == 1;
            // Kilometres from this device to the player's stored point. A player one degree of
            // latitude away on the same meridian comes out at about 111.19.
            final double d = AvatarLoader.distance(WiGame.getLatitude(), WiGame.getLongitude(),
                    player.getLatitude(), player.getLongitude());
            // Made visible again here because a recycled row may have had this line hidden.
            holder.text4.setVisibility(View.VISIBLE);
            holder.text4.setText(String.format(hostActivity.getString(
                    (now ? ResHelper.stringId("wy_send_challenge_label_now_from_me_x_kilometers") :
                            ResHelper.stringId("wy_send_challenge_label_recently_from_me_x_kilometers"))), d));
        } else {
            holder.text4.setVisibility(View.GONE);
        }

        holder.checkBox.setChecked(hostActivity.selectedPlayers.containsKey(player.getId()));
        // Null while the avatar downloads, which also clears a recycled row's old image.
        holder.image.setImageBitmap(AvatarLoader.load(hostActivity.bitmapCache, false,
                AvatarLoader.buildKey("p_", player.getId()),
                player.getAvatarUrl(), player.isFemale()));

        return layoutView;
    }

    /**
     * Friend row. Same as the neighbor row but without distance.
     */
    private View checkboxFriendView(View convertView,
            ViewGroup parent, NearbyPlayer player) {
        View layoutView;

        // Type 1 rows only, by the same reuse rule.
        if (convertView != null && ((ViewHolder) convertView.getTag()).type == 1) {
            layoutView = convertView;
        } else {
            layoutView = LayoutInflater.from(hostActivity).inflate(
                    ResHelper.layout("wy_list_item_checkbox_friend"), null);
            final ViewHolder holder = new ViewHolder();
            holder.type = 1;
            holder.text1 = (TextView) layoutView.findViewById(ResHelper.id("wy_text"));
            holder.text2 = (TextView) layoutView.findViewById(ResHelper.id("wy_text2"));
            holder.text3 = (TextView) layoutView.findViewById(ResHelper.id("wy_text3"));
            holder.checkBox = (CheckBox) layoutView.findViewById(ResHelper.id("wy_checkbox"));
            holder.image = (ImageView) layoutView.findViewById(ResHelper.id("wy_image"));
            layoutView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) layoutView.getTag();
        holder.text1.setText(player.getName());
        holder.text2.setVisibility(player.getOnlineStatus() == 1 ? View.VISIBLE : View.GONE);
        // Same stale-text rule as the neighbor row.
        if (TextUtils.isEmpty(player.getLastAppName())) {
            holder.text3.setVisibility(View.GONE);
        } else {
            holder.text3.setVisibility(View.VISIBLE);
            holder.text3.setText(String.format(ResHelper.text("wy_send_challenge_label_last_played_x"), player.getLastAppName()));
        }

        holder.checkBox.setChecked(hostActivity.selectedPlayers.containsKey(player.getId()));
        // Uses the same "p_" key as the other rows, so one download serves a player on every tab.
        holder.image.setImageBitmap(AvatarLoader.load(hostActivity.bitmapCache, false,
                AvatarLoader.buildKey("p_", player.getId()), player.getAvatarUrl(),
                player.isFemale()));

        return layoutView;
    }

    /**
     * An empty friend or competitor list gives 1 help row. The neighbor tab always adds one row:
     * with 0 neighbors that row is the help text, otherwise the load hint. Any other tabMode gives
     * 0 rows.
     */
    @Override
    public final int getCount() {
        // tabMode 1 reads friends, 2 neighbors and 3 competitors. For example, 4 neighbors give 5
        // rows, the last being the load hint.
        return hostActivity.tabMode == 1 ?
                (hostActivity.friends.isEmpty() ? 1 : hostActivity.friends.size()) :
                (hostActivity.tabMode == 2 ? (hostActivity.neighbors.size() + 1) :   // extra row for the load hint
                (hostActivity.tabMode == 3 ?
                        (hostActivity.competitors.isEmpty() ? 1 : hostActivity.competitors.size()) : 0));
    }

    /**
     * Always null. Rows read their data through hostActivity.getItemAt.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    /**
     * Dispatches on the activity's cell type. The cast for each case relies on getItemAt returning
     * the matching object.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // getCellType must give a known code for every position getCount allows, or the default
        // case throws.
        switch (hostActivity.getCellType(position)) {
            case 2:
                return helpView(convertView, parent, (String) hostActivity.getItemAt(position));
            case 3:
                return checkboxNeighborView(convertView, parent, (NearbyPlayer) hostActivity.getItemAt(position));
            case 1:
                return checkboxFriendView(convertView, parent, (NearbyPlayer) hostActivity.getItemAt(position));
            case 4:
                return checkboxScoreView(convertView, parent, (NearbyPlayer) hostActivity.getItemAt(position));
            case 5:
                return loadHintView(convertView, parent);
            default:
                // Reached only when getCellType returns a code that none of the row builders
                // handle.
                throw new IllegalArgumentException("Unknown cell tag!");
        }
    }

    /**
     * Source of every list, the tab mode, the selection, the totals and the bitmap cache that the
     * rows read.
     */
    final SendChallenge hostActivity;
}
