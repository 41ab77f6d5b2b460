/*
 * Shows one quote and its author under a header, loaded off the UI thread the first time the
 * fragment becomes visible after setupViews. loadQuote shows the progress bar and asks appManager
 * for a quote on a TaskExecutor thread. Back on the UI thread, it hides the bar and hands the
 * result to showQuote, which keeps it in the quote field and fills the texts.
 */
package com.custom.musicplayer.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartListenActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.CircularProgressBar;

import unnamed.MenuConfig;
import unnamed.Quotes;
import unnamed.TaskExecutor;

public class FragmentMusicQuoteMusi extends DBFragment implements MenuConfig {

    public static final String TAG = FragmentMusicQuoteMusi.class.getSimpleName();

    private SmartListenActivity activity;

    private ScrollView scrollView;

    private TextView quoteText, headerText, authorText;

    private AsyncTask quoteTask;

    private Quotes quote;

    private CircularProgressBar progressBar;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_quote, container, false);
    }

    @Override
    public void setupViews() {
        // The activity and every view are set here; the other methods check them for null, so they
        // do nothing before this has run.
        activity = (SmartListenActivity) getActivity();
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        quoteText = (TextView) rootView.findViewById(R.id.tv_info_quote);
        headerText = (TextView) rootView.findViewById(R.id.tv_header);
        authorText = (TextView) rootView.findViewById(R.id.tv_author);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar.setColor(activity.headlineColor);

        quoteText.setTextColor(activity.headlineColor);
        quoteText.setTypeface(activity.regularTypeface);

        headerText.setTextColor(activity.headlineColor);
        headerText.setTypeface(activity.boldTypeface);
        headerText.setSelected(true);

        authorText.setTextColor(activity.headlineColor);
        authorText.setTypeface(activity.italicTypeface);
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Loads only once. While activity is null (before setupViews), nothing is marked loaded.
        if (activity == null || isLoaded()) {
            return;
        }

        setLoaded(true);
        loadQuote();
    }

    /**
     * Progress bar and scroll view are shown one at a time. Before setupViews this does nothing.
     */
    public void showLoading(boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            scrollView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing before setupViews. The progress bar stays up until the background call returns,
     * and it is hidden even when that call returns null.
     */
    public void loadQuote() {
        if (activity == null) {
            return;
        }
        showLoading(true);

        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {

            public Quotes quote;

            @Override
            public void run() {
                // Runs on the executor thread; the result is held in the Runnable's own field and
                // then passed to the UI-thread step.
                quote = activity.appManager.getQuotes(activity);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        showQuote(quote);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (quoteTask != null) {
            quoteTask.cancel(true);
            quoteTask = null;
        }

        quote = null;
    }


    public void showQuote(Quotes _quote) {
        // A null quote leaves the texts as they were, with loading already hidden; a call before
        // setupViews does nothing.
        if (_quote == null || authorText == null) {
            return;
        }
        quote = null;
        quote = _quote;
        authorText.setText(quote.getAuthor());
        quoteText.setText(quote.getData());
    }
}
