/*
 * Shows device photos followed by an add tile while there are fewer photos than maxImgCount.
 * setImages copies the photos and appends an empty DevicePhotoModel as the add placeholder,
 * isAdded records whether it is there, and getImages strips it again. Taps report the photo's
 * position, or -1 for the add tile.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;
import cn.zalvotec.device.widget.ProgressImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoUploadAdapter extends RecyclerView.Adapter<PhotoUploadAdapter.SelectedPicViewHolder>{

    public interface OnRecyclerViewItemClickListener{
        void onItemClick(int position);
    }

    private Context mContext;
    private List<DevicePhotoModel> mData;
    //图片添加控件是否已显示
    private boolean isAdded;
    //最大显示图片数控制
    private int maxImgCount;
    private LayoutInflater mInflater;
    private OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.listener = listener;
    }

    //设置图片数据集
    public void setImages(List<DevicePhotoModel> images){
        // The list is copied, so the placeholder never lands in the caller's list.
        mData = new ArrayList<>(images);
        // Only the copied photos are counted here, e.g. 2 photos with a max of 3 give 3 items with
        // the add tile last, while 3 photos give no tile.
        if(getItemCount() < maxImgCount){
            mData.add(new DevicePhotoModel());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    //获取图片数据集
    public List<DevicePhotoModel> getImages(){
        // With the placeholder, a new list without the last entry is returned. Otherwise the
        // internal list itself is returned, so changes the caller makes to it reach the adapter.
        return isAdded ? new ArrayList<>(mData.subList(0,mData.size()-1)) : mData;
    }

    public PhotoUploadAdapter(Context context , List<DevicePhotoModel> data , int MaxImgsCount){
        this.mContext = context;
        // The max must be set before setImages, which compares the count against it; with the max
        // still 0, no add tile would appear.
        this.maxImgCount = MaxImgsCount;
        mInflater = LayoutInflater.from(context);
        setImages(data);
    }


    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_device_photo_upload,parent,false);
        return new SelectedPicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectedPicViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // clickPosition is read at tap time, so the value from the latest bind is
                    // used.
                    listener.onItemClick(holder.clickPosition);
                }
            }
        });
        DevicePhotoModel photoModel = mData.get(position);
        // The add tile is the last row, and only while the placeholder exists.
        if(isAdded && position == getItemCount()-1){
            holder.piv_photo.setImageResource(R.mipmap.icon_add);
            holder.piv_photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.clickPosition = -1;
        } else {
            // A non-empty thumbnail is preferred; otherwise the local path is loaded.
            String url = photoModel.Thumbnail != null && !photoModel.Thumbnail.isEmpty()?photoModel.Thumbnail:photoModel.path;
            ImageLoader.get().loadInto(mContext, url , holder.piv_photo);
            holder.piv_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.clickPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder {
        private ProgressImageView piv_photo;
        private View iv_delete_photo;
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            piv_photo = (ProgressImageView) itemView.findViewById(R.id.piv_photo);
            iv_delete_photo = itemView.findViewById(R.id.iv_delete_photo);
        }
    }
}
