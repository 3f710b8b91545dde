/*
 * Shows one alarm picture full screen in a zoomable pager. onCreate takes the picture's local
 * path, camera id and file name from the intent and puts the path into pathList, the same list
 * object the adapter reads. If that file is not on disk yet, the presenter is asked to download it
 * by file name. When the presenter reports a finished download whose message equals that file
 * name, the path is swapped on the UI thread and the pager rebuilds its page. The "n/total" label
 * is set but hidden, because the list only ever holds one entry.
 */
package com.camera.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.camera.component.HackyViewPager;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.utils.FileHelper;
import com.camera.view.ICameraMsgView;
import com.github.chrisbanes.photoview.PhotoView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewAlarmPictureActivity extends MvpBaseActivity<ICameraMsgView, CameraMsgPresenter> implements ICameraMsgView {

    /**
     * Holds exactly one path after onCreate and is shared by reference with the adapter, so
     * changes here show up after notifyDataSetChanged.
     */
    private List<String> pathList = new ArrayList<>();
    private HackyViewPager viewPager;

    private PicturePagerAdapter pagerAdapter;
    private TextView pisition_txt;
    /**
     * Not read from the intent, so it stays 0 until the user selects a page.
     */
    private int position;
    private String camID;
    private String fileName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_picture_screen);
        String path = getIntent().getStringExtra("path");
        camID = getIntent().getStringExtra("camID");
        fileName = getIntent().getStringExtra("filename");
        // The page exists from the start even when the file is still missing; its image is
        // replaced once the download callback arrives.
        pathList.add(path);

        header_bar = (HeaderBar)findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_picture_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        viewPager = (HackyViewPager)findViewById(R.id.pic_view_pager);
        pagerAdapter = new PicturePagerAdapter(pathList);
        viewPager.setAdapter(pagerAdapter);
        // position is still 0 here, so this selects the only page.
        viewPager.setCurrentItem(position);
        pisition_txt = (TextView)findViewById(R.id.pisition_txt);
        pisition_txt.setText((position+1)+"/"+pathList.size());
        // With one picture the counter would always read "1/1", so it stays hidden.
        pisition_txt.setVisibility(View.GONE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PreviewAlarmPictureActivity.this.position = position;
                pisition_txt.setText((position+1)+"/"+pathList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The presenter is bound to the camera id before any fetch, so it knows which camera's
        // card getTfImage reads.
        mPresenter.initCameraMsgPresenter(camID);
        // The picture is not stored locally yet, so fetch it from the camera's TF card
        if (!FileUtil.isFileExists(path)) {
            mPresenter.getTfImage(fileName);
        }
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Override
    public void loadDataComplete(List<MessageBean> list, int type) {

    }

    @Override
    public void loadAlarmImgComplete(final MessageBean bean) {
        // Other downloads reported to this view are ignored; only the file this screen was opened
        // for triggers a refresh.
        if(bean.getMessage().equals(fileName)){
            // The callback can come from a worker thread, and the list and adapter must only be
            // changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // remove(0) relies on onCreate having added one entry; the list again holds
                    // one path, now the downloaded local file.
                    pathList.remove(0);
                    pathList.add(bean.getLocalPath());
                    // Because getItemPosition returns POSITION_NONE, the pager destroys the old
                    // page and calls instantiateItem again, decoding the new path.
                    pagerAdapter.notifyDataSetChanged();
                }
            });

        }

    }

    @Override
    public void downLoadPosUpdate(int pos, int position) {

    }

    @Override
    public void downLoadComplete(int position) {
    }

    @Override
    public void onRecordLoading(long total, long loaded) {

    }

    class PicturePagerAdapter extends PagerAdapter {

        private List<String> list;

        public PicturePagerAdapter(List<String> list) {
            this.list = list;
        }

        public void remove(int position){
            list.remove(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is built for each page, so a rebuilt page always decodes the current
            // path.
            PhotoView photoView = new PhotoView(container.getContext());

            photoView.setImageBitmap(FileHelper.decodeImage(list.get(position)));
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            return photoView;
        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Every page counts as changed on notifyDataSetChanged, which forces a rebuild even when
         * the page count stays the same.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
