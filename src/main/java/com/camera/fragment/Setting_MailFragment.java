/*
 * Loads, shows and edits a camera's mail alert settings. onCreate reads the camera id and fills
 * the two picker lists, and onCreateView binds the views, points the presenter at the camera and
 * requests the mail parameters. The reply comes through onGetParamResult to onShowMailResult,
 * which keeps the parsed JSON in paramObj and fills the fields through runOnUiThread. The SMTP and
 * SSL pickers preselect from paramObj and write the choice into both the views and paramObj.
 * done() sends a new JSON built from the fields, and onSetParamResult shows the outcome and closes
 * the activity.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.bean.OptionBean;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_MailFragment extends MvpBaseFragment<ICameraSettingView,CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener,ICameraSettingView,View.OnClickListener{


    /**
     * Camera id from the "fragment_param" argument; it is handed to the presenter before any
     * request is made.
     */
    private String camID;

    private EditText sender_et;
    private EditText smtp_et;
    private EditText smtp_port_et;
    /**
     * Shows one of the names in sslArr. done() turns that name back into its index.
     */
    private TextView ssl_et;
    private EditText passwd_et;
    private EditText username_et;
    private EditText receiver1_et;
    private EditText receiver2_et;
    private EditText receiver3_et;
    private EditText receiver4_et;

    private View select_smtp_view;
    private View ssl_view;
    /**
     * Holds the username and password rows and follows the state of safe_cb.
     */
    private View user_view;

    private CheckBox safe_cb;
    private Button  done_btn;
    private OptionsPickerView optionsView;
    /**
     * Last mail parameters read from the camera. It stays null until onShowMailResult parses a
     * reply, and done() does nothing while it is null. The pickers read their preselection from it
     * and write the user's choice back into it.
     */
    private  JSONObject paramObj;

    /**
     * Filled once by initData. Each entry's index equals its position in smtpServer or sslArr, and
     * the pickers rely on that.
     */
    private List<OptionBean> optionList = new ArrayList<>();
    private List<OptionBean> sslOptionList = new ArrayList<>();
    /**
     * The position in this array is the numeric ssl value exchanged with the camera: NONE is 0,
     * SSL is 1 and TLS is 2.
     */
    private  String[] sslArr = {"NONE","SSL","TLS"};


    private  String[] smtpServer = {"smtp.gmail.com","smtp.mail.yahoo.com","smtp.yeah.net","smtp.tom.com","smtp.21cn.com","mx.eyou.com","smtp.qq.com","smtp.163.com","smtp.126.com","smtp.sina.com","smtp.sohu.com","smtp.263.net"};
    /**
     * port[i] is the port for smtpServer[i]. The two arrays must keep the same length and order,
     * because the SMTP picker indexes both with one position. For example, row 0 fills in 465 and
     * every other row fills in 25.
     */
    private  int[] port ={465,25,25,25,25,25,25,25,25,25,25,25};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        // An empty id finishes the activity, but onCreate still goes on to initData.
        if (TextUtils.isEmpty(camID)){
            back();
        }
        initData();
    }


    /**
     * Wraps each server name and SSL name together with its index, ready for
     * OptionsPickerView.setPicker.
     */
    private void initData(){
        for (int index =0 ; index < smtpServer.length; index++){
            OptionBean option = new OptionBean(index,smtpServer[index]);
            optionList.add(option);
        }

        for (int index= 0 ; index < sslArr.length; index ++){
            OptionBean option = new OptionBean(index,sslArr[index]);
            sslOptionList.add(option);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_mail_screen,container,false);
        // The views must be bound before the request, so the fields exist when the reply fills
        // them.
        initView(view);
        mPresenter.initPresenter(camID);
        // The answer arrives through onGetParamResult.
        mPresenter.getCameraMail();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view ){
        // header_bar is an inherited field; it is set here and this fragment listens for its
        // clicks.
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_mail_set));
        header_bar.setClickListener(this);

        sender_et = (EditText)view.findViewById(R.id.sender_et);
        smtp_et = (EditText)view.findViewById(R.id.smtp_et);
        smtp_port_et = (EditText)view.findViewById(R.id.smtp_port_et);
        ssl_et = (TextView)view.findViewById(R.id.ssl_et);
        passwd_et = (EditText)view.findViewById(R.id.passwd_et);
        username_et = (EditText)view.findViewById(R.id.username_et);
        receiver1_et = (EditText)view.findViewById(R.id.receiver1_et);
        receiver2_et = (EditText)view.findViewById(R.id.receiver2_et);
        receiver3_et = (EditText)view.findViewById(R.id.receiver3_et);
        receiver4_et = (EditText)view.findViewById(R.id.receiver4_et);

        select_smtp_view = view.findViewById(R.id.select_smtp_view);
        ssl_view = view.findViewById(R.id.ssl_view);
        user_view = view.findViewById(R.id.user_view);
        safe_cb = (CheckBox)view.findViewById(R.id.safe_cb);
        done_btn = (Button)view.findViewById(R.id.done_btn);

        // The box starts checked, so the credential rows are visible before any data has loaded.
        safe_cb.setChecked(true);

        // The dialog stays up until onShowMailResult or onSetParamResult hides it. An empty reply
        // leaves it showing.
        showProgressDialog(getTextString(R.string.setting_load_data));

        select_smtp_view.setOnClickListener(this);
        ssl_view.setOnClickListener(this);
        safe_cb.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case  R.id.done_btn:
                try {
                    done();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.select_smtp_view:
                showSmtpServerDialog();
                break;
            case R.id.ssl_view:
                try {
                    showSSlDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Unchecking hides the credential rows and clears them. done() also sends an empty
            // user and pwd whenever the box is unchecked.
            case R.id.safe_cb:
                if (safe_cb.isChecked()){
                    user_view.setVisibility(View.VISIBLE);
                }else{
                    user_view.setVisibility(View.GONE);
                    username_et.setText("");
                    passwd_et.setText("");
                }
                break;
        }
    }


    /**
     * Returns silently until parameters have been loaded. It builds a fresh object from the
     * visible fields rather than from paramObj, and the keys it sends (svr, sender, ssl, smtpport,
     * user, pwd, receiver1 to receiver4) differ from the keys it reads (mail_svr, mail_port and so
     * on).
     */
    private void done() throws JSONException {
        if (paramObj ==null){
            return;
        }
        String sender = sender_et.getText().toString().trim();
        String smtp = smtp_et.getText().toString().trim();
        String smtpport = smtp_port_et.getText().toString().trim();
        String username = username_et.getText().toString().trim();
        String passwd = passwd_et.getText().toString().trim();

        String recveriver1 = receiver1_et.getText().toString().trim();
        String recveriver2 = receiver2_et.getText().toString().trim();
        String recveriver3 = receiver3_et.getText().toString().trim();
        String recveriver4 = receiver4_et.getText().toString().trim();


        String ssl = ssl_et.getText().toString().trim();

        // Maps the shown name back to its index as text. For example, "TLS" becomes "2".
        for (int index= 0 ; index < sslArr.length; index ++){
            if(sslArr[index].equals(ssl)){
                ssl = String.valueOf(index);
            }
        }
        int smtpPort = 0;
        // An empty port field is sent as 0.
        if (!TextUtils.isEmpty(smtpport)){
            smtpPort = Integer.parseInt(smtpport);
        }
        JSONObject jsonObject = new JSONObject();
        if (safe_cb.isChecked()){
            jsonObject.put("user",username);
            jsonObject.put("pwd",passwd);
        }else{
            jsonObject.put("user","");
            jsonObject.put("pwd","");
        }

        jsonObject.put("svr",smtp);
        jsonObject.put("sender",sender);
        jsonObject.put("ssl",Integer.valueOf(ssl));

        jsonObject.put("receiver1",recveriver1);
        jsonObject.put("receiver2",recveriver2);
        jsonObject.put("receiver3",recveriver3);
        jsonObject.put("receiver4",recveriver4);

        jsonObject.put("smtpport",smtpPort);
        // The outcome comes back through onSetParamResult with id 24592.
        mPresenter.setCameraMail(jsonObject.toString());
    }


    private void  showSmtpServerDialog(){
        // Preselects the first server unless the stored "mail_svr" value matches an entry. A JSON
        // error also leaves the position at 0.
        int pos = 0;
        if (paramObj != null){
            try {
                String server = paramObj.getString("mail_svr");
                if (!TextUtils.isEmpty(server)){
                    int len = optionList.size();
                    for (int index = 0 ; index < len ; index++){
                        String option =    optionList.get(index).getOption();
                        if (server.equals(option)){
                            pos = index;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // setSelectOptions(pos) opens the wheel on the stored server, or on row 0 if there is
        // none.
        optionsView = new OptionsPickerView.Builder(context, null)
                .setCancelText(getTextString(R.string.dialog_cancle_lable))
                .setSubmitText(getTextString(R.string.dialog_ok_lable))
                .setTitleText(getTextString(R.string.setting_mail_smtp_select_title))
                .setContentTextSize(22)
                .setSelectOptions(pos)
                .build();
        optionsView.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] options) {
                // options[0] is the chosen row and indexes both optionList and port. For example,
                // choosing row 0 sets the server text and the port 465.
                OptionBean option = optionList.get(options[0]);
                String server =   option.getPickerViewText();
                smtp_et.setText(server);
                smtp_port_et.setText(port[options[0]]+"");

                LogUtil.printLog("server == "+server);
                if (paramObj !=null){
                    try {
                        // Updating paramObj makes the next opening of the picker preselect this
                        // server.
                        paramObj.put("mail_svr",server);
                        paramObj.put("smtpport",port[options[0]]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        optionsView.setPicker(optionList);
        optionsView.show();
    }

    /**
     * Opens on the stored mailssl index. A missing key throws JSONException, which onClick
     * catches, so in that case no dialog opens.
     */
    private void showSSlDialog() throws JSONException {
        int pos = 0 ;
        if(paramObj !=null){
            pos = paramObj.getInt("mailssl");
        }
        optionsView = new OptionsPickerView.Builder(context, null)
                .setCancelText(getTextString(R.string.dialog_cancle_lable))
                .setSubmitText(getTextString(R.string.dialog_ok_lable))
                .setTitleText(getTextString(R.string.setting_mail_ssl_hint))
                .setContentTextSize(22)
                .setSelectOptions(pos)
                .build();
        optionsView.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] options) {
                OptionBean option = sslOptionList.get(options[0]);
                String ssl = option.getPickerViewText();
                ssl_et.setText(ssl);
                LogUtil.printLog("ssl_et == "+ssl);
                if (paramObj !=null){
                    try {
                        // The index is kept so that reopening the picker starts on this choice.
                        paramObj.put("mailssl",options[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsView.setPicker(sslOptionList);
        optionsView.show();
    }



    @Override
    public void back() {
        ((Activity)context).finish();
    }

    @Override
    public void onGetParamResult(long paramID, String paramString) {
        // Only results tagged 24578 are handled; they are passed to onShowMailResult.
        if (paramID == 24578L){
            onShowMailResult(paramString);
        }
    }

    @Override
    public void onSetParamResult(long paramID, int value) {
        // Whatever the value, the dialog is hidden and the activity closes. A value of 1 or 0
        // picks the toast, and any other value shows none.
        if (paramID == 24592L){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    if(value == 1){
                        showToast(getTextString(R.string.setting_set_suc));
                    }else if (value == 0){
                        showToast(getTextString(R.string.setting_set_fail));
                    }
                    back();
                }
            });

        }
    }



    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }


    public  void onShowMailResult(final String  paramString){
        // the mail parameters carry the account password, so only the event is logged
        LogUtil.printLog("onShowMailResult");
        // An empty reply leaves paramObj null, so done() and the picker write-backs stay inactive.
        if (TextUtils.isEmpty(paramString)){
            return;
        }
        try {
            // paramObj is set before the UI post, so it is kept even if reading one of the fields
            // below fails.
            paramObj = new JSONObject(paramString);
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    try {
                        String sender = paramObj.getString("mail_sender");
                        String smtp = paramObj.getString("mail_svr");
                        int smtpport = paramObj.getInt("mail_port");
                        String username =  paramObj.getString("mail_user");
                        String passwd =  paramObj.getString("mail_pwd");
                        int mailssl = paramObj.getInt("mailssl");
                        // 0xff is turned into index 0 (NONE) before it is used to index sslArr.
                        if (mailssl == 0xff) mailssl = 0;
                       String receiver1 = paramObj.getString("mail_receiver1");
                       String receiver2 = paramObj.getString("mail_receiver2");
                       String receiver3 = paramObj.getString("mail_receiver3");
                       String receiver4 = paramObj.getString("mail_receiver4");


                        sender_et.setText(sender);
                        smtp_et.setText(smtp);
                        smtp_port_et.setText(smtpport+"");
                        ssl_et.setText(sslArr[mailssl]);

                        receiver1_et.setText(receiver1);
                        receiver2_et.setText(receiver2);
                        receiver3_et.setText(receiver3);
                        receiver4_et.setText(receiver4);

                        // Loading always shows and checks the credential rows, overriding any
                        // earlier uncheck.
                        safe_cb.setChecked(true);
                        user_view.setVisibility(View.VISIBLE);
                        username_et.setText(username);
                        passwd_et.setText(passwd);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



}
