/*
 * Lists the four camera types and returns the one tapped to the page that opened it. MyAdapter
 * draws four fixed rows, each with an icon and a label. onItemClick sends the choice back under
 * the extra "postion" with RESULT_OK and closes the activity. The header's back button closes the
 * activity without setting a result.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.camera.component.HeaderBar;
import com.wiseecamera.R;

public class Add_SelectTypeFragment extends BaseFragment implements HeaderBar.OnHeaderBarClickListener, AdapterView.OnItemClickListener {

    private ListView list_cam_type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_input_select_type_screen, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(View view){
        header_bar = (HeaderBar)view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_add_input));
        header_bar.setClickListener(this);
        list_cam_type = (ListView)view.findViewById(R.id.list_cam_type);
        list_cam_type.setAdapter(new MyAdapter());
        list_cam_type.setOnItemClickListener(this);
    }

    @Override
    public void back() {
        ((Activity)context).finish();
    }

    private int select_pos = 0;
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent data = new Intent();
        // Rows are 0-based but the result is 1-based to match Add_InputFragment's pos. Tapping the
        // third row, i = 2, returns 3, which shows the card camera label.
        select_pos = i + 1;
        data.putExtra("postion",select_pos);
        ((Activity) context).setResult(Activity.RESULT_OK, data);
        ((Activity) context).finish();
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The four rows come in the same order as the pos values 1 to 4 used by
            // Add_InputFragment.
            return 4;
        }

        @Override
        public Object getItem(int i) {
            // No data objects back the rows; getView picks the icon and text from the position
            // alone.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as it is. Positions 0 to 3 each set both icon and text, so
            // no stale content is left.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.add_input_type_item,null);
            }
            ImageView type_icon = (ImageView)view.findViewById(R.id.type_icon);
            TextView type_name = (TextView)view.findViewById(R.id.type_name);

            if (i == 0) {
                type_icon.setImageResource(R.mipmap.type_ipc_camera);
                type_name.setText(getTextString(R.string.add_type_ipc_camera));
            } else if (i == 1) {
                type_icon.setImageResource(R.mipmap.type_alarm_camera_icon);
                type_name.setText(getTextString(R.string.add_type_alarm_camera));
            } else if (i == 2) {
                type_icon.setImageResource(R.mipmap.type_card_camera_icon);
                type_name.setText(getTextString(R.string.add_type_card_camera));
            } else if (i == 3) {
                type_icon.setImageResource(R.mipmap.type_qj_camera_icon);
                type_name.setText(getTextString(R.string.add_type_qj_camera));
            }
            return view;
        }
    }
}
