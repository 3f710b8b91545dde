/*
 * Lists the app's display languages, marks the stored choice and applies a new choice at once.
 * onCreate builds the names from string resources before initView and initData. initData pairs
 * each name with its position, and that position is also the index saved under "language_set" and
 * switched on in setLanSelect. A click moves the selection mark, stores the new index and sets the
 * resources' locale, and both the header back button and the back key restart MainActivity in a
 * new, cleared task.
 */
package com.camera.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.adapter.LanListAdapter;
import com.camera.bean.LanBean;
import com.camera.component.HeaderBar;
import com.camera.fragment.MainActivity;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语言切换
 */
public class LanguageSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<LanBean> lanList = new ArrayList<>();
    private LanListAdapter lanListAdapter;
    private ListView lan_view;
    private String[] lan = null;
    /**
     * Position of the marked row: it starts as the stored value, and onItemClick unmarks the row
     * at this position before marking the new one.
     */
    private int lanIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_select_screen);
        // Order matters: a name's position in this array is the index stored in preferences and
        // the branch taken in setLanSelect, with 0 meaning the device default locale.
        lan = new String[]{getTextString(R.string.lan_sys), getTextString(R.string.lan_zh), getTextString(R.string.lan_en),
                getTextString(R.string.lan_it), getTextString(R.string.lan_de), getTextString(R.string.lan_fr),
                getTextString(R.string.lan_nl), getTextString(R.string.lan_pt), getTextString(R.string.lan_jp),
                getTextString(R.string.lan_es), getTextString(R.string.lan_ru), getTextString(R.string.lan_vi), getTextString(R.string.lan_gr)};
        initView();
        initData();
    }

    private void initData() {
        lanIndex = PreferencesUtil.getInt(this, "language_set", 0);
        LanBean lanBean = null;
        // The array has 13 names, so exactly one row is created selected when the stored index is
        // 0 to 12; a stored value outside that range leaves every row unmarked.
        for (int i = 0; i < lan.length; i++) {
            if (lanIndex == i) {
                lanBean = new LanBean(lan[i], true);
            } else {
                lanBean = new LanBean(lan[i]);
            }
            lanList.add(lanBean);
        }
        // The adapter already holds lanList from initView, so a refresh is enough; this is why
        // initView has to run before initData.
        lanListAdapter.notifyDataSetChanged();
    }

    private void initView() {
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_about_lan_toast));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                Intent it = new Intent(LanguageSelectActivity.this, MainActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
                finish();
            }
        });
        lan_view = (ListView) findViewById(R.id.lan_view);
        lanListAdapter = new LanListAdapter(this, lanList);
        lan_view.setAdapter(lanListAdapter);
        lan_view.setOnItemClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent(this, MainActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(it);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking row 2 while row 0 is marked unmarks row 0, marks row 2 and sets lanIndex to 2.
        LanBean lanBean = lanList.get(lanIndex);
        if (lanBean != null) {
            lanBean.setSelected(false);
        }
        LanBean selectedBean = (LanBean) parent.getItemAtPosition(position);
        lanIndex = position;
        selectedBean.setSelected(true);
        // The index is saved before the locale changes, so other screens that read "language_set"
        // see the same choice.
        PreferencesUtil.putInt(this, "language_set", lanIndex);
        lanListAdapter.notifyDataSetChanged();
        setLanSelect(this.lanIndex);
    }

    /**
     * 设置语言
     */
    private void setLanSelect(int index) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // An index with no branch, which only happens outside 0 to 12, leaves the current locale
        // unchanged.
        if (index == 0) {
            config.locale = Locale.getDefault();
        } else if (index == 1) {
            config.locale = Locale.CHINESE;
        } else if (index == 2) {
            config.locale = Locale.ENGLISH;
        } else if (index == 3) {
            config.locale = new Locale("IT", "it", "");
        } else if (index == 4) {
            config.locale = new Locale("DE", "de", "");
        } else if (index == 5) {
            config.locale = new Locale("FR", "fr", "");
        } else if (index == 6) {
            config.locale = new Locale("NL", "nl", "");
        } else if (index == 7) {
            config.locale = new Locale("PT", "pt", "");
        } else if (index == 8) {
            config.locale = Locale.JAPAN;
        } else if (index == 9) {
            config.locale = new Locale("ES", "es", "");
        } else if (index == 10) {
            config.locale = new Locale("RU", "ru", "");
        } else if (index == 11) {
            config.locale = new Locale("VI", "vn", "");
        } else if (index == 12) {
            config.locale = new Locale("el", "GR", "");
        }
        LogUtil.printLog("local ==" + config.locale.getDisplayLanguage());
        // Applies the locale to these Resources. Text already on screen keeps its language until
        // views are rebuilt, which happens when back restarts MainActivity.
        resources.updateConfiguration(config, dm);
    }
}
