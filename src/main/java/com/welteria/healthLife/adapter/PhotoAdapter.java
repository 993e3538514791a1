/*
 * Backs a grid of picked photo file paths, showing each as a Glide-loaded image with a delete
 * overlay. The isHidden flag selects one of two modes. When it is false, an extra trailing cell
 * shows an add-photo icon and no delete overlay; when it is true, only the photos appear. The path
 * list is shared with the caller, and tapping a cell's delete overlay removes that path, switches
 * back to the mode with the add cell and refreshes the grid.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.welteria.healthLife.R;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.utils.AndroidLifecycleUtils;

public class PhotoAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> selectedPhotos;
    /**
     * When true, the trailing add-photo cell is left out of the count and the views.
     */
    private boolean isHidden;

    public PhotoAdapter(Context mContext, ArrayList<String> selectedPhotos) {
        this.mContext = mContext;
        this.selectedPhotos = selectedPhotos;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    @Override
    public int getCount() {
        if (isHidden) {
            return selectedPhotos == null ? 0 : selectedPhotos.size();
        } else {
            // Example: with three paths the count is 4 in normal mode and 3 in hidden mode, and a
            // null list gives a single add cell.
            return selectedPhotos == null ? 1 : selectedPhotos.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        RelativeLayout layout_delete = (RelativeLayout) view.findViewById(R.id.layout_delete);

        if (isHidden) {
            Uri uri = Uri.fromFile(new File(selectedPhotos.get(position)));
            if (AndroidLifecycleUtils.canLoadImage(imageView.getContext())) {
                Glide.with(mContext)
                        .load(uri)
                        .into(imageView);
            }
        } else {
            // The position one past the last path is the add cell, and a null list also lands
            // here.
            if (selectedPhotos == null || selectedPhotos.size() == position) {
                imageView.setImageResource(R.drawable.ic_photo);
                layout_delete.setVisibility(View.GONE);
            } else {
                Uri uri = Uri.fromFile(new File(selectedPhotos.get(position)));
                if (AndroidLifecycleUtils.canLoadImage(imageView.getContext())) {
                    // thumbnail(0.1f) has Glide first show a tenth-size version while the full
                    // image loads.
                    Glide.with(mContext)
                            .load(uri)
                            .thumbnail(0.1f)
                            .into(imageView);
                }
            }
        }
        layout_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removal uses the position this row was bound with, and notifyDataSetChanged then
                // rebinds every row so each listener again matches its index.
                selectedPhotos.remove(position);
                // Deleting always returns the adapter to the mode that shows the add cell.
                PhotoAdapter.this.isHidden = false;
                PhotoAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }
}
