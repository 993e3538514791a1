package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.EvaluateProduct;
import com.welteria.healthLife.ui.activity.PublishEvaluateActivity;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Lists purchased products that are not yet reviewed. Each row opens the review screen for its own
 * product.
 */
public class NotEvaluateAdapter extends BaseAdapter
{
    private Context mContext;
    
    private List<EvaluateProduct> data;
    
    public NotEvaluateAdapter(Context context, List<EvaluateProduct> mList)
    {
        this.mContext = context;
        this.data = mList;
    }
    
    @Override
    public int getCount()
    {
        // data must be non-null, because its size is read without a check.
        return data.size();
    }
    
    @Override
    public Object getItem(int arg0)
    {
        return null;
    }
    
    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Each row view is inflated once and its children are cached in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null)
        {
            holder = new ViewHolder();
            
            convertView = View.inflate(mContext, R.layout.item_not_evaluate, null);
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.layout_evaluate = (RelativeLayout)convertView.findViewById(R.id.layout_evaluate);
            holder.tv_evaluate = (TextView)convertView.findViewById(R.id.tv_evaluate);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        final EvaluateProduct evaluateProduct = data.get(position);
        
        ImageOptions imageOptions =
            new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img)
                .setUseMemCache(true)
                .build();
        // A null image skips loading. A value starting with "http" is used as a full URL. Any
        // other value is treated as a path and appended to the fixed image prefix.
        if (evaluateProduct.getImage() != null)
        {
            if (evaluateProduct.getImage().startsWith("http"))
            {
                x.image().bind(holder.image, evaluateProduct.getImage(), imageOptions);
            }
            else
            {
                x.image().bind(holder.image, "https://img11.360buyimg.com/n7/" + evaluateProduct.getImage(), imageOptions);
            }
            
        }
        holder.tv_name.setText(evaluateProduct.getName());
        
        // The listener is set on every bind so that a recycled row opens the product it now shows,
        // not an earlier one.
        holder.layout_evaluate.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, PublishEvaluateActivity.class);
                // The product travels as an intent extra, so EvaluateProduct must be Serializable
                // or Parcelable.
                intent.putExtra("evaluateProduct", evaluateProduct);
                mContext.startActivity(intent);
            }
        });
        
        return convertView;
    }
    
    class ViewHolder
    {
        public ImageView image;
        
        public TextView tv_name;
        
        public RelativeLayout layout_evaluate;
        
        public TextView tv_evaluate;
        
    }
    
}
