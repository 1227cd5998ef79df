/*
 * A plain field holder with no logic. Which of its views a row fills depends on the cell type
 * recorded in type.
 */
package com.wiyun.game;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one PlayerListAdapter row, kept as the row's tag. type is the cell type the row was
 * inflated for, so a recycled row is reused only for the same type.
 */
final class ViewHolder {
    int type;
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    ImageView image;
    CheckBox checkBox;
}
