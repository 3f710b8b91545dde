/*
 * Pages through saved pictures that arrive as a JSON array string in "path_arr", each object
 * carrying an "id" and a "path", starting at the "position" extra. Swiping keeps position and the
 * "n/total" label in step with the pager. onDialogOK deletes the current picture: it moves the
 * pager off that page, removes the file from disk and its record through MessageDao, then drops
 * the entry from the list the adapter shares. Deleting the last remaining picture closes the
 * screen instead of leaving an empty pager.
 */
package com.camera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretia.db.MessageDao;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.component.HackyViewPager;
import com.camera.component.HeaderBar;
import com.camera.utils.FileHelper;
import com.github.chrisbanes.photoview.PhotoView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPictureActivity extends BaseActivity {

    /**
     * Each entry is a JSONObject with "id" and "path"; the adapter holds this same list, so
     * removals here change what it pages through.
     */
    private List<JSONObject> pathList = new ArrayList<>();
    private HackyViewPager viewPager;

    private PicturePagerAdapter pagerAdapter;
    private TextView pisition_txt;
    private Button del_btn;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_picture_screen);

        Intent intent = getIntent();
        // Defaults to 0 when absent and is not checked against the number of pictures.
        position = intent.getIntExtra("position", 0);

        String pathArr = getIntent().getStringExtra("path_arr");
        LogUtil.printLog("PreviewPictureActivity =--->position == "+position);
        LogUtil.printLog("PreviewPictureActivity =--->pathArr == "+pathArr);


        // On a parse error the exception is only printed; objects read before the error stay in
        // the list, so the pager may show fewer pictures or none.
        try {
            JSONArray arr = new JSONArray(pathArr);
            for(int i=0;i<arr.length();i++)
                pathList.add(arr.getJSONObject(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }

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
        viewPager.setCurrentItem(position);
        pisition_txt = (TextView)findViewById(R.id.pisition_txt);
        pisition_txt.setText((position+1)+"/"+pathList.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PreviewPictureActivity.this.position = position;
                pisition_txt.setText((position+1)+"/"+pathList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    protected void onDialogOK() {
        // If either key is missing, these defaults are what get passed to deleteFile and delete.
        int id = 0;
        String path = "";
        // setCurrentItem below fires onPageSelected, which overwrites position
        int deleteIndex = position;
        try {
            id = pathList.get(position).getInt("id");
            path = pathList.get(position).getString("path");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The pager is moved off the page being deleted first, to the previous page when it is the
        // last one and to the next otherwise; for three pictures at index 2 it goes to 1, at index
        // 0 it goes to 1.
        if(position == pathList.size()-1){
            viewPager.setCurrentItem(position-1);
        }else {
            viewPager.setCurrentItem(position + 1);
        }

        // File and record are removed before the single-picture check, so deleting the only
        // picture still deletes its data.
        FileUtil.deleteFile(path);
        MessageDao.getInstance(getApplicationContext()).delete(id);

        if(pathList.size() == 1){
            finish();
            return;
        }
        // deleteIndex is used because position now holds the page the pager just moved to; for
        // [A,B,C] deleting B, position is 2, B is removed at 1, and the list becomes [A,C].
        pathList.remove(deleteIndex);
        pagerAdapter.notifyDataSetChanged();
        // The next picture has taken the deleted one's index; past the end the pager keeps the last.
        viewPager.setCurrentItem(deleteIndex, false);
        pisition_txt.setText((position+1)+"/"+pathList.size());

    }

    class PicturePagerAdapter extends PagerAdapter {

        private List<JSONObject> list;

        public PicturePagerAdapter(List<JSONObject> list) {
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
            PhotoView photoView = new PhotoView(container.getContext());

            Bitmap bitmap = null;
            try {
                // A missing "path" leaves bitmap null, so the page is added showing no image.
                bitmap = FileHelper.decodeImage(list.get(position).getString("path"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            photoView.setImageBitmap(bitmap);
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

        @Override
        public int getItemPosition(Object object) {
            // Forces all pages to be rebuilt after a deletion, so no page keeps showing a removed
            // picture.
            return POSITION_NONE;
        }
    }
}
