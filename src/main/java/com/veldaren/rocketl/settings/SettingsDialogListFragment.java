/*
 * Shows a selectable list for one setting inside a dialog. The key before ": " in the
 * "pref_settings" argument picks which presenter list fills a SettingsAdapter: weather animations,
 * search engines or unlock choices. A row tap passes from the adapter's OnItemEventListener to the
 * caller's OnItemClickListener, logs an event and closes the dialog. The key is parsed in
 * onCreate, the views are found in onCreateView and the list is wired in onViewCreated, and
 * initRecyclerView relies on that order. For the lockscreen key an extra text view is made
 * visible.
 */
package com.veldaren.rocketl.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldario.sms.R;
import com.veldaren.rocketl.util.Utils;

public class SettingsDialogListFragment extends DialogFragment {

  private String setting = null;
  private SettingsAdapter recyclerAdapter;
  private SettingsAdapter.OnItemEventListener itemEventListener;
  private OnItemClickListener itemClickListener;
  private RecyclerView recyclerView;
  private TextView textView;


  public static SettingsDialogListFragment newInstance(String setting) {
    SettingsDialogListFragment settingsDialogFragment = new SettingsDialogListFragment();
    Bundle args = new Bundle();
    args.putString("pref_settings", setting);
    settingsDialogFragment.setArguments(args);
    return settingsDialogFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      String pref_settings = (String) arguments.get("pref_settings");
      if (!TextUtils.isEmpty(pref_settings)) {
        // Keeps only the key, so "A: B" becomes "A".
        setting = pref_settings.split(": ")[0];
      }
    }
    // The adapter listener must exist before onViewCreated hands it to the adapter; it reads
    // itemClickListener at tap time, so setItemClickListener may be called later.
    initItemEventListener();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings_dialog_list, container, false);
    recyclerView = view.findViewById(R.id.recyclerView_settings_dialog_fragment);
    textView = view.findViewById(R.id.textView_settings_list_dialog);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initRecyclerView();
    // Compares the parsed key, not the full argument, with the lockscreen key.
    if (getActivity().getApplicationContext().getResources().getString(R.string.settings_pref_lockscreen).equals(setting)) {
      textView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Created on first use and reused afterwards, so the fragment keeps one adapter.
   */
  private SettingsAdapter getRecyclerAdapter() {
    if (recyclerAdapter != null) {
      return recyclerAdapter;
    }
    recyclerAdapter = new SettingsAdapter();
    return recyclerAdapter;
  }

  private void initRecyclerView() {
    Context context = getActivity().getApplicationContext();
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    SettingsAdapter recyclerAdapter = getRecyclerAdapter();
    // An unmatched key sets no list, so the adapter's lazy empty list shows zero rows.
    if (context.getString(R.string.settings_pref_weather_animation).equals(setting)) {
      recyclerAdapter.setSettingsRecyclerItems(SettingsItemPresenter.getInstance(context).getWeatherAnimations(context));

    } else if (context.getString(R.string.settings_pref_search_engine).equals(setting)) {
      recyclerAdapter.setSettingsRecyclerItems(SettingsItemPresenter.getInstance(context).getSearchEngineSelections(context));

    } else if (context.getString(R.string.settings_pref_lockscreen).equals(setting)) {
      recyclerAdapter.setSettingsRecyclerItems(SettingsItemPresenter.getInstance(context).getUnlockSelections(context));
    }
    // The field built in onCreate is passed here, which is why the order matters: a null listener
    // would make row taps do nothing.
    recyclerAdapter.setOnItemEventListener(itemEventListener);
    recyclerView.setAdapter(recyclerAdapter);
    DividerItemDecoration did = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    recyclerView.addItemDecoration(did);
    recyclerView.setLayoutManager(layoutManager);
  }

  private void initItemEventListener() {
    itemEventListener = (view, model) -> {
      // Without a caller listener, a tap does nothing: no event is logged and the dialog stays
      // open.
      if (itemClickListener != null) {
        itemClickListener.onItemClick(model);
        // The same event prefix is used for every list, including weather and unlock choices; a
        // row text of "Foo" logs "search_engine_changed_foo".
        Utils.trackEvent("search_engine_changed_" + model.text.toLowerCase());
        dismiss();
      }
    };
  }

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }


  public interface OnItemClickListener {
    void onItemClick(SettingsItemModel model);
  }
}
