/*
 * Shows a device's photos in a three-column grid and lets the user add photos by camera or album
 * or remove them from a preview screen. Photos from the view model fill selImageList, the list
 * that the adapter, the upload step and the delete step all share. Newly picked images are
 * appended to it and each is uploaded at once. Images missing after preview are deleted on the
 * server. After upload results and successful delete responses, getAgentList is called again with
 * the device id. mUploadCount tracks uploads still running, so finish() can ask before leaving.
 */
package cn.zalvotec.device.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.FileUpload;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.PhotoUploadAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;
import cn.zalvotec.device.data.romote.request.DeletePhotoModel;
import cn.zalvotec.device.utils.GlideImageLoader;
import cn.zalvotec.device.viewmodel.DevicePhotoViewModel;
import cn.zalvotec.device.widget.ProgressImageView;
import cn.zalvotec.imagepicker.ImagePicker;
import cn.zalvotec.imagepicker.bean.ImageItem;
import cn.zalvotec.imagepicker.ui.ImageGridActivity;
import cn.zalvotec.imagepicker.ui.ImagePreviewDelActivity;
import cn.zalvotec.imagepicker.view.CropImageView;
import cn.zalvotec.imagepicker.widget.SelectDialog;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备照片上传列表界面
 */
public class DevicePhotoActivity extends BaseActivity implements PhotoUploadAdapter.OnRecyclerViewItemClickListener {
    /**
     * onItemClick treats this position as the add tile and opens the camera/album choice instead
     * of the preview.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Checked in onActivityResult together with the result code, so a picker result is only taken
     * from the request that started it.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    private RecyclerView mRecyclerView;
    private PhotoUploadAdapter mPhotoUploadAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * The same list instance is handed to the adapter and passed back through setImages. Indexes
     * into it are the grid positions that upload progress is drawn at.
     */
    private ArrayList<DevicePhotoModel> selImageList; //当前选择的所有图片
    /**
     * Used for the picker limit and the adapter cap. The server list in subscribeUI is trimmed
     * with a literal 6, not with this field.
     */
    private int maxImgCount = 6;               //允许选择图片最大数
    /**
     * Read from the "terid" intent extra; sent with every upload and used to fetch the photo list.
     */
    private String mTerid;
    private DevicePhotoViewModel mDevicePhotoViewModel;
    /**
     * Raised by the number of picked images before their uploads start, and lowered once in each
     * upload success or failure callback. finish() prompts while it is not zero.
     */
    private int mUploadCount = 0;
    /**
     * Its Account and the MD5 of its password go with every upload and delete request.
     */
    private User mUser;
    /**
     * Serializes the delete request body and parses every BaseModel response.
     */
    Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_photo);
        // Fetched through a component call before the view model is set up, so uploads and deletes
        // can read the account.
        mUser = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        mTerid = getIntent().getStringExtra("terid");

        // initView must run before subscribeUI, because the list observer writes into selImageList
        // and the adapter that initView creates.
        initImagePicker();
        initView();
        addListener(R.id.rl_return);
        subscribeUI();
    }

    private void initImagePicker() {
        // getInstance returns a shared picker, so the select limit set here is overwritten in
        // onItemClick before each pick.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                        //是否允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setMultiMode(true);                      //多选
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.device_info_photo);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        selImageList = new ArrayList<>();
        mPhotoUploadAdapter = new PhotoUploadAdapter(this, selImageList, maxImgCount);
        mPhotoUploadAdapter.setOnItemClickListener(this);

        // Kept as a field because upload progress finds item views by position through it.
        mGridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setHasFixedSize(true);//这样可以提高性能
        mRecyclerView.setAdapter(mPhotoUploadAdapter);
    }

    private void subscribeUI() {
        ViewModelProvider.Factory factory = new DevicePhotoViewModel.Factory(new DeviceRepository());
        mDevicePhotoViewModel = ViewModelProviders.of(this, factory).get(DevicePhotoViewModel.class);
        // Shows or hides mLoadingDialog as the view model's loading flag changes.
        mDevicePhotoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // Each emitted list replaces selImageList entirely, so locally added entries are dropped
        // when a new list arrives.
        mDevicePhotoViewModel.getAgentList(mTerid).observe(this, new Observer<List<DevicePhotoModel>>() {
            @Override
            public void onChanged(@Nullable List<DevicePhotoModel> list) {
                //手动给path赋值，用于adapter下显示缩略图
                for (DevicePhotoModel model : list) {
                    model.path = model.OriginalPic;
                }
                selImageList.clear();
                // Example: 8 photos from the server keep only the first 6; 4 photos are all kept.
                if (list.size() > 6) {
                    selImageList.addAll(list.subList(0, 6));
                } else {
                    selImageList.addAll(list);
                }
                mPhotoUploadAdapter.setImages(selImageList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // rl_return is the only registered view; it goes through the overridden finish(), so the
        // upload prompt still applies.
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    @Override
    public void onItemClick(int position) {
        ArrayList<String> images = new ArrayList<>();
        for (DevicePhotoModel photoModel : selImageList) {
            images.add(photoModel.OriginalPic);
        }

        // A photo tile opens the preview with the adapter's images and the tapped position; its
        // result returns with code 1005 and is handled in onActivityResult.
        if (position != IMAGE_ITEM_ADD) {
            Intent intent = new Intent(this, ImagePreviewDelActivity.class);
            intent.putExtra("extra_image_items", (ArrayList) mPhotoUploadAdapter.getImages());
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_from_items", true);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);

        } else {
            // The order of these entries fixes the switch below: index 0 is camera, index 1 is
            // album.
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.get_photo_from_camear));
            list.add(getString(R.string.get_photo_from_album));
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                        long l) {
                    switch (i) {
                        case 0: // 拍照
                            // The picker may only return the slots still free. Example: 4 photos
                            // with a maximum of 6 allows 2 more.
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent = new Intent(DevicePhotoActivity.this, ImageGridActivity.class);
                            intent.putExtra("TAKE", true); // 是否是直接打开相机
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        case 1: // 相册选择
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            intent = new Intent(DevicePhotoActivity.this, ImageGridActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                    }
                }
            }, list);

        }
    }

    /**
     * The dialog is only shown while the activity is not finishing, but it is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!DevicePhotoActivity.this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1004 with REQUEST_CODE_SELECT carries newly picked images; code 1005 with
        // REQUEST_CODE_PREVIEW carries the list left after preview.
        if (resultCode == 1004) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                List<DevicePhotoModel> devicePhotoModels = new ArrayList<>();
                for (ImageItem image : images) {
                    devicePhotoModels.add(new DevicePhotoModel(image));
                }
                // New entries are appended before upload() runs, because upload() finds each
                // entry's grid position with indexOf.
                selImageList.addAll(devicePhotoModels);
                if (images != null) {
                    mPhotoUploadAdapter.setImages(selImageList);
                }
                // The counter is raised by the whole batch before any upload starts, so finish()
                // sees every pending upload.
                mUploadCount += devicePhotoModels.size();
                for (DevicePhotoModel devicePhotoModel : devicePhotoModels) {
                    upload(devicePhotoModel);
                }
            }

        } else if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<DevicePhotoModel> images = (ArrayList<DevicePhotoModel>) data.getSerializableExtra("extra_image_items");
                // Only a change in size is acted on. Each current entry that the returned list
                // does not contain is deleted on the server, and contains relies on
                // DevicePhotoModel's equals.
                if (images != null && images.size() != selImageList.size()) {
                    for (DevicePhotoModel devicePhotoModel : selImageList) {
                        if (!images.contains(devicePhotoModel)) {
                            LogUtil.e(devicePhotoModel.path + "，被删除" + devicePhotoModel.PicId);
                            delete(devicePhotoModel);
                        }
                    }

                    // The local list is rebuilt from the returned items so the grid matches what
                    // the preview kept.
                    selImageList.clear();
                    for (ImageItem image : images) {
                        selImageList.add(new DevicePhotoModel(image));
                    }
                    mPhotoUploadAdapter.setImages(selImageList);
                }
            }

        }
    }

    /**
     * The Disposable returned by subscribe is dropped, hence the lint suppression.
     */
    @SuppressLint("CheckResult")
    private void delete(final DevicePhotoModel photo) {
        StringRequest request = new StringRequest() {
            @Override
            public int getHttpMethod() {
                return 1;
            }

            @Override
            public String getUrl() {
                return "api/CustomerInfo/DeletePicture";
            }
        };
        request.addJsonParam(mGson.toJson(new DeletePhotoModel(mUser.Account, Md5Util.encode(mUser.password), photo.PicId)));
        request.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                BaseModel baseModel = mGson.fromJson(s, BaseModel.class);
                // Both a server success and a server failure show a toast, then call getAgentList
                // again. A network error only logs and shows the failure toast.
                if (baseModel.IsSuccess) {
                    ToastHelper.showToast(baseModel.Msg);
                } else {
                    ToastHelper.showToast(getString(R.string.delete_photo_error));
                }
                mDevicePhotoViewModel.getAgentList(mTerid);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable.getMessage());
                ToastHelper.showToast(getString(R.string.delete_photo_error));
            }
        });
    }

    private void upload(DevicePhotoModel model) {
        FileUpload fileUpload = FileUpload.get("api/CustomerInfo/UploadPicture");
        LogUtil.e("开始上传" + model.path);
        // The position is taken once, here, and kept by the listener. If the list is later
        // replaced, progress is drawn on whatever cell sits at that index.
        int index = selImageList.indexOf(model);
        Map<String, String> params = new HashMap<>();
        params.put("account", mUser.Account);
        params.put("password", Md5Util.encode(mUser.password));
        params.put("terid", mTerid);
        params.put("type", "0");
        params.put("picid", "0");
        // Each upload gets its own listener, which carries the grid position for its progress
        // updates.
        fileUpload.upload(model.path, params, new MyUploadListener(index));
    }

    /**
     * Overridden so that any exit while uploads are running shows a confirmation first.
     */
    @Override
    public void finish() {
        // Example: 3 images picked and 1 finished leaves the count at 2, so the dialog is shown.
        if (mUploadCount == 0) {
            super.finish();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("图片正在上传中，是否退出")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming calls the parent finish directly, which skips this
                            // prompt; Cancel leaves the activity open.
                            DevicePhotoActivity.super.finish();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /**
     * Callbacks may arrive off the main thread, so every UI change is posted with runOnUiThread.
     * The counter is lowered on the callback's own thread.
     */
    public class MyUploadListener implements FileUpload.OnUploadListener {

        private int mIndex;

        public MyUploadListener(int index) {
            this.mIndex = index;
        }

        @Override
        public void onUploadSuccess(final String result) {
            // The response is parsed before posting, so the Runnable reads the final parsed model.
            final BaseModel baseModel = mGson.fromJson(result, BaseModel.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (baseModel.IsSuccess) {
                        ToastHelper.showToast(baseModel.Msg);
                    } else {
                        ToastHelper.showToast(getString(R.string.upload_photo_error));
                    }
                    // Called after every upload result, success or not.
                    mDevicePhotoViewModel.getAgentList(mTerid);
                }
            });
            LogUtil.e("图片上传成功" + result);
            mUploadCount--;
        }

        @Override
        public void uploadProgress(final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // findViewByPosition returns null for rows that are not laid out, and their
                    // progress is then skipped.
                    View viewByPosition = mGridLayoutManager.findViewByPosition(mIndex);
                    if (viewByPosition != null) {
                        // The cell layout must contain a ProgressImageView with id piv_photo, or
                        // this cast fails.
                        ProgressImageView imageView = (ProgressImageView) viewByPosition.findViewById(R.id.piv_photo);
                        imageView.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onUploadFailed(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(getString(R.string.upload_photo_error));
                    // Failures also call getAgentList again, so the grid can be rebuilt from the
                    // server list.
                    mDevicePhotoViewModel.getAgentList(mTerid);
                }
            });
            LogUtil.e("图片上传失败，" + result);
            // 失败的上传也已结束，不再计入进行中的数量
            mUploadCount--;
        }
    }


}
