// Stand-in for com.bigkoo.pickerview.OptionsPickerView of the Android-PickerView library (3.x Builder
// form; not served by a registry). A small working replacement written from its callers: a dialog
// with an optional custom layout on top, the options as a list below and, without a custom layout,
// a title and cancel / submit buttons. Tapping a row selects it; with a custom layout (whose own
// buttons the callers hide) the tap confirms at once, otherwise submit confirms. Confirming calls
// OnOptionsSelectListener.onOptionsSelect(row, 0, 0, view) and OnFuntionListener.done({row}).
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public interface OnFuntionListener {
        void done(int[] options);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener selectListener;
        private int layoutRes;
        private CustomListener customListener;
        private String cancelText = "Cancel";
        private String submitText = "OK";
        private String titleText = "";
        private int contentTextSize = 18;
        private int selectOption;
        private boolean dialog;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.selectListener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            this.layoutRes = res;
            this.customListener = listener;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            this.submitText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            this.titleText = text;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder setSelectOptions(int option) {
            this.selectOption = option;
            return this;
        }

        public Builder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }

    private final Builder builder;
    private final List<T> items = new ArrayList<T>();
    private OnFuntionListener funtionListener;
    private Dialog dialog;
    private ListView listView;
    private int selected;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        this.selected = builder.selectOption;
    }

    public void setPicker(List<T> options) {
        items.clear();
        if (options != null) {
            items.addAll(options);
        }
    }

    public void setFuntionListener(OnFuntionListener listener) {
        this.funtionListener = listener;
    }

    public void show() {
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        boolean custom = builder.layoutRes != 0;
        if (custom) {
            View v = LayoutInflater.from(context).inflate(builder.layoutRes, root, false);
            root.addView(v);
            if (builder.customListener != null) {
                builder.customListener.customLayout(v);
            }
        } else {
            LinearLayout bar = new LinearLayout(context);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            Button cancel = new Button(context);
            cancel.setText(builder.cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            TextView title = new TextView(context);
            title.setText(builder.titleText);
            title.setGravity(Gravity.CENTER);
            final Button submit = new Button(context);
            submit.setText(builder.submitText);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm(submit);
                    dismiss();
                }
            });
            bar.addView(cancel);
            bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(submit);
            root.addView(bar);
        }
        List<String> texts = new ArrayList<String>();
        for (T item : items) {
            texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item));
        }
        // A single-choice ListView stands in for the library's wheel views, so only one column of
        // options exists.
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(builder.contentTextSize);
                return tv;
            }
        });
        if (selected >= 0 && selected < texts.size()) {
            listView.setItemChecked(selected, true);
            listView.setSelection(selected);
        }
        final boolean confirmOnTap = custom;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                if (confirmOnTap) {
                    confirm(view);
                }
            }
        });
        root.addView(listView);
        // This is always a Dialog, whatever isDialog set; the library shows the picker as a dialog
        // only after isDialog(true) and otherwise attaches it to the bottom of the activity's
        // decor view.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void confirm(View v) {
        if (builder.selectListener != null) {
            builder.selectListener.onOptionsSelect(selected, 0, 0, v);
        }
        if (funtionListener != null) {
            funtionListener.done(new int[]{selected});
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
