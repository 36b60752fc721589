/*
 * Shows the vendor's face catalogue in a list. onCreateView builds a RecyclerView with an empty
 * adapter and starts a background task. The task downloads the catalogue as JSON, parses it into
 * Watch objects and hands them to the adapter on the main thread.
 */
package com.ixmelia.richface.rolling.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmelia.richface.rolling.adapter.RichFaceAdapter;
import com.richface.watch.lib.common.Watch;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * The marketing tab: the vendor's whole catalogue of watch faces.
 */
public class MarketingFragment extends Fragment {
    private static final String TAG = "MarketingFragment";
    /**
     * Source of the catalogue JSON, queried on each view creation.
     */
    private static final String CATALOGUE_URL = "http://www.vendor.example/json.php";

    private RichFaceAdapter richFaceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        richFaceAdapter = new RichFaceAdapter(new ArrayList<Watch>(), false);
        recyclerView.setAdapter(richFaceAdapter);
        // A new task starts each time the view is created, so recreating the fragment fetches the
        // catalogue again.
        new CatalogueTask().execute();
        return recyclerView;
    }

    private class CatalogueTask extends AsyncTask<Void, Void, List<Watch>> {
        @Override
        protected List<Watch> doInBackground(Void... voids) {
            try {
                // Runs off the main thread. The TypeToken subclass keeps the List<Watch> element
                // type that erasure would drop, so Gson builds Watch objects rather than maps.
                String json = new OkHttpClient().newCall(new Request.Builder().url(CATALOGUE_URL).build()).execute().body().string();
                return new Gson().fromJson(json, new TypeToken<List<Watch>>() {
                }.getType());
            } catch (Exception e) {
                // Any failure, in the network call or in parsing, ends in a log line and null, and
                // the list stays empty.
                Log.e(TAG, "Error occurred during retrieving watch faces: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Watch> watches) {
            // Runs on the main thread, where the adapter may be changed; null here means the fetch
            // failed.
            if (watches != null) {
                richFaceAdapter.addAll(watches);
            }
        }
    }
}
