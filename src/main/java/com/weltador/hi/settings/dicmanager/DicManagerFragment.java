/*
 * Lists the available dictionaries, downloads the chosen archives and makes one of them current.
 * On start it either loads the list in a background task or, when the activity intent carries a
 * DIC_NAME record, downloads that one entry at once. DownloadCallback receives only task ids, so
 * it finds the item through dicByTaskId. It then rewrites the semicolon-joined
 * SETTING_DOWNLOADED_DIC preference, hands the item to AppUtils.copyDatabase and selects it. The
 * current dictionary is kept in SETTING_CURRENT_DIC as name plus ".db". An empty value marks first
 * setup, which changes which panels, toasts and listener calls appear.
 */
package com.weltador.hi.settings.dicmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.weltador.hi.R;
import com.weltador.hi.util.ApiClient;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DicManagerFragment extends Fragment {
    /**
     * Host callbacks: onDictSelected fires only when a dictionary is chosen while none was
     * current; onDictUpdated fires after a requested update completes selection.
     */
    public interface DicListener {
        void onDictSelected(String currentDic);
        void onDictUpdated(String currentDic);
    }

    private RecyclerView dictList;
    private RelativeLayout loadingPanel;
    private RelativeLayout netErrPanel;
    private Button retryButton;
    private RelativeLayout downloadingPanel;
    private TextView downloadLabel;
    private TextView downloadProgressLabel;
    private DonutProgress downloadProgressBar;
    private TextView titleLabel;
    private DictionaryListAdapter adapter;
    private DownloadManager downloader;
    private String dataDir;
    private String dbDir;
    /**
     * Current dictionary name without the ".db" suffix; the empty string means none has been set
     * yet.
     */
    private String currentDic;
    /**
     * Tab-separated name, version and size taken from the DIC_NAME intent extra; when non-null the
     * fragment is in single-update mode and skips adapter refreshes.
     */
    private String requestedDic;
    private DicListener listener;
    public String getCurrentDic() {
        return currentDic;
    }

    public void setListener(DicListener listener) {
        this.listener = listener;
    }

    /**
     * Lets a name map back to its running task, so a second tap does not add a duplicate task and
     * onStop can cancel it.
     */
    private HashMap<String, Integer> taskIdByName = new HashMap<>();
    /**
     * Reverse lookup for DownloadCallback; entries are never removed, so a later task for the same
     * name simply adds another id.
     */
    private HashMap<Integer, DicItem> dicByTaskId = new HashMap<>();
    /**
     * Last item passed to downloadDic; the retry button restarts that download, or reloads the
     * list while it is still null.
     */
    private DicItem selectedDic;
    private ProgressDialog progressDialog;
    private boolean loadPending = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestedDic = getActivity().getIntent().getStringExtra("DIC_NAME");
        currentDic = PrefsHelper.getString(getContext(), "SETTING_CURRENT_DIC", "");
        currentDic = currentDic.replace(".db", "");
        Context context = getActivity();
        View V = inflater.inflate(R.layout.fragment_custom_app_command, container, false);
        dataDir = AppUtils.getAppDir(getContext());
        // Database directory, found from the path of a placeholder database name, with a trailing
        // separator so "name.db" can be appended directly.
        dbDir = context.getDatabasePath("db.db").getParent() + File.separator;
        dictList = V.findViewById(R.id.list_app);
        loadingPanel = V.findViewById(R.id.loading_panel);
        netErrPanel = V.findViewById(R.id.net_err_panel);
        retryButton = V.findViewById(R.id.btn_net_retry);
        titleLabel = V.findViewById(R.id.lbl_title);
        // The title is shown only on first setup, when no current dictionary is stored.
        if (currentDic.equals("")) {
            titleLabel.setVisibility(View.VISIBLE);
        }
        downloadingPanel = V.findViewById(R.id.downloading_panel);
        downloadLabel = V.findViewById(R.id.download_label);
        downloadProgressLabel = V.findViewById(R.id.download_label_progress);
        downloadProgressBar = V.findViewById(R.id.download_progress_bar);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDic == null) {
                    new DicListLoader().execute();
                } else {
                    downloadDic(selectedDic);
                    netErrPanel.setVisibility(View.GONE);
                }
            }
        });
        dictList.setHasFixedSize(true);
        dictList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DictionaryListAdapter(new ArrayList<DicItem>(), getContext());
        adapter.setListener(new DictionaryListAdapter.DictionaryItemListener() {
            @Override
            public void onSetDefault(final DicItem item, int position) {
                // An item that is not downloaded is fetched: English-Vietnamese skips the size
                // prompt because downloadDic may install it from bundled assets, and other items
                // ask first. A downloaded item asks before becoming current.
                if (!item.downloaded) {
                    if (item.name.equals("English-Vietnamese")) {
                        downloadDic(item);
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setMessage(item.name + " (" + item.formatSize() + ")")
                                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadDic(item);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).show();
                    }

                } else {
                    new AlertDialog.Builder(getContext())
                            .setMessage(String.format(getString(R.string.confirm_set_default_dic), item.name))
                            .setPositiveButton(R.string.set_default, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    selectDic(item);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                }


            }

            @Override
            public void onStop(final DicItem item, int position) {
                Integer id = taskIdByName.get(item.name);
                // A missing task id becomes -1 so isDownloading gets an id with no task; only a
                // running task is cancelled, and its item is reset and the list regrouped.
                if (id == null) id = -1;
                if (downloader.isDownloading(id)) {
                    downloader.cancel(id);
                    item.downloaded = false;
                    item.downloadedBytes = 0;
                    adapter.buildGroupedList();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRemove(final DicItem item, int position) {
                new AlertDialog.Builder(getContext())
                        .setMessage(String.format(getString(R.string.confirm_delete), item.name))
                        .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDic(item);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();

            }
        });
        dictList.setAdapter(adapter);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        downloader = new DownloadManager.Builder()
                .context(getContext())
                .downloader(OkHttpDownloader.create(okHttpClient))
                .threadPoolSize(2)
                .build();
        // In update mode the intent record is reshaped into DicItem layout with a fixed id and
        // date. For example, "A\t2.0\t1000" becomes "1\tA\t1000\t24/10/2016 11:16\t2.0:1000",
        // giving name A, version 2.0 and size 1000.
        if (requestedDic == null) new DicListLoader().execute();
        else {
            String[] f = requestedDic.split("\t");
            downloadDic(new DicItem("1" + "\t" + f[0] + "\t" + f[2] + "\t24/10/2016 11:16\t" + f[1] + ":" + f[2]));
        }

        return V;
    }

    /**
     * Deletes the archive "name-version.zip" (or "name.zip") from dataDir and "name.db" from
     * dbDir, then removes the record from the stored downloaded list.
     */
    private void removeDic(DicItem item) {
        File file = new File(dataDir + File.separator + item.name + (item.version == null ? "" : "-" + item.version) + ".zip");
        File file2 = new File(dbDir + item.name + ".db");
        if (file.exists()) file.delete();
        if (file2.exists()) file2.delete();

        // When the preference is absent, the built-in English-English record stands in as the
        // downloaded list, so it too is filtered.
        String s = PrefsHelper.getString(getContext(), "SETTING_DOWNLOADED_DIC", "4\tEnglish-English\t7,638,773\t28/08/2016 21:14");
        String newS = "";
        if (!s.equals("")) {
            for (String i : s.split(";")) {
                DicItem dic = new DicItem(i);
                // Every stored record with the same name is dropped; the others are rejoined with
                // ";" without a leading separator.
                if (!dic.name.equals(item.name)) newS += ((newS.equals("") ? "" : ";") + i);
            }
        }
        PrefsHelper.putString(getContext(), "SETTING_DOWNLOADED_DIC", newS);
        item.downloaded = false;
        adapter.buildGroupedList();
        adapter.notifyDataSetChanged();
        AppUtils.showToast(getContext(), String.format(getString(R.string.remove_success), item.name));
    }

    /**
     * Two paths: first-setup English-Vietnamese is copied from assets on a background thread, and
     * everything else is queued on the download manager.
     */
    private void downloadDic(final DicItem item) {
        selectedDic = item;
        // On first setup the English-Vietnamese pair is installed from bundled archives instead of downloaded
        if (item.name.equals("English-Vietnamese") && currentDic.equals("") && requestedDic == null) {
            progressDialog = ProgressDialog.show(getContext(), getString(R.string.please_wait), getString(R.string.processing), true);
            // The copy may outlast the fragment (the screen is left or rotated), so it keeps the
            // activity it started in.
            final Activity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only the English-Vietnamese record is saved as downloaded. Both bundled
                    // archives are copied, and each is handed to copyDatabase; the
                    // Vietnamese-English item is built inline with version 2.0.
                    PrefsHelper.putString(activity, "SETTING_DOWNLOADED_DIC", item.toString());
                    item.downloaded = true;
                    AppUtils.copyAsset(activity, dataDir, "English-Vietnamese-2.0.zip");
                    AppUtils.copyDatabase(item, dataDir, dbDir, activity);
                    AppUtils.copyAsset(activity, dataDir, "Vietnamese-English-2.0.zip");
                    DicItem item2 = new DicItem("1" + "\t" + "Vietnamese-English" + "\t17139905\t24/10/2017 11:16\t2.0:17139905");
                    AppUtils.copyDatabase(item2, dataDir, dbDir, activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // The dialog is dismissed in every case, but selectDic needs
                            // getContext and the adapter, so it runs only if the fragment is still
                            // attached.
                            if (isAdded()) selectDic(item);
                        }
                    });
                }
            }).start();
        } else {
            // The full-screen progress panel is used on first setup and in update mode; otherwise
            // progress appears in the list rows.
            if (currentDic.equals("") || requestedDic != null) {
                downloadLabel.setText(String.format(getString(R.string.downloading), item.name));
                downloadProgressLabel.setText("0 MB/" + item.formatSize());
                downloadProgressBar.setProgress(0);
                downloadingPanel.setVisibility(View.VISIBLE);
                dictList.setVisibility(View.GONE);
            }
            Integer id = taskIdByName.get(item.name);
            if (id == null) id = -1;
            // The URL uses the same name and version pattern that removeDic later deletes. The
            // request has one retry three seconds apart and reports progress every 100 ms.
            if (!downloader.isDownloading(id)) {
                DownloadRequest req = new DownloadRequest.Builder()
                        .url("http://downloads.example/dict/" + item.name + (item.version == null ? "" : "-" + item.version) + ".zip")
                        .downloadCallback(new DownloadCallback()).retryTime(1)
                        .retryInterval(3, TimeUnit.SECONDS)
                        .progressInterval(100, TimeUnit.MILLISECONDS).priority(Priority.NORMAL)
                        .destinationDirectory(dataDir).allowedNetworkTypes(3)
                        .build();
                id = downloader.add(req);
                taskIdByName.put(item.name, id);
                dicByTaskId.put(id, item);
                // downloaded=true together with a non-zero downloadedBytes marks "in progress".
                // selectDic refuses items in this state, and onSuccess or onFailure set the bytes
                // back to 0.
                item.downloaded = true;
                item.downloadedBytes = 1;
                if (requestedDic == null) {
                    adapter.buildGroupedList();
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Three states: non-zero downloadedBytes means still downloading and only shows a toast; not
     * downloaded does nothing; downloaded becomes current after the course_summary.txt file in the
     * app directory is deleted.
     */
    private void selectDic(DicItem item) {
        if (item.downloadedBytes != 0) {
            AppUtils.showToastResource(getContext(), R.string.dic_is_downloading);
        } else if (item.downloaded) {
            File f = new File(AppUtils.getAppDir(getContext()) + File.separator + "course_summary.txt");
            if (f.exists()) f.delete();

            // Stored with ".db" appended, matching the suffix that onCreateView and DicListLoader
            // strip when reading.
            PrefsHelper.putString(getContext(), "SETTING_CURRENT_DIC", item.name + ".db");
            adapter.selectItem(item);
            if (!currentDic.equals("") && requestedDic == null) {
                AppUtils.showToast(getContext(), String.format(getString(R.string.set_current_dic_success), item.name));
            }
            // needNoti must be read before currentDic is overwritten, otherwise a first selection
            // could not be told apart from a change.
            boolean needNoti = currentDic.equals("");
            currentDic = item.name;
            if (needNoti && listener != null) {
                Log.d("DicManager", "on finish select dict");
                listener.onDictSelected(currentDic);
            }
            // In update mode the host is told the update finished, in addition to any
            // first-selection callback.
            if (requestedDic != null) {
                AppUtils.showToast(getContext(), String.format(getString(R.string.update_success), currentDic));
                if (listener != null) listener.onDictUpdated(currentDic);
            }
        }
    }

    private void installDic(DicItem item) {
        AppUtils.copyDatabase(item, dataDir, dbDir, getContext());
    }

    /**
     * Progress and result handlers for every queued task; each looks up its item by task id in
     * dicByTaskId.
     */
    private class DownloadCallback extends com.coolerfall.download.DownloadCallback {
        @Override
        public void onStart(int id, long totalBytes) {
            // The start toast and scroll to the top apply only in list mode with a dictionary
            // already current.
            if (!currentDic.equals("") && requestedDic == null) {
                AppUtils.showToastResource(getContext(), R.string.download_started);
                dictList.scrollToPosition(0);
            }
        }

        @Override
        public void onRetry(int id) {
            AppUtils.showToastResource(getContext(), R.string.download_retry);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onProgress(int id, long downloadedBytes, long totalBytes) {
            DicItem item = dicByTaskId.get(id);
            if (item != null) {
                item.downloadedBytes = downloadedBytes;
                // Row progress comes from item.downloadedBytes, so in list mode a refresh is
                // enough to update it.
                if (requestedDic == null) adapter.notifyDataSetChanged();
            }
            if (downloadingPanel.getVisibility() == View.VISIBLE) {
                // Whole-percent progress: 3,000,000 of 12,000,000 bytes gives 25. At 100 the label
                // shows the full size on both sides instead of the truncated downloaded figure.
                int i = (int) (downloadedBytes * 100 / (totalBytes));
                if (i < 100) {
                    downloadProgressBar.setProgress(i);
                    downloadProgressLabel.setText(item.formatDownloaded() + "/" + item.formatSize());
                } else {
                    downloadProgressBar.setProgress(100);
                    downloadProgressLabel.setText(item.formatSize() + "/" + item.formatSize());
                }
            }
        }

        @Override
        public void onSuccess(final int id, String path) {
            DicItem item = dicByTaskId.get(id);
            if (item != null) {
                // Resetting the bytes to 0 while downloaded stays true lets selectDic accept the
                // item below.
                item.downloadedBytes = 0;
                if (requestedDic == null) {
                    adapter.buildGroupedList();
                    adapter.notifyDataSetChanged();
                }
                String s = PrefsHelper.getString(getContext(), "SETTING_DOWNLOADED_DIC", "");
                String newS = "";
                boolean edited = false;
                if (!s.equals("")) {
                    // A stored record with the same name is replaced by the item's fresh toString,
                    // which carries the new version and size. If none matches, the record is
                    // appended at the end.
                    for (String i : s.split(";")) {
                        DicItem dic = new DicItem(i);
                        if (dic.name.equals(item.name)) {
                            newS += ((newS.equals("") ? "" : ";") + item.toString());
                            edited = true;
                        } else {
                            newS += ((newS.equals("") ? "" : ";") + i);
                        }
                    }
                }
                if (!edited) {
                    newS += ((newS.equals("") ? "" : ";") + item.toString());
                }
                PrefsHelper.putString(getContext(), "SETTING_DOWNLOADED_DIC", newS);
                // The completion toast is skipped on first setup, when the full-screen panel
                // already shows the outcome.
                if (!currentDic.equals("")) {
                    AppUtils.showToastResource(getContext(), R.string.download_complete);
                }

                // Copying runs before selection, so SETTING_CURRENT_DIC points at the name only
                // after copyDatabase has run.
                installDic(item);
                selectDic(item);
            }


        }

        @Override
        public void onFailure(int id, int statusCode, String errMsg) {
            DicItem item = dicByTaskId.get(id);
            if (item != null) {
                // Both flags are cleared so the row shows as not downloaded and selectDic ignores
                // the item. The error panel appears only over the full-screen progress panel, and
                // retry then downloads selectedDic again.
                item.downloadedBytes = 0;
                item.downloaded = false;
                if (requestedDic == null) {
                    adapter.buildGroupedList();
                    adapter.notifyDataSetChanged();
                }
                if (downloadingPanel.getVisibility() == View.VISIBLE) {
                    netErrPanel.setVisibility(View.VISIBLE);
                }
                AppUtils.showToastResource(getContext(), R.string.download_fail);
            }
        }
    }

    private void updateDicList(List<DicItem> dicList) {
        adapter.setDictionaries(dicList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the server's dictionaries.txt on a background thread, falling back to the cached
     * copy. It then marks entries already downloaded and the current one, using the stored
     * preferences.
     */
    private class DicListLoader extends AsyncTask<Void, Void, List<DicItem>> {
        @Override
        protected void onPreExecute() {
            loadingPanel.setVisibility(View.VISIBLE);
            dictList.setVisibility(View.GONE);
            netErrPanel.setVisibility(View.GONE);
        }

        @Override
        protected List<DicItem> doInBackground(Void... v) {
            List<DicItem> dicList = new ArrayList<>();
            ApiClient apiClient = new ApiClient();
            String endPoint = "/dict/dictionaries.txt";
            String content = apiClient.fetch(endPoint);
            String localFilename = AppUtils.getAppDir(getContext()) + File.separator + "dictionaries.txt";
            // With no fetched content and no readable cache an empty list is returned, which
            // showDicList turns into the network error panel.
            if (content == null) {
                if (new File(localFilename).exists()) {
                    try {
                        content = AppUtils.readFile(localFilename);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return dicList;
                    }
                } else {
                    return dicList;
                }
            }
            // The cache is rewritten every time, including with content just read from it.
            AppUtils.writeFile(localFilename, content, false);
            List<DicItem> downloadedDics = new ArrayList<>();
            // getContext is used for the preference reads below, so a detached fragment returns
            // the list empty.
            if (!isAdded()) return dicList;
            String s = PrefsHelper.getString(getContext(), "SETTING_DOWNLOADED_DIC", "");
            if (!s.equals("")) {
                String[] items = s.split(";");
                for (String item : items) {
                    DicItem dic = new DicItem(item);
                    downloadedDics.add(dic);
                }
            }
            String[] items = content.split("\n");
            s = PrefsHelper.getString(getContext(), "SETTING_CURRENT_DIC", "");
            s = s.replace(".db", "");
            // Only the first downloaded record whose name matches the current dictionary is
            // flagged as default.
            for (DicItem item : downloadedDics) {
                if (item.name.equals(s)) {
                    item.isDefault = true;
                    break;
                }
            }
            // Each server line must have at least four tab fields for DicItem to parse. Downloaded
            // and default flags are copied from the stored record with the same name, so stored
            // version and size do not affect the shown entry.
            for (String item : items) {
                DicItem e = new DicItem(item);
                for (DicItem d : downloadedDics) {
                    if (d.name.equals(e.name)) {
                        e.downloaded = true;
                        e.isDefault = d.isDefault;
                        break;
                    }
                }
                dicList.add(e);
            }
            return dicList;
        }

        protected void showDicList(List<DicItem> dictionaries) {
            dictList.setVisibility(View.VISIBLE);
            // An empty result hides the list again and shows the network error panel, whose retry
            // reloads while selectedDic is null.
            if (dictionaries.size() == 0) {
                netErrPanel.setVisibility(View.VISIBLE);
                dictList.setVisibility(View.GONE);
            }
            updateDicList(dictionaries);
            loadingPanel.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(List<DicItem> dictionaries) {
            showDicList(dictionaries);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All queued downloads are cancelled and the manager released; the asset-copy thread from
        // first setup is not tied to it and keeps running.
        downloader.cancelAll();
        downloader.release();
    }
}
