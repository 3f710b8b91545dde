/*
 * Shows a web page inside the fragment under a header with no back button. The WebView is set up
 * and loads the fixed address once in initView. Links stay in the view because a WebViewClient is
 * set. JavaScript is enabled for the page.
 */
package com.camera.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.camera.component.HeaderBar;
import com.wiseecamera.R;

public class About_ShopFragment extends BaseFragment {

    private WebView shop_view;

    private static final String shop_url = "https://shop.example";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.about_shop_screen, container, false);
        initView(fragment);
        return fragment;
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_about_shoping_version));
        header_bar.hideBack();

        shop_view = (WebView) view.findViewById(R.id.shop_view);
        // The chrome client handles page UI events such as JavaScript dialogs, and the plain
        // WebViewClient keeps link navigation in this view instead of handing it to another app.
        shop_view.setWebChromeClient(new WebChromeClient());
        shop_view.setWebViewClient(new WebViewClient());
        WebSettings webSettings = shop_view.getSettings();
        webSettings.setJavaScriptEnabled(true);

        shop_view.loadUrl(shop_url);
    }

}
