/*
 * Lets the user search a list of installed packages, pick several results and hand the picks back
 * to the hosting activity. newInstance stores the package list in the arguments, and onCreate
 * reads it back and builds an AppSearchPresenter over it. Each edit of the search box calls
 * presenter.search. Results come back through showResults, which drops apps already held in
 * appItems and locked packages before filling the grid. Taps toggle entries in selectedApps, and
 * the finish button passes that list to AppSelectListener after triggering back navigation.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.home.adapters.SearchAppAdapter;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.HomeItem;
import com.pelvorix.vbox.main.lock.AppLockPreferences;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAppFragment extends BaseFragment<AppSearchContract.SearchPresenter> implements AppSearchContract.SearchResultView {

    /**
     * The host activity implements this; onAttach picks it up by casting the attaching context.
     */
    public interface AppSelectListener {
        /**
         * 选择app返回数据
         *
         * @param homeItems 被选中的apk
         */
        void onAppsSelected(List<HomeItem> homeItems);
    }

    private static String searchKeyword;
    private EditText searchInput;
    private RecyclerView resultView;
    private SearchAppAdapter adapter;
    private ProgressBar progressBar;
    private ImageView finishButton;

    private static final String APP_LIST_KEY = "appList";
    private static final int SPAN_COUNT = 3;

    private AppSelectListener listener;

    /**
     * Kept in tap order; a second tap on the same item removes it again, so an item appears at
     * most once.
     */
    ArrayList<HomeItem> selectedApps = new ArrayList<>();

    /**
     * Items already shown elsewhere, set through setAppItems; showResults drops any search hit
     * equal to one of the ApkData entries here.
     */
    private List<HomeItem> appItems = new ArrayList<>();

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement AppSelectListener, the cast fails, listener stays
            // null and the finish button does nothing.
            listener = (AppSelectListener) ((Activity) context);
        } catch (ClassCastException e) {
            EsLog.d("searchBack", "CastException == " + e.toString());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment to have been built through newInstance, which stores the list under
        // APP_LIST_KEY.
        ArrayList<PackageInfo> appList = getArguments().getParcelableArrayList(APP_LIST_KEY);
        EsLog.d("searchback", "get all app list size == " + appList.size());
        // Built over the argument list, so searches run only against the apps passed to
        // newInstance.
        new AppSearchPresenter(getActivity(), this, appList);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the activity title again, closes the keyboard using the button's window token,
        // then navigates back without returning any selection.
        view.findViewById(R.id.fragment_search_back).setOnClickListener(v -> {
            ((ListAppActivity)getActivity()).setTitleVisible(true);
            hideKeyboard(getContext(), v);
            getActivity().onBackPressed();
        });
        searchInput = view.findViewById(R.id.fragment_search_input);
        resultView = view.findViewById(R.id.fragment_search_result);
        progressBar = view.findViewById(R.id.fragment_search_progressbar);
        resultView.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT));
        adapter = new SearchAppAdapter(getActivity());
        resultView.setAdapter(adapter);
        searchInput.requestFocus();
        finishButton = view.findViewById(R.id.fragment_search_finish);
        adapter.setItemClickListener((data, position) -> {
            // Toggling with contains and remove relies on HomeItem equality. Each tap, whether it
            // selects or deselects, is reported with the item's package name.
            if (selectedApps.contains(data)) {
                selectedApps.remove(data);
            } else {
                selectedApps.add(data);
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("package_name", data.packageName);
                ReportService.reportEvent("search_result_click", jsonObject);
                TraceHelper.logEvent("search_result_click");
                CommonUtils.saveFeedback(false,"serc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                EsLog.d("search", "search text is == " + s);
                // Trimming keeps leading or trailing spaces from changing the query; every text
                // change starts a new search.
                presenter.search(s.toString().trim());
            }
        });
        resultView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                if (newState == 1) { // 1 == SCROLL_STATE_DRAGGING
                    // Hides the keyboard once the user starts dragging the grid, so it does not
                    // cover the results.
                    hideKeyboard(getContext(), recyclerView);
                }
            }
        });
        // Posted so the keyboard is requested after the input has been laid out and has taken
        // focus.
        searchInput.post(() -> showKeyboard(getContext(), searchInput));
        finishButton.setOnClickListener(v -> {
            if (listener != null) {
                ((ListAppActivity)getActivity()).setTitleVisible(true);
                hideKeyboard(getContext(), v);
                // Back navigation is triggered before the listener receives selectedApps, and the
                // fragment's own list is passed rather than a copy.
                getActivity().onBackPressed();
                listener.onAppsSelected(selectedApps);
                ReportService.reportEvent("search_result_sure_click");
            }
        });
        ReportService.reportEvent("search_result_page_show");
    }

    public static SearchAppFragment newInstance(ArrayList<PackageInfo> allApps, String keyword) {
        SearchAppFragment fragment = new SearchAppFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(APP_LIST_KEY, allApps);
        fragment.setArguments(bundle);
        EsLog.d("searchback", "put all app list size == " + allApps.size());
        searchKeyword = keyword;
        return fragment;
    }

    private void showKeyboard(Context context, View view) {
        // Returns quietly when the fragment has no context, for example after it is detached.
        if (context == null) return;
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard(Context context, View view) {
        if (context == null) return;
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setAppItems(List<HomeItem> appItems) {
        // Copies the references into the fragment's own list, so later changes to the caller's
        // list are not seen here.
        if (this.appItems == null) {
            this.appItems = new ArrayList<>();
        }
        this.appItems.clear();
        this.appItems.addAll(appItems);
    }

    @Override
    public void showResults(List<ApkData> apps) {
        // Results can arrive after the fragment has left its activity; they are then dropped
        // without touching the views.
        if (!isAdded()) {
            return;
        }
        // Worked example: appItems holds A, the results are [A, B, C] and C's package is locked. A
        // is removed here and C by the loop below, so the adapter gets [B]. The list passed in is
        // modified in place.
        if (appItems.size() > 0 && apps.size() > 0) {
            for (int i = 0; i < appItems.size();i++) {
                if (appItems.get(i) instanceof ApkData) {
                    ApkData apk = (ApkData) appItems.get(i);
                    if (apps.contains(apk)) {
                        apps.remove(apk);
                    }
                }
            }
        }
        progressBar.setVisibility(View.GONE);
        for (String packageName : AppLockPreferences.getInstance().getLockedPackages()) {
            removeAppByPackage(apps, packageName);
        }
        adapter.setApps(apps);
    }

    /**
     * Compares each entry's packageName with the given name by string equality and removes matches
     * from the list in place by index.
     */
    private void removeAppByPackage(List<ApkData> apps, String appPackageName) {
        for (int i = 0; i < apps.size(); i++) {
            ApkData app = apps.get(i);
            if (app.packageName.equals(appPackageName)) {
                apps.remove(i);
            }
        }
    }
}
