/*
 * Loads a URL, passed in through newInstance's arguments, into a WebView when the fragment builds
 * its content view.
 */
package com.mingle.twine.fragments.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.mingle.twine.databinding.FragmentWebviewBinding;
import com.mingle.twine.fragments.BaseFragment;

/**
 * Shows the page at the URL given to newInstance; links on the page open inside the same view.
 */
public class WebViewFragment extends BaseFragment {

    private static final String ARG_URL = "ARG_URL";

    private FragmentWebviewBinding binding;

    /**
     * Putting the URL in the arguments bundle rather than in a field lets it come back when the
     * system recreates the fragment.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentWebviewBinding.inflate(inflater, container, false);
        // Without a WebViewClient, link taps would be handed to an outside app instead of loading
        // here.
        binding.webView.setWebViewClient(new WebViewClient());

        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        // A missing arguments bundle or URL leaves the view empty instead of failing.
        if (url != null) {
            binding.webView.loadUrl(url);
        }
        return binding.getRoot();
    }
}
