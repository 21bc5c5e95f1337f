/*
 * Lets the user submit screenshots as proof for a CPA ad task. initView shows the ad's details and
 * sets up a three-column grid of uploaded images that ends in an add tile, plus a list of sample
 * images. It then fetches the screenshot requirements into the screenshot field: required count,
 * samples, tip text and whether a check code is needed. Adding a picture goes through
 * PickImgActivity, uploads the file, and inserts the returned URL just before the add tile. The
 * upload button checks the image count, asks for a check code in an overlay when needed, and posts
 * all URLs with that code to AdApi, closing the screen on success.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.load.Transformation;
import com.meltezo.xinwenzhuan.controller.PickImgActivity;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.UploadApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmCpaScreenshot;
import com.meltezo.xinwenzhuan.remote.model.ad.VmCpa;
import com.meltezo.xinwenzhuan.view.transform.BlurTransform;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Instrumented
public class ADCpaUploadImage extends BaseFragment implements View.OnClickListener {

    /**
     * Set only by newInstance. When it is null, bindAdInfo and loadScreenshot return at once, and
     * nothing can be uploaded because screenshot stays null.
     */
    private VmCpa.VmCpaADInfo adInfo;
    private ImageView detailImage;
    private ImageView detailBackground;
    private TextView titleView;
    private TextView downloadTimesView;
    private TextView pkgSizeView;
    private TextView totalGoldView;
    private TextView tipView;
    private TextView uploadButton;

    private RecyclerView imagesRecycler;
    /**
     * Backing list of the image grid. The type 2 add tile stays as its last element: uploaded
     * images are inserted before it, and only type 1 rows have a delete button.
     */
    private List<UploadImageItem> uploadItems;

    private RecyclerView sampleRecycler;
    /**
     * Sample image URLs, filled once the screenshot details arrive.
     */
    private List<String> sampleImageUrls;

    /**
     * Requirements returned by getCpaScreenshotDetail. It stays null until that call succeeds, and
     * onUploadClick does nothing while it is null.
     */
    private VmCpaScreenshot screenshot;

    public static ADCpaUploadImage newInstance(VmCpa.VmCpaADInfo adInfo) {
        ADCpaUploadImage uploadImage = new ADCpaUploadImage();
        uploadImage.adInfo = adInfo;
        return uploadImage;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_cpa_upload_image;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("应用详情");

        detailImage = (ImageView) findView(R.id.ad_cpa_detail_image);
        detailBackground = (ImageView) findView(R.id.ad_cpa_detail_bg);
        titleView = (TextView) findView(R.id.ad_cpa_detail_title);
        downloadTimesView = (TextView) findView(R.id.ad_cpa_detail_download_times);
        pkgSizeView = (TextView) findView(R.id.ad_cpa_detail_pkg_size);
        totalGoldView = (TextView) findView(R.id.ad_cpa_detail_total_gold);
        tipView = (TextView) findView(R.id.task_tip);
        uploadButton = (TextView) findView(R.id.cpa_upload);
        uploadButton.setOnClickListener(this);

        // The add tile is seeded first, so the list starts with one item and the number of
        // uploaded images is always size minus one.
        UploadImageItem addItem = new UploadImageItem();
        addItem.type = 2;
        uploadItems = new ArrayList<>();
        uploadItems.add(addItem);
        imagesRecycler = (RecyclerView) findView(R.id.upload_images);
        imagesRecycler.withColumns(3).disableRefresh()
                .setAdapter(new RecyclerView.RecyclerAdapter(uploadItems, new RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                        // viewType comes from getItemViewType below, which returns the item's type
                        // field. Type 2 gets AddImageHolder, and any other value gets
                        // UploadImageHolder.
                        return (2 == viewType) ? new AddImageHolder(parent, R.layout.cpa_upload_add_item) :
                                new UploadImageHolder(parent, R.layout.cpa_upload_image_item);
                    }
                }) {
                    @Override
                    public int getItemViewType(int position) {
                        UploadImageItem item = (UploadImageItem) getItems().get(position);
                        return item.type;
                    }
                });


        sampleRecycler = (RecyclerView) findView(R.id.sample_images);
        sampleRecycler.setup().setAdapter(new RecyclerView.RecyclerAdapter(sampleImageUrls = new ArrayList<>(), new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new SampleImageHolder(parent, R.layout.cpa_sample_image_item);
            }
        }));

        loadScreenshot();

        bindAdInfo();
    }

    private void bindAdInfo() {
        if (adInfo == null) {
            return;
        }
        // The same icon is loaded twice: circle-cropped in the foreground and blurred with
        // BlurTransform(..., 15, 2) behind it.
        ImageLoader.loadFragmentImageWithTransform(this, adInfo.cpaExt.icon,
                detailImage, new Transformation[]{new CircleTransform(8)});

        ImageLoader.loadFragmentImageWithTransform(this, adInfo.cpaExt.icon, detailBackground,
                new Transformation[]{new BlurTransform(getHostActivity(), 15, 2)});

        titleView.setText(adInfo.cpaExt.title);
        downloadTimesView.setText(adInfo.cpaExt.getDownloadCountText());
        pkgSizeView.setText(adInfo.cpaExt.pkgSize);
        // For example, totalGold 500 gives the text "总奖励:500金币".
        totalGoldView.setText("总奖励:" + adInfo.totalGold + "金币");
    }

    private void loadScreenshot() {
        if (adInfo == null) {
            return;
        }
        AdApi.getInstance().getCpaScreenshotDetail(adInfo.adId)
                .subscribe(new ResponseSubscriber(lifecycle) {
                    @Override
                    public void onSuccess(Object data) {
                        onScreenshotLoaded((VmCpaScreenshot) data);
                    }

                    public void onScreenshotLoaded(VmCpaScreenshot screenshot) {
                        ADCpaUploadImage.this.screenshot = screenshot;
                        // Sample URLs are appended rather than replaced. A null or empty image
                        // list leaves the samples empty but still sets the tip.
                        if (ListUtil.isNotEmpty(screenshot.images)) {
                            sampleImageUrls.addAll(screenshot.images);
                        }
                        tipView.setText(screenshot.desc);

                        imagesRecycler.getAdapter().notifyDataSetChanged();
                        sampleRecycler.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onHidden() {

    }


    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View view) {
        // CrashTrail enter and end calls bracket the click handling. The same pattern is repeated
        // in the overlay's click listeners.
        CrashTrail.getInstance().onClickEventEnter(view, ADCpaUploadImage.class);
        switch (view.getId()) {
            case R.id.cpa_upload:
                onUploadClick();
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, ADCpaUploadImage.class);
    }

    private void onUploadClick() {

        // Without the loaded requirements the click is ignored silently.
        if (screenshot == null) {
            return;
        }

        // the last item is the "add image" entry, not an uploaded image
        if (uploadItems.subList(0, uploadItems.size() - 1).size() < screenshot.num) {
            ToastUtils.showShort(String.format(Locale.CHINA, "请至少选择%d张图片后再上传", screenshot.num));
            return;
        }

        // When a check code is required, an overlay asks for it, using checkCodeName as the hint.
        // Otherwise the upload goes ahead at once with an empty code.
        if (screenshot.needCheckCode) {
            Overlay.create(R.layout.cpa_upload_extra)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, final View view) {
                            final EditText input = (EditText) view.findViewById(R.id.user_input_info);
                            input.setHint(screenshot.checkCodeName);
                            ((TextView) view.findViewById(R.id.confirm))
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CrashTrail.getInstance().onClickEventEnter(v, ADCpaUploadImage.class);
                                            String userInput = input.getText().toString();
                                            // Non-empty input starts the upload. In both cases the
                                            // overlay is then dismissed, so after empty input the
                                            // user has to press upload again.
                                            if (StringUtil.isNotEmpty(userInput)) {
                                                uploadScreenshot(userInput);
                                            } else {
                                                ToastUtils.showShort("请按要求输入信息");
                                            }
                                            OverlayHelper.dismiss(overlay);
                                            CrashTrail.getInstance().onClickEventEnd(v, ADCpaUploadImage.class);
                                        }
                                    });

                            ((ImageView) view.findViewById(R.id.clear))
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CrashTrail.getInstance().onClickEventEnter(v, ADCpaUploadImage.class);
                                            // The clear icon only empties the field and keeps the
                                            // overlay open.
                                            input.setText("");
                                            CrashTrail.getInstance().onClickEventEnd(v, ADCpaUploadImage.class);
                                        }
                                    });
                            input.requestFocus();
                            // Showing the keyboard is deferred to a later message-loop turn, after
                            // requestFocus has been applied.
                            input.post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtils.showKeyboard(input);
                                }
                            });
                        }
                    })
                    .show(getHostActivity());
        } else {
            uploadScreenshot("");
        }
    }

    /**
     * Collects every item with a non-empty url. The add tile has no url, so it is skipped.
     */
    private void uploadScreenshot(String code) {
        List<String> urls = new ArrayList<>();
        for (UploadImageItem item : uploadItems) {
            if (StringUtil.isNotEmpty(item.url)) {
                urls.add(item.url);
            }
        }
        // On success a toast is shown and the screen closes. There is no onApiError override here,
        // so failures fall to ResponseSubscriber's default handling.
        AdApi.getInstance().uploadCpaScreenshot(adInfo.adId, code, urls)
                .subscribe(new ResponseSubscriber(lifecycle) {
                    @Override
                    public void onSuccess(Object data) {
                        onUploaded((BaseResponse) data);
                    }

                    public void onUploaded(BaseResponse baseResponse) {
                        ToastUtils.showShort("上传成功");
                        ADCpaUploadImage.this.close();
                    }
                });
    }

    /**
     * One grid entry. Uploaded images carry the URL returned by the upload server, while the add
     * tile has type 2 and no URL.
     */
    private static class UploadImageItem {
        public String url;
        /**
         * 1:普通条目
         * 2:添加条目
         */
        public int type = 1;
    }

    /**
     * The add tile. Tapping it picks an image, uploads it and appends it to the grid.
     */
    private class AddImageHolder extends RecyclerView.RecyclerViewHolder {

        AddImageHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void findViews() {
        }

        @Override
        public void bind(int position) {
            // The whole tile gets the holder as its click listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClick(int position, int subPosition) {

            // The result callback is registered statically on PickImgActivity before the activity
            // is started, and the picked image's Intent comes back through it.
            PickImgActivity.setImgPickCall(new Callback<Intent>() {
                @Override
                public void onResult(Intent result) {
                    Uri uri;
                    // A null result Intent is mapped to Uri.EMPTY, so it ends in the failure
                    // toast.
                    if (result == null) {
                        uri = Uri.EMPTY;
                    } else {
                        uri = result.getData();
                    }

                    if (Uri.EMPTY.equals(uri)) {
                        ToastUtils.showShort("选取图片失败了.");
                    } else {

                        String path = AppUtils.getPathFromUri(uri);
                        // The file is posted under the form key "image". The response's result
                        // field is taken as the hosted image URL.
                        UploadApi.getInstance().uploadFileWithKey(ServerUrls.getUploadImgUrl(),
                                "image", new File(path))
                                .subscribe(new ResponseSubscriber(null) {
                                    @Override
                                    public void onSuccess(Object data) {
                                        onImageUploaded((BaseResponse) data);
                                    }

                                    public void onImageUploaded(BaseResponse uploadedImg) {
                                        UploadImageItem item = new UploadImageItem();
                                        item.url = (String) uploadedImg.result;
                                        // Inserting at size minus one keeps the add tile last. For
                                        // example, [A, add] becomes [A, B, add].
                                        uploadItems.add(uploadItems.size() - 1, item);
                                        imagesRecycler.getAdapter().notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onApiError(ApiError e) {
                                        // On failure nothing is added to the grid, so the user has
                                        // to pick the image again.
                                        ToastUtils.showShort("上传失败了, 请重新上传一次");
                                    }
                                });
                    }
                }
            });

            Intent intent = new Intent(getHostActivity(), PickImgActivity.class);
            startActivity(intent);
        }
    }


    private class UploadImageHolder extends RecyclerView.RecyclerViewHolder {

        ImageView image;
        ImageView deleteButton;

        UploadImageHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void findViews() {
            deleteButton = (ImageView) findView(R.id.delete);
            image = (ImageView) findView(com.meltezo.player.R.id.image);
        }

        @Override
        public void bind(int position) {
            UploadImageItem item = (UploadImageItem) getItem(position);
            // The delete icon gets the holder as its click listener. Its clicks are handled in
            // onChildClick.
            deleteButton.setOnClickListener(this);
            ImageLoader.loadFragmentImage(ADCpaUploadImage.this, item.url, image, false);
        }

        @Override
        public void onChildClick(int position, int subPosition, View view) {
            switch (view.getId()) {
                case R.id.delete:
                    UploadImageItem item = (UploadImageItem) getItem(position);
                    // UploadImageItem does not override equals, so this removes exactly the bound
                    // item even when two items share a URL.
                    uploadItems.remove(item);
                    imagesRecycler.getAdapter().notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Read-only row that displays one sample screenshot URL.
     */
    private class SampleImageHolder extends RecyclerView.RecyclerViewHolder {

        ImageView image;

        SampleImageHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void findViews() {
            image = (ImageView) findView(R.id.sample_image);
        }

        @Override
        public void bind(int position) {
            String url = (String) getItem(position);
            ImageLoader.loadFragmentImage(ADCpaUploadImage.this, url, image, false);
        }
    }
}
